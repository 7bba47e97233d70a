// Stand-in for iText 7's PdfExtGState, backed by Apache PDFBox's PDExtendedGraphicsState.
package unnamed;

import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

public class PdfExtGState {
	final PDExtendedGraphicsState state = new PDExtendedGraphicsState();

	public PdfExtGState setFillOpacity(float fillOpacity) {
		state.setNonStrokingAlphaConstant(fillOpacity);
		return this;
	}
}
