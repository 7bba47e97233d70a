// Stand-in for iText 7's PdfDocument, backed by Apache PDFBox: the reader's document, saved to the
// writer's file on close().
package unnamed;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
	final PDDocument document;
	private final PdfWriter writer;

	public PdfDocument(PdfReader reader, PdfWriter writer) {
		this.document = reader.document;
		this.writer = writer;
	}

	/** pageNum counts from 1. */
	public PdfPage getPage(int pageNum) {
		return new PdfPage(document, pageNum);
	}

	public int getNumberOfPages() {
		return document.getNumberOfPages();
	}

	/** Saves through a stream: the source was read into memory, so writing over it is safe. */
	public void close() throws IOException {
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(writer.filename))) {
			document.save(out);
		} finally {
			document.close();
		}
	}
}
