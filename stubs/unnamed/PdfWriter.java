// Stand-in for iText 7's PdfWriter, backed by Apache PDFBox: the file that PdfDocument.close() saves to.
package unnamed;

public class PdfWriter {
	final String filename;

	public PdfWriter(String filename) {
		this.filename = filename;
	}
}
