// Stand-in for iText 7's PdfReader, backed by Apache PDFBox: the source PDF, read whole into memory.
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfReader {
	final PDDocument document;

	/** Reads the stream to its end and closes it, so the source file may be written over. */
	public PdfReader(InputStream is) throws IOException {
		try (is) {
			document = Loader.loadPDF(is.readAllBytes());
		}
	}
}
