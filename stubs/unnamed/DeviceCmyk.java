// Stand-in for iText 7's DeviceCmyk, backed by Apache PDFBox: a CMYK colour, each component from 0 to 1.
package unnamed;

import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceCMYK;

public class DeviceCmyk extends Color {
	public DeviceCmyk(float c, float m, float y, float k) {
		super(new PDColor(new float[] { c, m, y, k }, PDDeviceCMYK.INSTANCE));
	}
}
