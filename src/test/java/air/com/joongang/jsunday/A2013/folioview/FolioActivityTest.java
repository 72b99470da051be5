/*
 * Robolectric tests that drive the reader activity on the sample folio with swipes, taps, navto
 * links and the contents drawer. They check the folio's and each article's focus index, where 0 is
 * the first item, and the colour of the page shown. Shared state and helpers come from
 * ReaderTestBase: _folio, _reader, swipe, tap, awaitUntil, article, overlay and fromGraph. Most
 * outcomes are checked as awaitUntil conditions rather than asserted at once.
 */
package air.com.joongang.jsunday.A2013.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.WebViewActivity;
import air.com.joongang.jsunday.A2013.ViewTrees;
import air.com.joongang.jsunday.A2013.content.HtmlAssetView;
import air.com.joongang.jsunday.A2013.folioview.controller.NavigationController;
import air.com.joongang.jsunday.A2013.folioview.toc.TocListItemView;
import air.com.joongang.jsunday.A2013.folioview.toc.TocListView;
import air.com.joongang.jsunday.A2013.folioview.view.FolioDrawerLayout;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.image.BitmapPool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * The reader on the sample folio: its articles (cover: two raster pages, guide: a PDF page and a
 * raster page, media: an HTML page, broken: a Folio.xml cut short) are read and moved through.
 */
public class FolioActivityTest extends ReaderTestBase {

	@Test
	public void opensAtTheFirstArticleShowingItsFirstPage() throws Exception {
		// The cover is the folio's item 0.
		assertEquals(0, _folio.getScrollPosition().getFocusIndex());
		awaitUntil("the cover's first page shows", () -> pageColour() == COVER_PAGE);
	}

	@Test
	public void aSwipeUpShowsTheNextPageAndASwipeLeftTheNextArticle() throws Exception {
		// A vertical drag of 200 upward moves within the cover to its second page, so the folio's
		// own focus must stay at the cover.
		swipe(0, -200);
		awaitUntil("the cover's second page is in view",
				() -> article("cover").getScrollPosition().getFocusIndex() == 1 && pageColour() == COVER_SECOND_PAGE);
		assertEquals(0, _folio.getScrollPosition().getFocusIndex());

		// A horizontal drag moves the folio to the next article, the guide at index 1.
		swipe(-200, 0);
		awaitUntil("the guide is in view", () -> _folio.getScrollPosition().getFocusIndex() == 1);
	}

	@Test
	public void theContentsListTheArticlesAndATapOpensOne() throws Exception {
		// Opens the drawer through the menu item found by its label string.
		tap(ViewTrees.findText(_reader.getWindow().getDecorView(), _reader.getString(R.string.folio_menu_contents)));
		FolioDrawerLayout drawer = ViewTrees.find(_reader.getWindow().getDecorView(), FolioDrawerLayout.class);
		awaitUntil("the contents are open", () -> drawer.isDrawerOpen(Gravity.LEFT));

		TocListView contents = ViewTrees.find(drawer, TocListView.class);
		List<String> titles = new ArrayList<String>();
		// Collects the titles in row order, which follows the article order: cover, guide, media,
		// broken.
		for (int i = 0; i < contents.getChildCount(); i++) {
			titles.add(((TextView) contents.getChildAt(i).findViewById(R.id.toc_list_item_tite)).getText().toString());
		}
		// The broken article's manifest gives no title.
		assertEquals(List.of("Cover", "Guide", "Media", ""), titles);
		// The cover's row shows its picture. Shown again, the row gives back the bitmap it showed,
		// so the pool lends that one for the next time.
		TocListItemView cover = (TocListItemView) contents.getChildAt(0);
		Bitmap picture = tocPicture(cover);
		assertEquals(32, picture.getWidth());
		cover.setArticle(cover.getArticle());
		cover.setArticle(cover.getArticle());
		// assertSame compares identity, so a fresh bitmap of the same size would fail here.
		assertSame(picture, tocPicture(cover));

		// isDrawerVisible turns false only once the drawer has fully closed, not when it starts
		// closing.
		tap(ViewTrees.findText(contents, "Media"));
		awaitUntil("the media article is in view and the contents closed",
				() -> _folio.getScrollPosition().getFocusIndex() == 2 && !drawer.isDrawerVisible(Gravity.LEFT));
	}

	/**
	 * The cast holds only while the row's image view shows a BitmapDrawable.
	 */
	private static Bitmap tocPicture(TocListItemView row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.toc_list_item_image)).getDrawable()).getBitmap();
	}

	/**
	 * With the bitmap pool's room taken by lent bitmaps, as the library screen's covers and the
	 * pages read before take it on a device with little memory, the guide's second page still shows.
	 */
	@Test
	public void aNavtoLinkMovesToTheNamedArticleAndPageWhenThePoolIsFull() throws Exception {
		BitmapPool pool = fromGraph(BitmapPool.class);
		// Drains the pool, then borrows 96×128 ARGB_8888 bitmaps until canCreateBitmap refuses,
		// never giving them back, so no room is left when pages decode.
		pool.drain();
		while (pool.canCreateBitmap(96, 128, Bitmap.Config.ARGB_8888)) {
			pool.getBitmap(new Dimension(96, 128), Bitmap.Config.ARGB_8888, false);
		}

		tap(overlay("Read the guide"));
		awaitUntil("the guide is in view", () -> _folio.getScrollPosition().getFocusIndex() == 1);
		swipe(0, -200);
		awaitUntil("the guide's second page shows", () -> article("guide").getScrollPosition().getFocusIndex() == 1 && pageColour() == GUIDE_SECOND_PAGE);

		NavigationController navigation = fromGraph(NavigationController.class);
		navigation.handleNavToUri(Uri.parse("navto://cover"));
		awaitUntil("the cover is in view", () -> _folio.getScrollPosition().getFocusIndex() == 0);
		navigation.handleNavToUri(Uri.parse("navto://guide#1"));
		awaitUntil("the guide's second page shows again", () -> _folio.getScrollPosition().getFocusIndex() == 1 && pageColour() == GUIDE_SECOND_PAGE);
	}

	@Test
	public void thePdfPageAndTheHtmlPageShow() throws Exception {
		// The first swipe left shows the guide, whose first page is the PDF.
		swipe(-200, 0);
		// The PDF page, not its paler thumbnail.
		awaitUntil("the guide's PDF page shows", () -> pageColour() == GUIDE_PAGE);

		swipe(-200, 0);
		HtmlAssetView page = ViewTrees.find(_reader.getWindow().getDecorView(), HtmlAssetView.class);
		ShadowWebView web = shadowOf(page);
		// The expected URL is the file URI of media/page.html under the folio root.
		String url = Uri.fromFile(new File(_folio.getRoot(), "media/page.html")).toString();
		awaitUntil("the media page loads", () -> url.equals(web.getLastLoadedUrl()));
		// Robolectric's web view does not load pages; it is told the page has loaded.
		web.getWebViewClient().onPageFinished(page, url);
		awaitUntil("the media page shows", () -> page.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aLinkWithoutASchemeOpensAPageOfTheFoliosSharedHtmlResources() throws Exception {
		// Goes straight to the media article, index 2.
		fromGraph(NavigationController.class).handleNavToUri(Uri.parse("navto://media"));
		awaitUntil("the media article is in view", () -> _folio.getScrollPosition().getFocusIndex() == 2);
		// Its link to HTMLResources/about.html, to open in the app.
		tap(overlay("About"));

		// The one-element array lets the lambda keep the intent it finds, since a lambda can only
		// capture effectively final locals.
		Intent[] browser = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is stored here rather than
		// read a second time.
		awaitUntil("a page opens", () -> (browser[0] = shadowOf(_reader).getNextStartedActivity()) != null);
		assertEquals(WebViewActivity.class.getName(), browser[0].getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(_folio.getRoot(), "HTMLResources/about.html")).toString(), browser[0].getStringExtra("url"));
	}

	@Test
	public void aFolioXmlThatCannotBeParsedIsReported() throws Exception {
		// No action is needed: the broken Folio.xml fails while the reader opens, and the failure
		// shows as a toast.
		awaitUntil("the reader says so", () -> _reader.getString(R.string.folio_parse_error).equals(ShadowToast.getTextOfLatestToast()));
		// Only the broken article's manifest fails; the media article's still loads.
		assertFalse(article("broken").isArticleManifestLoaded());
		assertTrue(article("media").isArticleManifestLoaded());
		// Reads the client event the reader logged for the failure from the requests the test
		// server received.
		String event = StandInServer.awaitRequest("GET /loggingservice/logClientEvent?");
		assertNotNull(event);
		assertTrue(event, event.contains("&issueId=sample&code=ViewerArticleError&"));
		// errorType=xmlParse is URL-encoded inside another query parameter, with %3D standing for
		// '='.
		assertTrue(event, event.contains("errorType%3DxmlParse"));
	}
}
