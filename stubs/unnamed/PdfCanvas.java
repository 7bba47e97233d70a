// Stand-in for iText 7's PdfCanvas, backed by Apache PDFBox: draws into a new content stream
// appended to the page, after what the page already shows. An IOException from PDFBox comes out
// as UncheckedIOException.
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

public class PdfCanvas {
	private interface Op {
		void run() throws IOException;
	}

	private final PDDocument document;
	private PDPageContentStream content;

	public PdfCanvas(PdfPage page) {
		document = page.document;
		op(() -> content = new PDPageContentStream(document, page.page, AppendMode.APPEND, true, true));
	}

	private PdfCanvas op(Op op) {
		try {
			op.run();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	public PdfCanvas saveState() {
		return op(content::saveGraphicsState);
	}

	public PdfCanvas restoreState() {
		return op(content::restoreGraphicsState);
	}

	public PdfCanvas setFillColor(Color color) {
		return op(() -> content.setNonStrokingColor(color.color));
	}

	public PdfCanvas setExtGState(PdfExtGState extGState) {
		return op(() -> content.setGraphicsStateParameters(extGState.state));
	}

	public PdfCanvas rectangle(double x, double y, double width, double height) {
		return op(() -> content.addRect((float) x, (float) y, (float) width, (float) height));
	}

	public PdfCanvas fill() {
		return op(content::fill);
	}

	/** Draws the image scaled into rect; the image always goes in as an XObject, whatever asInline says. */
	public PdfCanvas addImage(ImageData image, Rectangle rect, boolean asInline) {
		return op(() -> content.drawImage(LosslessFactory.createFromImage(document, image.image), rect.x, rect.y,
				rect.width, rect.height));
	}

	public void release() {
		op(content::close);
	}
}
