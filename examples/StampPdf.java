import obtatia.xs_renderPdf;

// Stamps a rendered letter in place: java ... examples/StampPdf.java header.png watermark.png letter.pdf
public class StampPdf {
	public static void main(String[] args) throws Exception {
		System.out.println(new xs_renderPdf().CreateWatermark(args[0], args[1], args[2]));
	}
}
