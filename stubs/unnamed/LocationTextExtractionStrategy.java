// Stand-in for iText 7's LocationTextExtractionStrategy: collects the text chunks that
// PdfCanvasProcessor finds on a page and puts them in reading order. locationalResult,
// sortWithMarks, startsWithSpace and endsWithSpace are private, as the subclasses in xs_renderPdf
// reach them through reflection.
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LocationTextExtractionStrategy {
	private final List<TextChunk> locationalResult = new ArrayList<>();
	private final ITextChunkLocationStrategy tclStrat;

	public LocationTextExtractionStrategy() {
		this(TextChunkLocation::new);
	}

	public LocationTextExtractionStrategy(ITextChunkLocationStrategy strat) {
		tclStrat = strat;
	}

	/** Called by PdfCanvasProcessor for each piece of text it finds. */
	void renderText(String text, Vector start, Vector end, float charSpaceWidth) {
		locationalResult.add(new TextChunk(text, tclStrat.createLocation(start, end, charSpaceWidth)));
	}

	/** The page's text in reading order: a space between chunks set apart, a new line between lines. */
	public String getResultantText() {
		List<TextChunk> chunks = new ArrayList<>(locationalResult);
		sortWithMarks(chunks);
		StringBuilder sb = new StringBuilder();
		TextChunk lastChunk = null;
		for (TextChunk chunk : chunks) {
			if (lastChunk != null && !chunk.sameLine(lastChunk))
				sb.append('\n');
			else if (lastChunk != null && isChunkAtWordBoundary(chunk, lastChunk)
					&& !startsWithSpace(chunk.getText()) && !endsWithSpace(lastChunk.getText()))
				sb.append(' ');
			sb.append(chunk.getText());
			lastChunk = chunk;
		}
		return sb.toString();
	}

	/** Gap from the previous chunk's end to this chunk's start wider than half a space. */
	protected boolean isChunkAtWordBoundary(TextChunk chunk, TextChunk previousChunk) {
		float gap = chunk.getLocation().getStartLocation().get(Vector.I1)
				- previousChunk.getLocation().getEndLocation().get(Vector.I1);
		return gap > chunk.getLocation().getCharSpaceWidth() / 2f;
	}

	/** Reading order, in place: lines from top to bottom, left to right within a line. */
	private void sortWithMarks(List<TextChunk> textChunks) {
		textChunks.sort(Comparator
				.comparingDouble((TextChunk c) -> -c.getLocation().getStartLocation().get(Vector.I2))
				.thenComparingDouble(c -> c.getLocation().getStartLocation().get(Vector.I1)));
	}

	private boolean startsWithSpace(String str) {
		return !str.isEmpty() && str.charAt(0) == ' ';
	}

	private boolean endsWithSpace(String str) {
		return !str.isEmpty() && str.charAt(str.length() - 1) == ' ';
	}
}
