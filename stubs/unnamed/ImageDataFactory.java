// Stand-in for iText 7's ImageDataFactory: reads an image file (PNG, JPEG, GIF, BMP) through ImageIO.
package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageDataFactory {
	private ImageDataFactory() {
	}

	public static ImageData create(String filename) throws IOException {
		File file = new File(filename);
		if (!file.isFile())
			throw new FileNotFoundException(filename);
		BufferedImage image = ImageIO.read(file);
		if (image == null)
			throw new IOException("not a readable image: " + filename);
		return new ImageData(image);
	}
}
