/*
 * Checks the analytics events TrackerService writes, read back from the log under the tag
 * "ANALYTICS" as "name {properties}" strings. Before each test the opt-in is stored as true, so
 * tracking is on unless a test turns it off. Tests either drive LibraryActivity's life cycle or
 * build a folio, an article and overlays by hand through the graph's factories. They then compare
 * the full list of logged messages in order. purchaseAndPlayOverlays is shared by one test with
 * tracking on and one with it off.
 */
package air.com.joongang.jsunday.A2013.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.LibraryActivity;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayStartTracker;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker;
import air.com.joongang.jsunday.A2013.foliomodel.AudioOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.ImageOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.library.operation.OperationFactory;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.FolioFactory;
import air.com.joongang.jsunday.A2013.model.vo.ArticleInstallationDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingActivity;
import air.com.joongang.jsunday.A2013.signal.Signal;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class TrackerServiceTest extends AppTestBase {

	/**
	 * The app asks for opt-in (Analytics/ShowOptInDialog); the user agreed at an earlier start.
	 */
	@Before
	public void optedIn() {
		// commit writes synchronously, so the value is stored before any activity or tracker reads
		// it; the key comes from a string resource.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.is_analytics_enabled_key), true).commit();
	}

	/**
	 * The app starts with the library; its rotation leaves the app open, its stop closes the app,
	 * and the next start is no install.
	 */
	@Test
	public void theAppsStartFirstInstallAndCloseAreTracked() {
		ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class).setup();
		// Recreating adds no event: the expected list has nothing between the first AppInstall and
		// AppClose.
		library.recreate();
		library.pause().stop();
		// The second start logs AppStart only, with no AppInstall after it.
		Robolectric.buildActivity(LibraryActivity.class).setup();

		// Properties shared by every event of this test.
		String basics = " {orientation=PORTRAIT, networkStatus=mobile, marketplace=androidStore}";
		assertEquals(Arrays.asList("AppStart" + basics, "AppInstall" + basics, "AppClose" + basics, "AppStart" + basics),
				trackedEvents());
	}

	@Test
	public void aPurchaseAndOverlaysAreTrackedWithTheirProperties() {
		purchaseAndPlayOverlays();

		String basics = "orientation=LANDSCAPE, networkStatus=mobile, marketplace=androidStore, issueId=issue-1";
		String article = "folioName=folio-1, folioSupportedOrientations=landscape, stackId=0, stackTitle=Cover story, ";
		String audio = article + "screenId=2, overlayName=audio-1, overlayType=audio, engagementType=USER_INITIATED, " + basics
				+ ", isAdvertisement=false, layoutType=horizontal}";
		// price=1.99 equals the descriptor's 1990000 micros divided by one million; the purchase
		// event shows PORTRAIT while the content events show LANDSCAPE.
		assertEquals(Arrays.asList(
				"FolioPurchaseStart {folioName=folio-1, purchaseType=single, productId=jsunday.2013.01, price=1.99, "
						+ "orientation=PORTRAIT, networkStatus=mobile, marketplace=androidStore, issueId=issue-1, priceCurrencyCode=USD}",
				"FolioContentView {" + article + "screenId=0, " + basics + ", isAdvertisement=false, layoutType=horizontal}",
				"FolioOverlayStart {" + article + "screenId=1, overlayName=image-1, overlayType=image, engagementType=USER_INITIATED, "
						+ basics + ", isAdvertisement=false, layoutType=horizontal}",
				"FolioOverlayStart {" + audio, "AudioStarted {" + audio, "FolioOverlayStop {" + audio, "AudioStopped {" + audio),
				trackedEvents());
	}

	@Test
	public void nothingIsTrackedWhileTrackingIsDisabled() {
		// Turned off after @Before stored the opt-in, so even the purchase logs nothing.
		fromGraph(TrackerService.class).setTrackerEnabled(false);

		purchaseAndPlayOverlays();

		assertEquals(new ArrayList<String>(), trackedEvents());
	}

	@Test
	public void theOptInAnswerSetsTheStateAndSignalsIt() {
		TrackerService tracker = fromGraph(TrackerService.class);
		final List<Boolean> signalled = new ArrayList<Boolean>();
		// Records each value the signal dispatches, in order.
		Signal.Handler<Boolean> handler = new Signal.Handler<Boolean>() {
			@Override
			public void onDispatch(Boolean enabled) {
				signalled.add(enabled);
			}
		};
		tracker.getTrackerEnabledSignal().add(handler);

		fromGraph(TrackerServiceUtils.class).showEnableUsageTrackerPrompt(activity());
		// The negative button declines the opt-in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs what the click posted before the state and the signal are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(tracker.getTrackerEnabled());
		// Exactly one dispatch, carrying false.
		assertEquals(Arrays.asList(false), signalled);
	}

	/**
	 * A priced folio's purchase, which the store stand-in answers unpaid, then the reader on its
	 * first article and the user starting an image overlay on the article's second screen and
	 * playing an audio overlay on its third, whose player reports the stop at each of its polls.
	 */
	private static void purchaseAndPlayOverlays() {
		FolioDescriptor folioDescriptor = new FolioDescriptor();
		folioDescriptor.id = "folio-1";
		folioDescriptor.issueId = "issue-1";
		folioDescriptor.productId = "jsunday.2013.01";
		folioDescriptor.price = "$1.99";
		folioDescriptor.priceAmountMicros = "1990000";
		folioDescriptor.priceCurrencyCode = "USD";
		folioDescriptor.orientation = SupportedOrientations.LANDSCAPE_ONLY;
		// Landscape screens are 1024 wide, which sets the screen numbers of the overlays below.
		folioDescriptor.targetDimensions = new TargetDimension(1024, 768);
		FolioFactory folioFactory = fromGraph(FolioFactory.class);
		Folio folio = folioFactory.createFolio(folioDescriptor);

		// run() executes the purchase on the test thread instead of on an executor.
		fromGraph(OperationFactory.class).createFolioPurchase(folio, activity()).run();

		ArticleInstallationDescriptor articleDescriptor = new ArticleInstallationDescriptor();
		articleDescriptor.id = "article-1";
		articleDescriptor.index = 0;
		articleDescriptor.title = "Cover story";
		articleDescriptor.landscapePages = 3;
		articleDescriptor.landscapeLayoutPolicy = LayoutType.HORIZONTAL;
		articleDescriptor.isLandscapeSmoothscrolling = false;
		Article article = (Article) folioFactory.createArticle(articleDescriptor, folio);
		// Makes the article the current content, which logs FolioContentView with screenId=0.
		fromGraph(AnalyticsFolioController.class).updateAnalyticsContentInformation(article, false, null);

		ImageOverlay overlay = new ImageOverlay("image-1");
		// Left edge 1100 falls on screen 1 (1024 to 2047), matching screenId=1 in the image event.
		overlay.landscapeBounds = new Rect(1100, 0, 1200, 100);
		new OverlayStartTracker(overlay, article, OverlayType.IMAGE).trackStart(false);

		AudioOverlay audioOverlay = new AudioOverlay("audio-1");
		// Left edge 2100 falls on screen 2 (2048 to 3071), matching screenId=2 in the audio
		// events.
		audioOverlay.landscapeBounds = new Rect(2100, 0, 2200, 100);
		OverlayTracker audioTracker = new OverlayTracker(audioOverlay, article, OverlayType.AUDIO);
		audioTracker.trackStart(false);
		audioTracker.trackStop();
		// The second stop adds nothing: the expected list holds one FolioOverlayStop and one
		// AudioStopped.
		audioTracker.trackStop();
	}

	private static PurchasingActivity activity() {
		// A fresh activity is built and set up on each call.
		return Robolectric.buildActivity(PurchasingActivity.class).setup().get();
	}

	/**
	 * The events written to the log, each as "name {properties}".
	 */
	private static List<String> trackedEvents() {
		List<String> events = new ArrayList<String>();
		// Only the messages are kept; the tag is already fixed by the lookup.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ANALYTICS")) {
			events.add(item.msg);
		}
		return events;
	}
}
