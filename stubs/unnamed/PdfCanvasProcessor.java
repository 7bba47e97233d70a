// Stand-in for iText 7's PdfCanvasProcessor, backed by Apache PDFBox's text extraction: hands each
// glyph of one page, with its start and end on the baseline in PDF user space, to the strategy.
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class PdfCanvasProcessor {
	private final LocationTextExtractionStrategy strategy;

	public PdfCanvasProcessor(LocationTextExtractionStrategy strategy) {
		this.strategy = strategy;
	}

	public void processPageContent(PdfPage page) {
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				@Override
				protected void processTextPosition(TextPosition text) {
					float x = text.getTextMatrix().getTranslateX();
					float y = text.getTextMatrix().getTranslateY();
					strategy.renderText(text.getUnicode(), new Vector(x, y), new Vector(x + text.getWidth(), y),
							text.getWidthOfSpace());
				}
			};
			stripper.setStartPage(page.number);
			stripper.setEndPage(page.number);
			stripper.getText(page.document);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
