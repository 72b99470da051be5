/*
 * Before each test, writes a folio to external storage: its own Folio.xml plus a "page" folder
 * holding the article's Folio.xml and HTML. Each test drives the storage browser to list the
 * folder, taps it, and starts FolioActivity from the intent the browser fires. One test checks
 * that the reader shows the magazine and article titles. The other talks to the HTML article
 * through WebPage: it announces the bridge and reading API, waits for the initialize call naming
 * the current folio, then asks for article metadata at relative indexes 0 and 1.
 */
package air.com.joongang.jsunday.A2013.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static air.com.joongang.jsunday.A2013.ViewTrees.find;
import static air.com.joongang.jsunday.A2013.ViewTrees.findText;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.WebPage;
import air.com.joongang.jsunday.A2013.content.HtmlAssetView;
import air.com.joongang.jsunday.A2013.folioview.FolioActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * A folio copied to a folder on storage, in the reader's Folio.xml format: one article, a trusted
 * HTML page, which the storage browser opens in the reader.
 */
public class SdcardBrowserActivityTest extends AppTestBase {

	/**
	 * %s is filled with nothing for the folio's top-level file and with a content block for the
	 * article's own file. The stack id "page" matches the subfolder that file and index.html are
	 * written to.
	 */
	private static final String FOLIO = "<folio id=\"storage\" version=\"2.0.0\" targetViewerVersion=\"26.0.0\" orientation=\"portrait\" "
			+ "targetDimensions=\"1024x768\" magazineTitle=\"Copied\" folioNumber=\"No. 1\"><contentStacks>"
			+ "<contentStack id=\"page\" isTrustedContent=\"true\"><metadata><title>The page</title><author>A. Writer</author></metadata>%s"
			+ "</contentStack></contentStacks></folio>";

	/**
	 * Root folder of the written folio, reused to check the URI the browser passes on and the URL
	 * the article loads.
	 */
	private File _folio;

	@Before
	public void copyFolio() throws Exception {
		// The browser is later pointed at "/copied" and expects a single item named "storage",
		// this folder.
		_folio = new File(Environment.getExternalStorageDirectory(), "copied/storage");
		write(new File(_folio, "Folio.xml"), String.format(FOLIO, ""));
		// The rendition's source is relative to the article folder, so the article loads
		// page/index.html.
		write(new File(_folio, "page/Folio.xml"), String.format(FOLIO, "<content><assets orientation=\"portrait\"><asset>"
				+ "<rendition role=\"content\" type=\"web\" source=\"index.html\" width=\"768\" height=\"1024\"/></asset></assets></content>"));
		write(new File(_folio, "page/index.html"), "<html><body>The page</body></html>");
	}

	@Test
	public void opensAFolioCopiedToStorage() throws Exception {
		FolioActivity reader = openFromBrowser();

		View decor = reader.getWindow().getDecorView();
		assertNotNull(findText(decor, "Copied"));
		assertNotNull(findText(decor, "The page"));
	}

	@Test
	public void articleAsksTheReadingApiForTheCurrentFolioAndArticle() throws Exception {
		HtmlAssetView article = find(openFromBrowser().getWindow().getDecorView(), HtmlAssetView.class);
		assertEquals(Uri.fromFile(new File(_folio, "page/index.html")).toString(), shadowOf(article).getLastLoadedUrl());

		WebPage page = new WebPage(article);
		page.send("[{'event': {'type': 'BridgeInitialized', 'bridgeLocation': 'readingBridge'}},"
				+ "{'event': {'type': 'ReadingAPIReady', 'version': '2.0', 'id': 'reading'}}]");
		String init = page.await("'_initialize')");
		assertTrue(init, init.startsWith("javascript:readingBridge.input([{\"path\":\"readingService\",\"update\":{\"currentFolio\":{"));
		assertTrue(init, init.contains("\"id\":\"storage\"") && init.contains("\"title\":\"Copied\""));

		page.send(dataCall("getArticleMetaData', 'relativeIndex': 0, 'callbackId': 7"));
		String article0 = page.await("\"callbackId\":7");
		assertTrue(article0, article0.contains("{\"update\":{\"title\":\"The page\",\"description\":\"\",\"author\":\"A. Writer\""));
		// Status 1 marks a successful answer, unlike the 0 and errorCode 0 given for a missing
		// article.
		assertTrue(article0, article0.contains("\"status\":1"));

		// The folio has no next article: the error answer.
		page.send(dataCall("getArticleMetaData', 'relativeIndex': 1, 'callbackId': 8"));
		String article1 = page.await("\"callbackId\":8");
		assertTrue(article1, article1.contains("\"status\":0") && article1.contains("\"errorCode\":0"));
	}

	/**
	 * Browses to the folder the folio was copied to and taps it; the reader it starts opens.
	 */
	private FolioActivity openFromBrowser() {
		SdcardBrowserActivity browser = Robolectric.buildActivity(SdcardBrowserActivity.class).setup().get();
		browser.setBaseDirectory("/copied");
		ListView list = find(browser.getWindow().getDecorView(), ListView.class);
		// The shadow builds the list's item views so the first item can be read and clicked.
		shadowOf(list).populateItems();
		View item = list.getChildAt(0);
		assertEquals("storage", ((TextView) item).getText().toString());
		assertEquals(Color.GREEN, ((ColorDrawable) item.getBackground()).getColor());

		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(browser).getNextStartedActivity();
		// The browser hands over the folio folder as a file URI in the folio_dir extra.
		assertEquals(Uri.fromFile(_folio), intent.getParcelableExtra("folio_dir"));
		FolioActivity reader = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
		// Runs the tasks queued on the main looper so the reader's views exist before they are
		// searched.
		ShadowLooper.idleMainLooper();
		return reader;
	}

	/**
	 * The argument closes the method's own quote, so "getArticleMetaData', 'relativeIndex': 0,
	 * 'callbackId': 7" yields 'method': 'getArticleMetaData', 'relativeIndex': 0, 'callbackId': 7
	 * followed by the closing braces.
	 */
	private static String dataCall(String method) {
		return "{'event': {'type': 'ReadingAPIActions', 'actions': [{'action': 'call', 'path': 'folioDataService', "
				+ "'data': {'method': '" + method + "}}]}}";
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

}
