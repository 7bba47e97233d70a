// Stand-in for iText 7's Vector: a point in PDF user space, read with get(I1) for x and get(I2) for y.
package unnamed;

public class Vector {
	public static final int I1 = 0;
	public static final int I2 = 1;

	private final float[] vals;

	public Vector(float x, float y) {
		vals = new float[] { x, y };
	}

	public float get(int index) {
		return vals[index];
	}
}
