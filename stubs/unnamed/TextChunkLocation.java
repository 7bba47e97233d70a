// Stand-in for the location of an iText 7 TextChunk: where a piece of text starts and ends on its
// baseline, and how wide a space is in its font.
package unnamed;

public class TextChunkLocation {
	private final Vector startLocation;
	private final Vector endLocation;
	private final float charSpaceWidth;

	public TextChunkLocation(Vector startLocation, Vector endLocation, float charSpaceWidth) {
		this.startLocation = startLocation;
		this.endLocation = endLocation;
		this.charSpaceWidth = charSpaceWidth;
	}

	public Vector getStartLocation() {
		return startLocation;
	}

	public Vector getEndLocation() {
		return endLocation;
	}

	public float getCharSpaceWidth() {
		return charSpaceWidth;
	}
}
