// Stand-in for iText 7's ITextChunkLocationStrategy: makes a text chunk's location from its start,
// end and space width.
package unnamed;

public interface ITextChunkLocationStrategy {
	TextChunkLocation createLocation(Vector startLocation, Vector endLocation, float charSpaceWidth);
}
