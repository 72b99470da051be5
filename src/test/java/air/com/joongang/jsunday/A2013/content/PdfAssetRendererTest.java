/*
 * Tests the PDF page renderer that RendererFactory makes. Each test writes a small PDF with PDFBox
 * and hands one page, counted from 1, to a renderer for a new article. It then waits up to 60
 * seconds on the renderer's future. A rendered page is checked by its size and by two pixels: one
 * in the drawn top-left quarter and one in the blank bottom-right. A failed render is checked by
 * the ExecutionException's cause: a page past the end, or a file that is not a PDF. One test turns
 * MuPDF off so the other engine renders.
 */
package air.com.joongang.jsunday.A2013.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle.LifecycleState;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.PdfAsset;
import air.com.joongang.jsunday.A2013.image.BitmapPool;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.FolioFactory;
import air.com.joongang.jsunday.A2013.model.vo.ArticleInstallationDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.utils.PdfUtils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.adobe.reader.ARApp;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Renders pages of PDF files the tests make through the renderers RendererFactory makes, as a page's
 * view asks for them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfAssetRendererTest extends AppTestBase {

	// A page of 200 x 100 points renders at 1:1 into 200 x 100 pixels.
	private static final int W = 200, H = 100;

	/**
	 * A PDF whose pages each have their colour (r, g, b in 0..1) on the top left quarter.
	 */
	private static File pdf(float[]... colours) throws Exception {
		File file = File.createTempFile("page", ".pdf");
		// Each call makes a new file, so tests never share one; the files go when the JVM exits.
		file.deleteOnExit();
		try (PDDocument document = new PDDocument()) {
			for (float[] colour : colours) {
				PDPage page = new PDPage(new PDRectangle(W, H));
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.setNonStrokingColor(colour[0], colour[1], colour[2]);
					// PDF coordinates start at the bottom left, so the rectangle from (0, 50), 100
					// wide and 50 high, is the page's top-left quarter in the bitmap.
					content.addRect(0, H / 2, W / 2, H / 2);
					content.fill();
				}
			}
			document.save(file);
		}
		return file;
	}

	private static final float[] RED = {1, 0, 0}, BLUE = {0, 0, 1};

	/**
	 * Starts rendering the page (counted from 1) of the file as an article's page.
	 */
	private static Future<RefCountedBitmap> render(File file, int pageIndex) {
		FolioDescriptor folio = new FolioDescriptor();
		folio.id = "folio";
		FolioFactory folioFactory = fromGraph(FolioFactory.class);
		Article article = (Article) folioFactory.createArticle(new ArticleInstallationDescriptor(),
			folioFactory.createFolio(folio));
		AbstractRenderer renderer = fromGraph(RendererFactory.class).rendererForPdfAsset(article,
			new PdfAsset(Uri.fromFile(file), pageIndex, new Dimension(W, H)), false, false);
		// The renderer is given the priority of a foreground tile that is in view, at index 0.
		renderer.setLoadPriority(new LoadPriority(LoadPriority.ContentType.TILE_FOREGROUND, LifecycleState.IN_VIEW, 0));
		return renderer.renderAsync(null);
	}

	private static Bitmap page(File file, int pageIndex) throws Exception {
		// If no bitmap arrives in time, get throws TimeoutException and the test fails.
		return render(file, pageIndex).get(60, TimeUnit.SECONDS).getBitmap();
	}

	private static Throwable failure(File file, int pageIndex) throws Exception {
		try {
			render(file, pageIndex).get(60, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// The renderer's own exception is wrapped by the future, so the cause is what the
			// tests compare.
			return e.getCause();
		}
		fail("rendered");
		// fail throws, so this return only satisfies the compiler.
		return null;
	}

	private static void assertShows(Bitmap page, int colour) {
		assertEquals(W, page.getWidth());
		assertEquals(H, page.getHeight());
		// (50, 25) lies inside the drawn quarter, while (150, 75) lies in the undrawn area, which
		// renders white.
		assertEquals(colour, page.getPixel(W / 4, H / 4));
		assertEquals(Color.WHITE, page.getPixel(3 * W / 4, 3 * H / 4));
	}

	@Test
	public void aPageRendersWithItsColourWhereItWasDrawn() throws Exception {
		assertShows(page(pdf(RED), 1), Color.RED);
	}

	@Test
	public void aPageAfterTheLastFailsAndGivesItsBitmapBackToThePool() throws Exception {
		File file = pdf(RED, BLUE);
		// A bitmap lent elsewhere leaves room for one page's bitmap, not two.
		long limit = (long) (ARApp.getMaxHeapLimit() * 1024);
		// The lent bitmap is 1000 pixels wide at 4 bytes each, so 4000 bytes a row. Its height is
		// the number of rows that fit in the limit less one and a half page bitmaps (200 x 100 x 4
		// x 3 / 2 = 120000 bytes).
		fromGraph(BitmapPool.class).getBitmap(new Dimension(1000, (int) ((limit - W * H * 4 * 3 / 2) / 4000)),
			Bitmap.Config.ARGB_8888, false);

		// The file has 2 pages, so page 3 is out of range.
		assertTrue(failure(file, 3) instanceof IndexOutOfBoundsException);
		// This render only fits in the room left if the failed render gave its bitmap back.
		assertShows(page(file, 2), Color.BLUE);
	}

	@Test
	public void aFileThatIsNotAPdfFailsToOpen() throws Exception {
		File file = File.createTempFile("page", ".pdf");
		file.deleteOnExit();
		Files.write(file.toPath(), "not a PDF".getBytes("UTF-8"));

		// Not a CancellationException, which is an IllegalStateException too.
		assertEquals(IllegalStateException.class, failure(file, 1).getClass());
	}

	@Test
	public void theOtherEngineHandsThePageToTheRendererWithItsNumber() throws Exception {
		PdfUtils.enableMuPDF = false;
		try {
			// The second page, so the page number (1) and the status (0) differ.
			assertShows(page(pdf(RED, BLUE), 2), Color.BLUE);
		} finally {
			// The flag is static, so it is restored even on failure, so that later tests render
			// with MuPDF.
			PdfUtils.enableMuPDF = true;
		}
	}
}
