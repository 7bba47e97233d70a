// Stand-in for iText 7's Color, backed by Apache PDFBox's PDColor.
package unnamed;

import org.apache.pdfbox.pdmodel.graphics.color.PDColor;

public class Color {
	final PDColor color;

	Color(PDColor color) {
		this.color = color;
	}
}
