/*
 * Checks xs_renderPdf by building small letter-size PDFs with PDFBox, running one method on a
 * copy, and rendering the result at 72 dpi so that one pixel is one point. The helpers pdf, lines
 * and png write inputs into the JUnit temp dir. stamp opens a file through PdfReader and
 * PdfWriter, runs a job and saves on close. render, rgb, ink and assertNear read the output back
 * as pixels, and most tests compare them with the unstamped page.
 */
package obtatia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.PdfCanvasProcessor;
import unnamed.PdfDocument;
import unnamed.PdfReader;
import unnamed.PdfWriter;

class xs_renderPdfTest {
	@TempDir
	Path dir;
	/**
	 * The inner types TextPlusY, TextPlusX and the strategies are built as r.new ..., so they need
	 * this enclosing instance.
	 */
	final xs_renderPdf r = new xs_renderPdf();

	// a letter-size PDF; each page is given as x, y, text triples in Helvetica 12 pt
	String pdf(Object[]... pages) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			for (Object[] texts : pages) {
				PDPage page = new PDPage(PDRectangle.LETTER);
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					// texts must hold a multiple of three entries with Integer coordinates;
					// otherwise the index or the cast fails.
					for (int i = 0; i < texts.length; i += 3) {
						cs.beginText();
						cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
						cs.newLineAtOffset((Integer) texts[i], (Integer) texts[i + 1]);
						cs.showText((String) texts[i + 2]);
						cs.endText();
					}
				}
			}
			File file = File.createTempFile("surat", ".pdf", dir.toFile());
			doc.save(file);
			return file.getPath();
		}
	}

	// lines at x 72, 14 pt apart from y 700 down
	static Object[] lines(String... texts) {
		// For example, three texts get baselines 700, 686 and 672, all at x 72.
		Object[] page = new Object[texts.length * 3];
		for (int i = 0; i < texts.length; i++) {
			page[3 * i] = 72;
			page[3 * i + 1] = 700 - 14 * i;
			page[3 * i + 2] = texts[i];
		}
		return page;
	}

	String png(int rgb) throws IOException {
		// A 100 by 100 image of one solid colour; TYPE_INT_RGB has no alpha, so the PNG is opaque.
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 100 * 100; i++)
			img.setRGB(i % 100, i / 100, rgb);
		File file = File.createTempFile("img", ".png", dir.toFile());
		ImageIO.write(img, "png", file);
		return file.getPath();
	}

	interface Job {
		void run(PdfDocument doc) throws Exception;
	}

	// runs a job on a copy of the PDF opened as the library's callers open it
	String stamp(String in, Job job) throws Exception {
		// The output sits next to the input; stamping an earlier output gives a name ending in
		// -out-out.pdf.
		String out = in.replace(".pdf", "-out.pdf");
		PdfDocument doc = new PdfDocument(new PdfReader(new FileInputStream(in)), new PdfWriter(out));
		job.run(doc);
		// Nothing is written until close saves the document; a job that throws leaves no output
		// file, which the IOException tests rely on.
		doc.close();
		return out;
	}

	static BufferedImage render(String pdf, int page) throws IOException {
		try (PDDocument doc = Loader.loadPDF(new File(pdf))) {
			// page counts from 1, as in PdfDocument.getPage, but PDFBox counts from 0. At 72 dpi a
			// letter page renders as 612 by 792 pixels.
			return new PDFRenderer(doc).renderImageWithDPI(page - 1, 72);
		}
	}

	// the colour of the pixel right above and to the right of a point in PDF user space
	static int rgb(BufferedImage img, int x, int y) {
		// Image rows run top-down and PDF y runs upward, so y 0 maps to the bottom row. The mask
		// drops the alpha byte.
		return img.getRGB(x, img.getHeight() - 1 - y) & 0xffffff;
	}

	// dark pixels in the box of a line's first character (baseline y, 12 pt)
	static int ink(BufferedImage img, int x, int y) {
		// Counts pixels in a 7 by 9 box from the baseline whose blue channel is below 128, so
		// black text counts and white or blank gives 0.
		int n = 0;
		for (int i = x; i < x + 7; i++)
			for (int j = y; j < y + 9; j++)
				if ((rgb(img, i, j) & 0xff) < 128)
					n++;
		return n;
	}

	static void assertNear(int expected, int actual) {
		// Each of the three channels may differ by up to 12, to allow for anti-aliasing and colour
		// conversion.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 12, Integer.toHexString(actual));
	}

	@Test
	void mainPrintsObtaTia() {
		// System.out is restored in finally so that a failing main does not leave later tests
		// writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			xs_renderPdf.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("ObtaTia", buffer.toString().trim());
	}

	@Test
	void textPlusY() {
		// The null piece is skipped along with its coordinate 9: length is 6 and index 2 maps to
		// 2. A negative index gives the first coordinate, while index 6 throws.
		xs_renderPdf.TextPlusY t = r.new TextPlusY().add("ab", 1).add(null, 9).add("cd", 2).add("ef", 3);
		assertEquals(6, t.length());
		assertEquals("abcdef", t.toString());
		assertEquals('c', t.charAt(2));
		assertEquals(1, t.yCoordAt(1));
		assertEquals(2, t.yCoordAt(2));
		assertEquals(3, t.yCoordAt(5));
		assertEquals(1, t.yCoordAt(-1));
		assertThrows(IndexOutOfBoundsException.class, () -> t.charAt(6));
		assertThrows(IndexOutOfBoundsException.class, () -> t.yCoordAt(6));
		// The slice keeps each character's own coordinate: b 1, c and d 2, e 3.
		xs_renderPdf.TextPlusY sub = (xs_renderPdf.TextPlusY) t.subSequence(1, 5);
		assertEquals("bcde", sub.toString());
		assertArrayEquals(new float[] { 1, 2, 2, 3 },
				new float[] { sub.yCoordAt(0), sub.yCoordAt(1), sub.yCoordAt(2), sub.yCoordAt(3) });
	}

	@Test
	void textPlusX() {
		xs_renderPdf.TextPlusX t = r.new TextPlusX().add("ab", 1).add(null, 9).add("cd", 2).add("ef", 3);
		assertEquals(6, t.length());
		assertEquals("abcdef", t.toString());
		assertEquals('d', t.charAt(3));
		assertEquals(2, t.xCoordAt(3));
		assertEquals(3, t.xCoordAt(4));
		assertEquals(1, t.xCoordAt(-1));
		assertThrows(IndexOutOfBoundsException.class, () -> t.charAt(6));
		assertThrows(IndexOutOfBoundsException.class, () -> t.xCoordAt(6));
		xs_renderPdf.TextPlusX sub = (xs_renderPdf.TextPlusX) t.subSequence(1, 5);
		assertEquals("bcde", sub.toString());
		assertArrayEquals(new float[] { 1, 2, 2, 3 },
				new float[] { sub.xCoordAt(0), sub.xCoordAt(1), sub.xCoordAt(2), sub.xCoordAt(3) });
	}

	@Test
	void isNumeric() {
		// Scientific notation counts as numeric, and null gives false instead of throwing.
		assertTrue(r.isNumeric("7"));
		assertTrue(r.isNumeric("1e3"));
		assertFalse(r.isNumeric("N"));
		assertFalse(r.isNumeric(null));
	}

	@Test
	void strategiesReadTextWithCoordinates() throws Exception {
		// Kiri and Kanan share baseline 672, so they come out on one line joined by a space.
		String in = pdf(new Object[] { 72, 700, "Hello World", 90, 686, "Nomor 5", 72, 672, "Kiri", 300, 672,
				"Kanan" });
		PdfDocument doc = new PdfDocument(new PdfReader(new FileInputStream(in)), new PdfWriter(in));
		xs_renderPdf.TextPlusYExtractionStrategy ys = r.new TextPlusYExtractionStrategy();
		new PdfCanvasProcessor(ys).processPageContent(doc.getPage(1));
		xs_renderPdf.TextPlusXExtractionStrategy xs = r.new TextPlusXExtractionStrategy();
		new PdfCanvasProcessor(xs).processPageContent(doc.getPage(1));

		assertEquals("Hello World\nNomor 5\nKiri Kanan", ys.getResultantText());
		assertEquals(ys.getResultantText(), xs.getResultantText());
		xs_renderPdf.TextPlusY y = ys.getResultantTextPlusY();
		xs_renderPdf.TextPlusX x = xs.getResultantTextPlusX();
		// Index 12 is the N after "Hello World\n", and index 20 is the K of Kiri. Index 25 is the
		// K of Kanan, after "Kiri" and a space.
		assertEquals(700, y.yCoordAt(0));
		assertEquals(686, y.yCoordAt(12));
		assertEquals(672, y.yCoordAt(20));
		assertEquals(72, x.xCoordAt(0));
		assertEquals(90, x.xCoordAt(12));
		assertEquals(300, x.xCoordAt(25));
	}

	/**
	 * Index 2, "Nomor : 12", begins with N; index 10, "1 lampiran", begins with a digit.
	 */
	static final String[] SURAT = { "Pemerintah Kota", "Dinas Umum", "Nomor : 12", "Kepada Yth", "Bapak Ketua",
			"di tempat", "Dengan hormat", "Salam", "Hormat kami", "Tanda tangan", "1 lampiran", "Tembusan" };

	@Test
	void whiteOutCoversOnlyTheFirstCharacterOfTheLineAfterN() throws Exception {
		String in = pdf(lines(SURAT));
		String out = stamp(in, doc -> r.CoordinateFirstTextPerLine(doc, "awal", 1, 0, 0, 12, 2, 2));
		BufferedImage before = render(in, 1), after = render(out, 1);
		assertTrue(ink(before, 72, 658) > 0);
		// Only the 16 by 16 box from 70,656 may change, and it must turn white; every other pixel
		// must match the page before stamping.
		for (int x = 0; x < before.getWidth(); x++)
			for (int y = 0; y < before.getHeight(); y++) {
				if (x >= 70 && x < 86 && y >= 656 && y < 672)
					assertNear(0xffffff, rgb(after, x, y));
				else
					assertEquals(rgb(before, x, y), rgb(after, x, y), x + "," + y);
			}
	}

	// the index of the one line whose first character the white-out covered
	int covered(String pos, String... texts) throws Exception {
		// Every line must have ink before stamping, and at most one may lose it. The result is -1
		// when no line was covered.
		String in = pdf(lines(texts));
		BufferedImage before = render(in, 1);
		BufferedImage after = render(stamp(in, doc -> r.CoordinateFirstTextPerLine(doc, pos, 1, 0, 0, 12, 2, 2)), 1);
		int found = -1;
		for (int i = 0; i < texts.length; i++) {
			assertTrue(ink(before, 72, 700 - 14 * i) > 0);
			if (ink(after, 72, 700 - 14 * i) == 0) {
				assertEquals(-1, found, "more than one line covered");
				found = i;
			}
		}
		return found;
	}

	@Test
	void whiteOutPicksTheLineByPosition() throws Exception {
		// "awal": the line after an "N" among the first lines, else the first line
		assertEquals(3, covered("awal", SURAT));
		String[] noEarlyN = { "Pemerintah Kota", "Dinas Umum", "Perihal", "Kepada Yth", "Bapak Ketua", "di tempat",
				"Dengan hormat", "Salam", "Isi surat", "Atas perhatian", "Hormat kami", "Ketua", "Nama", "Jabatan",
				"2 lampiran", "Tembusan" };
		// noEarlyN has no N line near the top; its only N line is Nama at index 12.
		assertEquals(0, covered("awal", noEarlyN));
		// "akhir": the last numeric line when the "N" is far above it, else the "N" line
		assertEquals(10, covered("akhir", SURAT));
		assertEquals(12, covered("akhir", noEarlyN));
	}

	@Test
	void imgAddDrawsIntoItsRectangle() throws Exception {
		String red = png(0xff0000);
		// The image is placed at 100,100 with size 50 by 50.
		BufferedImage page = render(stamp(pdf(lines("Surat")), doc -> r.ImgAdd(doc, 1, red, 100, 100, 50, 50)), 1);
		// The first point is the rectangle's centre, the second lies outside it, and the third is
		// just above its top edge at 150.
		assertNear(0xff0000, rgb(page, 125, 125));
		assertNear(0xffffff, rgb(page, 200, 200));
		assertNear(0xffffff, rgb(page, 125, 155));
	}

	@Test
	void garudaAddSitsAboveTheFirstLine() throws Exception {
		String red = png(0xff0000);
		// The first baseline is 700 at x 72. The test expects red at 102,750 and white at 716,
		// below baseline plus 20.
		String out = stamp(pdf(lines("Hello World", "Nomor 5")), doc -> r.GarudaAdd(doc, 1, red, 0, 20, 60, 60));
		BufferedImage page = render(out, 1);
		assertNear(0xff0000, rgb(page, 102, 750));
		assertNear(0xffffff, rgb(page, 102, 716));
	}

	@Test
	void watermarkIsHalfTransparentAndCentred() throws Exception {
		String blue = png(0x0000ff);
		// Only page 2 gets the watermark.
		String out = stamp(pdf(lines("Satu"), lines("Dua")), doc -> r.WatermarkImg(doc, 2, blue));
		BufferedImage page = render(out, 2);
		// Blue at half fill opacity over white gives about 0x80 in red and green. 306,396 is the
		// centre of the 612 by 792 page.
		assertNear(0x8080ff, rgb(page, 306, 396));
		assertNear(0xffffff, rgb(page, 306, 500));
		assertNear(0xffffff, rgb(render(out, 1), 306, 396));
		// A missing image file fails with an IOException that reaches the caller.
		assertThrows(IOException.class,
				() -> stamp(out, doc -> r.WatermarkImg(doc, 1, dir.resolve("hilang.png").toString())));
	}

	@Test
	void createWatermarkStampsTheFileInPlace() throws Exception {
		String red = png(0xff0000), blue = png(0x0000ff);
		String file = pdf(lines("Hello World", "Nomor 5"), lines("Halaman dua"));
		// The path comes back unchanged and the file is overwritten. PdfReader reads the whole
		// source into memory first, so saving over it works.
		assertEquals(file, r.CreateWatermark(red, blue, file));
		BufferedImage first = render(file, 1), second = render(file, 2);
		// The header image appears on page 1 only, while the watermark appears on both pages.
		assertNear(0xff0000, rgb(first, 102, 750));
		assertNear(0xffffff, rgb(second, 102, 750));
		assertNear(0x8080ff, rgb(first, 306, 396));
		assertNear(0x8080ff, rgb(second, 306, 396));
		assertThrows(IOException.class, () -> r.CreateWatermark(dir.resolve("hilang.png").toString(), blue, file));
	}
}
