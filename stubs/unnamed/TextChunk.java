// Stand-in for iText 7's TextChunk: a piece of text and its location.
package unnamed;

public class TextChunk {
	private final String text;
	private final TextChunkLocation location;

	TextChunk(String text, TextChunkLocation location) {
		this.text = text;
		this.location = location;
	}

	public String getText() {
		return text;
	}

	public TextChunkLocation getLocation() {
		return location;
	}

	/** The same baseline: both chunks start at the same y. */
	boolean sameLine(TextChunk as) {
		return location.getStartLocation().get(Vector.I2) == as.location.getStartLocation().get(Vector.I2);
	}
}
