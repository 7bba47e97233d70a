/*
 * Extracts text from PDF pages with a coordinate for every character, reduces each page to a list
 * of line-start entries, and uses a chosen entry as an anchor for drawing. Two extraction
 * strategies read the chunks their base class collected, through reflection, and rebuild the text
 * with each piece tagged by its start y or start x. BacaGaris runs both strategies on one page,
 * and GetXYChar zips their results into "y-x#c" strings. The Posisi* methods pick an index in that
 * list, BacaXY parses the chosen entry, and CoordinateFirstTextPerLine or GarudaAdd draw relative
 * to it. CreateWatermark chains these steps: a header image on page 1, then a centred half-opacity
 * image on every page.
 */
package obtatia;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import unnamed.Color;
import unnamed.ITextChunkLocationStrategy;
import unnamed.PdfCanvas;
import unnamed.PdfDocument;
import unnamed.DeviceCmyk;
import unnamed.ImageData;
import unnamed.ImageDataFactory;
import unnamed.LocationTextExtractionStrategy;
import unnamed.PdfCanvasProcessor;
import unnamed.PdfExtGState;
import unnamed.PdfPage;
import unnamed.PdfReader;
import unnamed.PdfWriter;
import unnamed.Rectangle;
import unnamed.TextChunk;
import unnamed.Vector;

public class xs_renderPdf {

	/**
	 * Non-static inner class, so it can only be created from an xs_renderPdf instance, as
	 * BacaGaris does. When asked for its result, it rebuilds the text from the collected chunks
	 * and tags each piece with the y of its chunk's start point.
	 */
	public class TextPlusYExtractionStrategy extends LocationTextExtractionStrategy {
		/**
		 * Handles to private members of the base class and of TextChunk. initReflection resolves
		 * them once per instance, and every result call reuses them.
		 */
		Field locationalResultField;
		Method sortWithMarksMethod;
		Method startsWithSpaceMethod;
		Method endsWithSpaceMethod;
		Method textChunkSameLineMethod;

		public TextPlusYExtractionStrategy() {
			super();
			initReflection();
		}

		public TextPlusYExtractionStrategy(ITextChunkLocationStrategy xDeviationStrategy) {
			super(xDeviationStrategy);
			initReflection();
		}

		/**
		 * Looks up each member by name and opens it with setAccessible. If any name is absent,
		 * construction fails with a RuntimeException that wraps the lookup error, so no strategy
		 * is left holding null handles.
		 */
		private void initReflection() {
			try {
				locationalResultField = LocationTextExtractionStrategy.class.getDeclaredField("locationalResult");
				sortWithMarksMethod = LocationTextExtractionStrategy.class.getDeclaredMethod("sortWithMarks", List.class);
				startsWithSpaceMethod = LocationTextExtractionStrategy.class.getDeclaredMethod("startsWithSpace", String.class);
				endsWithSpaceMethod = LocationTextExtractionStrategy.class.getDeclaredMethod("endsWithSpace", String.class);
				textChunkSameLineMethod = TextChunk.class.getDeclaredMethod("sameLine", TextChunk.class);
				locationalResultField.setAccessible(true);
				sortWithMarksMethod.setAccessible(true);
				startsWithSpaceMethod.setAccessible(true);
				endsWithSpaceMethod.setAccessible(true);
				textChunkSameLineMethod.setAccessible(true);
			} catch (NoSuchFieldException | NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Keeps the plain-text contract by returning the concatenated pieces without their
		 * coordinates.
		 */
		@Override
		public String getResultantText() {
			return getResultantTextPlusY().toString();
		}

		/**
		 * Uses only the chunks collected so far, so the result means something only after a
		 * PdfCanvasProcessor has processed a page with this strategy. Reflection failures,
		 * including exceptions thrown inside the invoked methods, surface as RuntimeException.
		 */
		@SuppressWarnings("unchecked")
		public TextPlusY getResultantTextPlusY() {
			try {
				// The copy is what gets sorted and walked; the base class's own list is never
				// handed on.
				List<TextChunk> textChunks = new ArrayList<>((List<TextChunk>) locationalResultField.get(this));
				sortWithMarksMethod.invoke(this, textChunks);
				TextPlusY textPlusY = new TextPlusY();
				TextChunk lastChunk = null;
				for (TextChunk chunk : textChunks) {
					// y is the second component of the chunk's start point. The chunk and any
					// separator placed before it share this one value.
					float y = chunk.getLocation().getStartLocation().get(Vector.I2);
					// The first chunk gets no separator.
					if (lastChunk != null) {
						if ((Boolean) textChunkSameLineMethod.invoke(chunk, lastChunk)) {
							// On the same line, a space is added only when isChunkAtWordBoundary
							// holds and neither side already has a space at the join. So "ab" then
							// "cd" gives "ab cd", but "ab " then "cd" gets no second space.
							if (isChunkAtWordBoundary(chunk, lastChunk)
									&& !(Boolean) startsWithSpaceMethod.invoke(this, chunk.getText())
									&& !(Boolean) endsWithSpaceMethod.invoke(this, lastChunk.getText()))
								textPlusY.add(" ", y);
						} else {
							// A line change becomes "\n", tagged with the new line's y rather than
							// the previous line's.
							textPlusY.add("\n", y);
						}
					}
					textPlusY.add(chunk.getText(), y);
					lastChunk = chunk;
				}
				return textPlusY;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Builds its text by the same steps as TextPlusYExtractionStrategy, but each piece carries the
	 * x of its chunk's start point.
	 */
	public class TextPlusXExtractionStrategy extends LocationTextExtractionStrategy {
		Field locationalResultField;
		Method sortWithMarksMethod;
		Method startsWithSpaceMethod;
		Method endsWithSpaceMethod;
		Method textChunkSameLineMethod;

		public TextPlusXExtractionStrategy() {
			super();
			initReflection();
		}

		public TextPlusXExtractionStrategy(ITextChunkLocationStrategy xDeviationStrategy) {
			super(xDeviationStrategy);
			initReflection();
		}

		/**
		 * Same lookups, and the same RuntimeException on a missing member, as in
		 * TextPlusYExtractionStrategy.
		 */
		private void initReflection() {
			try {
				locationalResultField = LocationTextExtractionStrategy.class.getDeclaredField("locationalResult");
				sortWithMarksMethod = LocationTextExtractionStrategy.class.getDeclaredMethod("sortWithMarks", List.class);
				startsWithSpaceMethod = LocationTextExtractionStrategy.class.getDeclaredMethod("startsWithSpace", String.class);
				endsWithSpaceMethod = LocationTextExtractionStrategy.class.getDeclaredMethod("endsWithSpace", String.class);
				textChunkSameLineMethod = TextChunk.class.getDeclaredMethod("sameLine", TextChunk.class);
				locationalResultField.setAccessible(true);
				sortWithMarksMethod.setAccessible(true);
				startsWithSpaceMethod.setAccessible(true);
				endsWithSpaceMethod.setAccessible(true);
				textChunkSameLineMethod.setAccessible(true);
			} catch (NoSuchFieldException | NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public String getResultantText() {
			return getResultantTextPlusX().toString();
		}

		@SuppressWarnings("unchecked")
		public TextPlusX getResultantTextPlusX() {
			try {
				List<TextChunk> textChunks = new ArrayList<>((List<TextChunk>) locationalResultField.get(this));
				sortWithMarksMethod.invoke(this, textChunks);
				TextPlusX textPlusX = new TextPlusX();
				TextChunk lastChunk = null;
				for (TextChunk chunk : textChunks) {
					// For a separator, x is where the following chunk begins: the newline before a
					// line starting at x 72 is tagged 72.
					float x = chunk.getLocation().getStartLocation().get(Vector.I1);
					if (lastChunk != null) {
						if ((Boolean) textChunkSameLineMethod.invoke(chunk, lastChunk)) {
							if (isChunkAtWordBoundary(chunk, lastChunk)
									&& !(Boolean) startsWithSpaceMethod.invoke(this, chunk.getText())
									&& !(Boolean) endsWithSpaceMethod.invoke(this, lastChunk.getText()))
								textPlusX.add(" ", x);
						} else {
							textPlusX.add("\n", x);
						}
					}
					textPlusX.add(chunk.getText(), x);
					lastChunk = chunk;
				}
				return textPlusX;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Only prints a fixed string; none of the page processing runs from here.
	 */
	public static void main(String[] args) {
		System.out.println("ObtaTia");
	}

	/**
	 * Text kept as an ordered list of pieces, each paired with one y. texts and yCoords stay the
	 * same length because add appends to both or to neither. Every index lookup walks the pieces
	 * from the start.
	 */
	public class TextPlusY implements CharSequence {
		final List<String> texts = new ArrayList<>();
		final List<Float> yCoords = new ArrayList<>();

		@Override
		public int length() {
			int l = 0;
			for (String text : texts)
				l += text.length();
			return l;
		}

		/**
		 * Finds the piece that holds index by subtracting each piece's length in turn, stepping
		 * over empty pieces. An index at or past length() throws IndexOutOfBoundsException.
		 */
		@Override
		public char charAt(int index) {
			for (String text : texts) {
				if (index < text.length()) {
					return text.charAt(index);
				}
				index -= text.length();
			}
			throw new IndexOutOfBoundsException();
		}

		/**
		 * Copies the covered range piece by piece, keeping each piece's y. For pieces "Ab" and
		 * "cd", start 1 and end 3 give length 2: "b" is taken from the first piece, leaving 1,
		 * then "c" from the second, giving "bc".
		 */
		@Override
		public CharSequence subSequence(int start, int end) {
			TextPlusY result = new TextPlusY();
			int length = end - start;
			for (int i = 0; i < yCoords.size(); i++) {
				String text = texts.get(i);
				if (start < text.length()) {
					float yCoord = yCoords.get(i);
					if (start > 0) {
						text = text.substring(start);
						start = 0;
					}
					if (length <= text.length()) {
						result.add(text.substring(0, length), yCoord);
						return result;
					} else {
						result.add(text, yCoord);
						length -= text.length();
					}
				} else {
					start -= text.length();
				}
			}
			return result;
		}

		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();
			for (String text : texts)
				result.append(text);
			return result.toString();
		}

		/**
		 * A null text is dropped together with its y, which keeps the two lists aligned. Returns
		 * this so calls can be chained.
		 */
		public TextPlusY add(String text, float y) {
			if (text != null) {
				texts.add(text);
				yCoords.add(y);
			}
			return this;
		}

		/**
		 * Uses the same walk as charAt but returns the piece's y. With "Ab" at 700 followed by
		 * "\n" at 686, index 2 gives 686.
		 */
		public float yCoordAt(int index) {
			for (int i = 0; i < yCoords.size(); i++) {
				String text = texts.get(i);
				if (index < text.length()) {
					return yCoords.get(i);
				}
				index -= text.length();
			}
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Mirrors TextPlusY with x in place of y; xCoordAt walks the pieces the same way yCoordAt
	 * does.
	 */
	public class TextPlusX implements CharSequence {
		final List<String> texts = new ArrayList<>();
		final List<Float> xCoords = new ArrayList<>();

		@Override
		public int length() {
			int l = 0;
			for (String text : texts)
				l += text.length();
			return l;
		}

		@Override
		public char charAt(int index) {
			for (String text : texts) {
				if (index < text.length()) {
					return text.charAt(index);
				}
				index -= text.length();
			}
			throw new IndexOutOfBoundsException();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			TextPlusX result = new TextPlusX();
			int length = end - start;
			for (int i = 0; i < xCoords.size(); i++) {
				String text = texts.get(i);
				if (start < text.length()) {
					float xCoord = xCoords.get(i);
					if (start > 0) {
						text = text.substring(start);
						start = 0;
					}
					if (length <= text.length()) {
						result.add(text.substring(0, length), xCoord);
						return result;
					} else {
						result.add(text, xCoord);
						length -= text.length();
					}
				} else {
					start -= text.length();
				}
			}
			return result;
		}

		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();
			for (String text : texts)
				result.append(text);
			return result.toString();
		}

		public TextPlusX add(String text, float x) {
			if (text != null) {
				texts.add(text);
				xCoords.add(x);
			}
			return this;
		}

		public float xCoordAt(int index) {
			for (int i = 0; i < xCoords.size(); i++) {
				String text = texts.get(i);
				if (index < text.length()) {
					return xCoords.get(i);
				}
				index -= text.length();
			}
			throw new IndexOutOfBoundsException();
		}
	}

	// one "y-x#c" entry per line change, c being the first non-whitespace character
	private ArrayList GetXYChar(TextPlusY textPlusY, TextPlusX textPlusX) {
		// textPlusY and textPlusX must hold the same characters in the same order. Coordinates are
		// read by the same index from both, and textPlusX.xCoordAt throws IndexOutOfBoundsException
		// if textPlusX is shorter.
		ArrayList<String> lines = new ArrayList<>();
		// Float.MIN_NORMAL is a tiny positive value, so the first non-whitespace character opens
		// an entry unless its y equals that exact value.
		float ysebelumnya = Float.MIN_NORMAL;
		int panjang = textPlusY.length();
		for (int i = 0; i < panjang; i++) {

			float y = textPlusY.yCoordAt(i);
			float x = textPlusX.xCoordAt(i);

			// y values are compared exactly. Only the last y is remembered, so a line revisited
			// after another line gets a second entry. Whitespace never starts an entry and never
			// updates ysebelumnya. For example, "Ab" at y 700 and x 72 followed by " 1" at y 686
			// and x 80 gives "700.0-72.0#A" and "686.0-80.0#1".
			if (y != ysebelumnya && !Character.isWhitespace(textPlusY.charAt(i))) {
				ysebelumnya = y;
				lines.add(Float.toString(y) + "-" + Float.toString(x) + "#" + textPlusY.charAt(i));
			}

		}

		return lines;

	}

	/**
	 * Returns false for null and for any string Double.parseDouble rejects. For the one-character
	 * tails of "y-x#c" entries, only a digit passes.
	 */
	public boolean isNumeric(String strNum) {
		if (strNum == null) {
			return false;
		}
		try {
			Double.parseDouble(strNum);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the index of the first entry that has text after '#', or 0 when none has. Lists from
	 * GetXYChar end every entry in one character, so the result is 0. An empty list also gives 0,
	 * and a caller's get(0) then throws IndexOutOfBoundsException.
	 */
	private int PosisiGarisAwal(ArrayList arrelement) {

		int nomor = 0;
		int panjang = arrelement.size();
		for (int i = 0; i < panjang; i++) {
			String data = "";
			data = arrelement.get(i).toString();
			// indexOf gives -1 when there is no '#', and then the whole entry is treated as the
			// tail.
			data = data.substring(data.indexOf("#") + 1, data.length());
			if (!data.isEmpty()) {
				nomor = i;
				break;
			}

		}

		return nomor;
	}

	/**
	 * Scans back from the last entry to index 1 and returns the last entry whose tail is a digit.
	 * Index 0 is never tested, and 0 is also the result when no entry qualifies.
	 */
	private int PosisiGarisAkhir(ArrayList arrelement) {
		int nomor = 0;
		int panjang = arrelement.size();
		for (int i = panjang - 1; i > 0; i--) {
			String data = "";
			data = arrelement.get(i).toString();
			data = data.substring(data.indexOf("#") + 1, data.length());
			if (!data.isEmpty()) {
				if (isNumeric(data)) {
					nomor = i;
					break;
				}

			}

		}

		return nomor;
	}

	/**
	 * Looks among entries 1 to 9 for a tail of "N" and returns the entry after it, so "N" at index
	 * 3 gives 4. With no "N", or with "N" at index 9, the result is 0. Both scans read up to index
	 * 9, so a shorter list can throw IndexOutOfBoundsException.
	 */
	private int PosisiGarisAwalHalamanAwal(ArrayList arrelement) {
		int nomor = 0;
		int n1 = 0;
		for (int i = 1; i < 10; i++) {
			String data = "";
			data = arrelement.get(i).toString();
			data = data.substring(data.indexOf("#") + 1, data.length());
			if (!data.isEmpty()) {
				if (data.equals("N")) {
					n1 = i + 1;
					break;
				}
			}
		}
		for (int i = n1; i < 10; i++) {
			String data = "";
			data = arrelement.get(i).toString();
			data = data.substring(data.indexOf("#") + 1, data.length());
			if (!data.isEmpty()) {
				nomor = i;
				break;
			}
		}
		return nomor;
	}

	/**
	 * Takes the last digit entry from PosisiGarisAkhir and looks back for the nearest "N" before
	 * it. If that "N" is at most 3 entries earlier, its index is returned; otherwise the digit
	 * entry's own index is. For a digit entry at 20, "N" at 18 gives 18 and "N" at 10 gives 20.
	 * With no "N" and the digit entry at index 3 or lower, the result is 0.
	 */
	private int PosisiGarisAkhirHalamanAkhir(ArrayList arrelement) {
		int nomor = 0;
		int nawal = PosisiGarisAkhir(arrelement);
		int n1 = 0;
		for (int i = nawal - 1; i > 0; i--) {
			String data = "";
			data = arrelement.get(i).toString();

			data = data.substring(data.indexOf("#") + 1, data.length());
			if (!data.isEmpty()) {
				if (data.equals("N")) {

					n1 = i;
					break;
				}
			}
		}
		int p = nawal - n1;
		if (p <= 3) {
			for (int i = n1; i > 0; i--) {
				String data = "";
				data = arrelement.get(i).toString();

				data = data.substring(data.indexOf("#") + 1, data.length());
				if (!data.isEmpty()) {
					nomor = i;
					break;
				}
			}

			return nomor;
		} else {
			nawal = nawal - 1;
			for (int k = nawal; k > 0; k--) {
				String data = "";
				data = arrelement.get(k).toString();

				data = data.substring(data.indexOf("#") + 1, data.length());
				if (!data.isEmpty()) {
					nomor = k + 1;

					break;

				}

			}
			return nomor;
		}

	}

	// reads one page with both strategies and returns its GetXYChar list
	private ArrayList BacaGaris(PdfPage page) {
		// Processes the page twice, once per strategy, because each strategy records only one
		// coordinate.
		TextPlusYExtractionStrategy strategyY = new TextPlusYExtractionStrategy();
		new PdfCanvasProcessor(strategyY).processPageContent(page);
		TextPlusXExtractionStrategy strategyX = new TextPlusXExtractionStrategy();
		new PdfCanvasProcessor(strategyX).processPageContent(page);
		return GetXYChar(strategyY.getResultantTextPlusY(), strategyX.getResultantTextPlusX());
	}

	// y and x of a "y-x#c" entry; the y itself may start with '-'
	private float[] BacaXY(Object entry) {
		String data = entry.toString();
		// Searching for '-' from index 1 skips a leading minus on y, so "-5.0-72.0#A" splits at
		// index 4 into -5.0 and 72.0.
		int pisah = data.indexOf("-", 1);
		return new float[] { Float.parseFloat(data.substring(0, pisah)),
				Float.parseFloat(data.substring(pisah + 1, data.indexOf("#"))) };
	}

	/**
	 * Covers one anchored spot on page pagetarget with a white rectangle. With pos "awal", the
	 * anchor is chosen by PosisiGarisAwalHalamanAwal; with "akhir", by
	 * PosisiGarisAkhirHalamanAkhir. Any other value returns without drawing.
	 */
	public void CoordinateFirstTextPerLine(PdfDocument pdfDoc, String pos, int pagetarget, float x, float y,
			float fontSize, float paddingx, float paddingy) {
		PdfPage page = pdfDoc.getPage(pagetarget);
		ArrayList lines = BacaGaris(page);
		int nomor;
		if (pos.equals("awal"))
			nomor = PosisiGarisAwalHalamanAwal(lines);
		else if (pos.equals("akhir"))
			nomor = PosisiGarisAkhirHalamanAkhir(lines);
		else
			return;
		float[] xy = BacaXY(lines.get(nomor));
		PdfCanvas pagecanvas = new PdfCanvas(page);
		Color white = new DeviceCmyk(0, 0, 0, 0);
		// Shifts the anchor by x and y, then widens the box by the padding on each side. For
		// anchor "700.0-72.0#A" with x 0, y -2, fontSize 10 and both paddings 1, the box starts at
		// (71, 697) and is 12 by 12.
		Garis(pagecanvas, white, xy[1] + x - paddingx, xy[0] + y - paddingy, fontSize + 2 * paddingx,
				fontSize + 2 * paddingy);
		pagecanvas.release();
	}

	/**
	 * The save/restore pair keeps the fill colour from carrying over to later drawing on the same
	 * canvas.
	 */
	void Garis(PdfCanvas pagecanvas, Color white, float x, float y, float width, float height) {
		pagecanvas.saveState().setFillColor(white).rectangle(x, y, width, height).fill().restoreState();
	}

	/**
	 * Loads the image from the given path, draws it into the box at (x, y) of size w by h, then
	 * releases the canvas.
	 */
	public void ImgAdd(PdfDocument pdfDoc, int pagetarget, String imgWatermark, int x, int y, int w, int h)
			throws Exception {
		ImageData img = ImageDataFactory.create(imgWatermark);
		PdfCanvas canvas = new PdfCanvas(pdfDoc.getPage(pagetarget));
		canvas.addImage(img, new Rectangle(x, y, w, h), false);
		canvas.release();
	}

	/**
	 * Places the image relative to the start of the first entry on the page, rounding to whole
	 * units. An anchor at x 72.4, y 700.0 with offsets 0 and 20 gives (72, 720). A page with no
	 * extracted text throws IndexOutOfBoundsException.
	 */
	public void GarudaAdd(PdfDocument pdfDoc, int pagetarget, String imgWatermark, int x, int y, int w, int h)
			throws Exception {
		ArrayList lines = BacaGaris(pdfDoc.getPage(pagetarget));
		float[] xy = BacaXY(lines.get(PosisiGarisAwal(lines)));
		ImgAdd(pdfDoc, pagetarget, imgWatermark, Math.round(xy[1] + x), Math.round(xy[0] + y), w, h);
	}

	/**
	 * Centres the image at its own size: on a 595 by 842 page, a 200 by 100 image starts at
	 * (197.5, 371). The half fill opacity is set inside a saved state, so it applies only to this
	 * image.
	 */
	void WatermarkImg(PdfDocument pdfDoc, int pagetarget, String imgWatermark) throws Exception {
		ImageData img = ImageDataFactory.create(imgWatermark);
		PdfPage page = pdfDoc.getPage(pagetarget);
		Rectangle pageSize = page.getPageSize();
		float x = (pageSize.getWidth() - img.getWidth()) / 2;
		float y = (pageSize.getHeight() - img.getHeight()) / 2;
		PdfExtGState gs = new PdfExtGState().setFillOpacity(0.5f);
		PdfCanvas canvas = new PdfCanvas(page);
		canvas.saveState().setExtGState(gs);
		canvas.addImage(img, new Rectangle(x, y, img.getWidth(), img.getHeight()), false);
		canvas.restoreState().release();
	}

	/**
	 * Uses outputfile both as the reader's source and as the writer's target. Adds a 60 by 60
	 * header image 20 units above the first entry on page 1, then the watermark on every page. Any
	 * exception, including runtime ones such as an empty first page, is rethrown as IOException,
	 * and the document is closed in every case.
	 */
	public String CreateWatermark(String imgsgnHeader, String imgWatermark, String outputfile) throws IOException {
		PdfDocument pdfDoc = new PdfDocument(new PdfReader(new FileInputStream(outputfile)), new PdfWriter(outputfile));
		try {
			GarudaAdd(pdfDoc, 1, imgsgnHeader, 0, 20, 60, 60);
			for (int i = 1; i <= pdfDoc.getNumberOfPages(); i++)
				WatermarkImg(pdfDoc, i, imgWatermark);
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			pdfDoc.close();
		}
		return outputfile;
	}

}
