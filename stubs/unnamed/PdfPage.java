// Stand-in for iText 7's PdfPage, backed by Apache PDFBox: one page of a PdfDocument.
package unnamed;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfPage {
	final PDDocument document;
	final PDPage page;
	final int number;

	PdfPage(PDDocument document, int number) {
		this.document = document;
		this.page = document.getPage(number - 1);
		this.number = number;
	}

	/** The media box, in PDF user space. */
	public Rectangle getPageSize() {
		PDRectangle box = page.getMediaBox();
		return new Rectangle(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
	}
}
