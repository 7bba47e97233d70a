// Stand-in for iText 7's ImageData: a decoded image, its size in pixels.
package unnamed;

import java.awt.image.BufferedImage;

public class ImageData {
	final BufferedImage image;

	ImageData(BufferedImage image) {
		this.image = image;
	}

	public float getWidth() {
		return image.getWidth();
	}

	public float getHeight() {
		return image.getHeight();
	}
}
