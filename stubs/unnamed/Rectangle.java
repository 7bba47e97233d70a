// Stand-in for iText 7's Rectangle: lower-left corner, width and height in PDF user space.
package unnamed;

public class Rectangle {
	final float x, y, width, height;

	public Rectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
