/*
 * Drives the HTML library page from Java under Robolectric. LibraryActivity is built and its
 * HtmlLibraryView found; a WebPage wrapping that view sends bridge events shaped as the page would
 * send them and waits for the javascript: calls the app sends back. The @Before method performs
 * the bridge handshake every test needs. transaction emits the add-then-start action pair the page
 * uses. The tests check listing, download, purchase, viewing, preview images, the web dialog and
 * unknown transactions against StandInServer's responses.
 */
package air.com.joongang.jsunday.A2013.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static air.com.joongang.jsunday.A2013.ViewTrees.find;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.HtmlPagesTestRunner;
import air.com.joongang.jsunday.A2013.LibraryActivity;
import air.com.joongang.jsunday.A2013.WebPage;
import air.com.joongang.jsunday.A2013.WebViewActivity;
import air.com.joongang.jsunday.A2013.folioview.FolioActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * The library screen with the publisher's HTML library in the assets (stubs/html): the test plays
 * the page on the library's JavaScript bridge.
 */
@RunWith(HtmlPagesTestRunner.class)
public class HtmlLibraryTest extends AppTestBase {

	private LibraryActivity _activity;
	/**
	 * Shared by every test; it is the only channel to and from the bridge.
	 */
	private WebPage _page;

	@Before
	public void showLibrary() throws Exception {
		// setup() takes the activity through create, start and resume so the library view exists
		// and has loaded its page.
		_activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		HtmlLibraryView view = find(_activity.getWindow().getDecorView(), HtmlLibraryView.class);
		assertEquals("file:///android_asset/library/index.html", shadowOf(view).getLastLoadedUrl());

		_page = new WebPage(view);
		// Both events go in one array: first the bridge's location as libraryBridge, then the
		// library API being ready. The app answers only after the second.
		_page.send("[{'event': {'type': 'BridgeInitialized', 'bridgeLocation': 'libraryBridge'}},"
				+ "{'event': {'type': 'LibraryAPIReady', 'version': '2.0', 'id': 'library'}}]");
		// Blocks until the app sends a script containing the given text, then returns that script.
		String init = _page.await("'_initialize')");
		assertTrue(init, init.startsWith("javascript:libraryBridge.input([{\"path\":\"authenticationService\""));
		// No update has run yet, so the folio map the app sends is empty.
		assertTrue(init, init.contains("{\"path\":\"libraryService\",\"update\":{\"folioMap\":[]}}"));
	}

	/**
	 * A web page that the library links to leaves the view that holds the bridge for the browser;
	 * the library's own files stay in it.
	 */
	@Test
	public void aLinkToAWebPageIsNotLoadedInTheLibraryView() {
		HtmlLibraryView view = find(_activity.getWindow().getDecorView(), HtmlLibraryView.class);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// True means the client takes the URL over, so the library view never navigates away from
		// its bridge page.
		assertTrue(client.shouldOverrideUrlLoading(view, StandInServer.origin() + "/web/privacy.html"));
		assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/library/index.html"));
	}

	@Test
	public void bridgeListsTheFoliosAndDownloadsBuysAndViewsThem() throws Exception {
		transaction("library-1", "LibraryUpdateTransaction", "");
		// One update must list all three folios from the server's catalog.
		String folios = _page.await("\"path\":\"libraryService.folioMap\"");
		for (String id : new String[] {"2013-01", "2013-02", "sample"})
			assertTrue(folios, folios.contains("\"id\":\"" + id + "\""));
		// The store's prices reach the folios the update listed, and it completes.
		assertTrue(_page.await("\"path\":\"libraryService.folioMap['2013-01']\"").contains("\"price\":\"$2.99\""));
		assertTrue(_page.await("{\"state\":400}").contains("\"path\":\"transactionManager._allTransactions['library-1']\""));

		// Download needs external storage reported as mounted, so the folder the activity uses is
		// marked that way before the download starts.
		ShadowEnvironment.setExternalStorageState(_activity.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		transaction("library-2", "DownloadTransaction", ", 'folio': 'sample'");
		assertTrue(_page.await("\"state\":201").contains("\"path\":\"libraryService.folioMap['sample']\""));
		assertTrue(_page.await("{\"state\":200").contains("\"path\":\"transactionManager._allTransactions['library-2']\""));

		// The store stand-in answers the purchase as cancelled: the folio is for sale again, and the
		// transaction ends with the purchase's error.
		transaction("library-3", "PurchaseTransaction", ", 'folio': '2013-01'");
		assertTrue(_page.await("{\"isPurchasable\":true,\"state\":100}").contains("\"path\":\"libraryService.folioMap['2013-01']\""));
		assertTrue(_page.await("{\"error\":{\"code\":-210}}").contains("\"path\":\"transactionManager._allTransactions['library-3']\""));
		_page.await("{\"remove\":\"library-3\"");

		transaction("library-4", "ViewTransaction", ", 'folio': 'sample'");
		_page.await("{\"remove\":\"library-4\"");
		// Viewing a folio starts FolioActivity with the folio's id as the folioId extra.
		Intent reader = shadowOf(_activity).getNextStartedActivity();
		assertEquals(FolioActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("sample", reader.getStringExtra("folioId"));
	}

	/**
	 * Each answer names a file that holds the server's preview, pixel for pixel; the same preview
	 * asked again is read from that file.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void previewTransactionsAnswerAFileOfThePreviewThatIsKeptForTheNextRequest() throws Exception {
		// The update must finish first so the folios whose previews are asked for exist. The
		// NATIVE graphics mode on this test makes decodeFile and sameAs work on real pixels.
		transaction("library-1", "LibraryUpdateTransaction", "");
		_page.await("{\"state\":400}");

		// The third entry repeats the first, so the third pass checks the kept file instead of a
		// new download.
		String[] previews = { "2013-01 portrait", "2013-02 landscape", "2013-01 portrait" };
		for (int i = 0; i < previews.length; i++) {
			String[] folioAndOrientation = previews[i].split(" ");
			// Counted before the transaction. For passes 0 and 1 the count must grow by one; for
			// pass 2 it must stay the same.
			int downloads = downloads(previews[i]);
			transaction("preview-" + i, "PreviewImageTransaction", ", 'folio': '" + folioAndOrientation[0]
					+ "', 'isPortrait': " + folioAndOrientation[1].equals("portrait") + ", 'width': 48, 'height': 64");
			// The URL is captured from the JSON string up to the next quote.
			Matcher done = Pattern.compile("\"state\":400,\"previewImageURL\":\"([^\"]*)\"").matcher(_page.await("\"previewImageURL\""));
			assertTrue(done.find());

			// JSON may escape "/" as "\/", so those are undone before the path is used as a file
			// name.
			Bitmap shown = BitmapFactory.decodeFile(done.group(1).replace("\\/", "/"));
			assertTrue(previews[i], shown != null && shown.sameAs(BitmapFactory.decodeFile("stubs/server/data/folios/"
					+ folioAndOrientation[0] + "/preview-" + folioAndOrientation[1] + ".png")));
			// Downloaded once, then read from the kept file.
			assertEquals(previews[i], i < 2 ? downloads + 1 : downloads, downloads(previews[i]));
		}
	}

	private static int downloads(String folioAndOrientation) {
		// "2013-01 portrait" becomes "GET /fulfillment/folios/2013-01/preview/portrait". Because
		// the match uses startsWith, requests with a query string count too.
		String request = "GET /fulfillment/folios/" + folioAndOrientation.replace(" ", "/preview/");
		// Counts over every request the server has recorded so far, not only those from this
		// test's passes.
		return (int) StandInServer.requests().stream().filter(r -> r.startsWith(request)).count();
	}

	@Test
	public void dialogServiceOpensTheWebDialogAtItsUrl() throws Exception {
		String url = "http://localhost:18765/help.html";
		// A call on dialogService with method open and a URL, as the page sends it.
		_page.send("{'event': {'type': 'LibraryAPIActions', 'actions': [{'action': 'call', 'path': 'dialogService', "
				+ "'data': {'method': 'open', 'url': '" + url + "'}}]}}");

		Intent dialog = shadowOf(_activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), dialog.getComponent().getClassName());
		// The started intent is built into a real activity to check that its web view loads the
		// URL it was given.
		Activity browser = Robolectric.buildActivity(WebViewActivity.class, dialog).setup().get();
		assertEquals(url, shadowOf(find(browser.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
	}

	@Test
	public void unknownTransactionIsAnsweredWithItsRemoval() throws Exception {
		transaction("library-1", "NoSuchTransaction", "");
		// The app has no handler for the type, so it answers by removing the transaction from the
		// collection it was added to.
		assertTrue(_page.await("{\"remove\":\"library-1\"").contains("\"path\":\"transactionManager._allTransactions\""));
	}

	/**
	 * Adds a transaction and starts it, as the page does.
	 */
	private void transaction(String id, String type, String data) throws InterruptedException {
		// Adds the transaction with its type and id, then calls start on it, in one actions array.
		// data is spliced inside the added object: ", 'folio': 'sample'" yields {'type': ...,
		// 'id': ..., 'folio': 'sample'}.
		_page.send("{'event': {'type': 'LibraryAPIActions', 'actions': ["
				+ "{'action': 'add', 'path': 'transactionManager._allTransactions', 'data': {'type': '" + type + "', 'id': '" + id + "'" + data + "}},"
				+ "{'action': 'call', 'path': \"transactionManager._allTransactions['" + id + "']\", 'data': {'method': 'start'}}]}}");
	}
}
