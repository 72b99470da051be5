/*
 * Drives the library activity through Robolectric against the StandInServer's catalog and reads
 * the screen back as text. Each test first gives the device a network and mounted storage, then
 * launches the launcher's MAIN intent and spins the main looper until the LibraryModel's current
 * operation has ended. The screen is then read back as one "title|state|price|button" string per
 * shown CoverView. All screen, menu and started-intent helpers go through _activity, so a test
 * must call start or startActivity before any of them. The server stays up for the whole class and
 * only its request log is cleared, so every CatalogHandlers change a test makes is undone in a
 * finally block.
 */
package air.com.joongang.jsunday.A2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.library.CoverView;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.settings.SettingsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.CatalogHandlers;
import standin.StandInServer;

/**
 * The library screen as the app starts it from the launcher's MAIN intent, on a device tall enough
 * to show every cover of the stand-in server's catalog in two columns.
 */
@Config(qualifiers = "w320dp-h900dp")
public class LibraryActivityTest extends AppTestBase {

	/**
	 * Titles as describe returns them, with any line break in the cover's title already turned
	 * into a space.
	 */
	private static final String ISSUE_2 = "JoongAng Sunday 2013 No. 2";
	private static final String ISSUE_1 = "JoongAng Sunday 2013 No. 1";
	private static final String SAMPLE = "JoongAng Sunday Sample issue";

	/**
	 * Set only by startActivity; menu, select, covers, cover and assertViewed all read it, so each
	 * of them needs a started activity.
	 */
	private Activity _activity;

	@Test
	public void theScreenListsTheServersFoliosWithTitlesStatesAndPrices() throws Exception {
		start(ConnectivityManager.TYPE_WIFI);

		// Three folios in two columns: the second row's empty place shows nothing.
		assertEquals(Arrays.asList(
				ISSUE_2 + "|Not purchased|$2.99|Buy",
				ISSUE_1 + "|Not purchased|$2.99|Buy",
				SAMPLE + "|Not downloaded|Free|Download"), covers());
	}

	/**
	 * On a metered network the first update waits for the user's answer.
	 */
	@Test
	public void onAMeteredNetworkTheFirstUpdateAsksAndUpdatesOnce() throws Exception {
		startActivity(ConnectivityManager.TYPE_MOBILE);
		// Before the user answers, no update has run, so no cover is shown yet.
		assertEquals(new ArrayList<String>(), covers());

		// alertDialog finds the dialog by its title among the showing ones; the positive answer
		// lets the update go ahead.
		alertDialog("Metered connection").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		await("the update", () -> covers().size() == 3);
	}

	/**
	 * The release menu leaves the refresh item out (onCreateOptionsMenu removes it whatever the
	 * build); its selection, as the menu would send it, updates the screen.
	 */
	@Test
	public void theRefreshItemUpdatesTheScreen() throws Exception {
		start(ConnectivityManager.TYPE_WIFI);
		// The item is absent, so select, which asserts visibility, cannot be used; clickMenuItem
		// hands the selection to the activity directly.
		assertNull(menu().findItem(R.id.library_menu_update));

		// With this setting the server leaves folio "2013-02" (ISSUE_2) out, so the refreshed
		// screen drops to two covers; it is reset in finally because the server outlives this
		// test.
		CatalogHandlers.withdraw("2013-02", true);
		try {
			shadowOf(_activity).clickMenuItem(R.id.library_menu_update);
			await("the update", () -> covers().size() == 2);
		} finally {
			CatalogHandlers.withdraw("2013-02", false);
		}

		assertEquals(Arrays.asList(ISSUE_1 + "|Not purchased|$2.99|Buy", SAMPLE + "|Not downloaded|Free|Download"), covers());
	}

	/**
	 * The server sends the folio's parts slowly until the cover has shown a share of it.
	 */
	@Test
	public void aFreeFoliosButtonDownloadsItAndItsCoverShowsTheProgress() throws Exception {
		start(ConnectivityManager.TYPE_WIFI);
		// The progress view is looked up once, before the click, and the same instance is checked
		// before and after the download.
		View progress = cover(SAMPLE).findViewById(R.id.cover_view_progress);

		// Reset with null in finally, so later tests get the parts at full speed even if an
		// assertion fails.
		CatalogHandlers.slowParts("sample");
		try {
			button(SAMPLE).performClick();
			// Straight after the click the state reads 0% and the button already says View.
			assertEquals(SAMPLE + "|Downloading 0%|Free|View", describe(cover(SAMPLE)));
			assertTrue(progress.isShown());
			// The pattern accepts 1 to 99 percent: "Downloading 7%" and "Downloading 42%" match,
			// but "Downloading 0%" and "Downloading 100%" do not.
			await("a share downloaded", () -> text(cover(SAMPLE), R.id.cover_view_state).matches("Downloading [1-9][0-9]?%"));
			assertTrue(progress.isShown());
		} finally {
			CatalogHandlers.slowParts(null);
		}

		// Waits on the folio's own operation, not the library's, since the download belongs to the
		// folio keyed "sample".
		await("the download's end", () -> fromGraph(LibraryModel.class).getFolios().get("sample").getCurrentStateChangingOperation() == null);
		assertEquals(SAMPLE + "|Ready to read|Free|View", describe(cover(SAMPLE)));
		assertFalse(progress.isShown());
	}

	@Test
	public void aPricedFoliosButtonStartsAPurchaseThatTheStoreAnswersUnpaid() throws Exception {
		start(ConnectivityManager.TYPE_WIFI);

		button(ISSUE_1).performClick();
		// "2013-01" is the model's key for ISSUE_1's folio.
		await("the purchase's end", () -> fromGraph(LibraryModel.class).getFolios().get("2013-01").getCurrentStateChangingOperation() == null);

		assertEquals(ISSUE_1 + "|Purchase not completed|$2.99|Buy", describe(cover(ISSUE_1)));
	}

	@Test
	public void signInFromTheMenuWithTheDialogAndSignOut() throws Exception {
		start(ConnectivityManager.TYPE_WIFI);
		LibraryModel libraryModel = fromGraph(LibraryModel.class);

		select(R.id.library_menu_sign_in);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicking with both fields empty keeps the dialog open and shows the error below.
		dialog.findViewById(R.id.sign_in_button).performClick();
		assertEquals("Please enter your email address.", ((TextView) dialog.findViewById(R.id.errorMessage)).getText().toString());

		((EditText) dialog.findViewById(R.id.auth_id_et)).setText("reader@example.com");
		((EditText) dialog.findViewById(R.id.password_et)).setText("secret");
		dialog.findViewById(R.id.sign_in_button).performClick();
		// All four must hold together: the dialog has closed, the model is signed in, the update
		// the sign-in starts has finished, and the second cover now shows Owned.
		await("the sign-in and the update after it", () -> !dialog.isShowing() && libraryModel.isSignedIn()
				&& libraryModel.getCurrentStateChangingOperation() == null && covers().get(1).contains("Owned"));
		assertEquals("Sign out", menu().findItem(R.id.library_menu_sign_in).getTitle().toString());
		assertEquals(Arrays.asList(
				ISSUE_2 + "|Not downloaded|Owned|Download",
				ISSUE_1 + "|Not downloaded|Owned|Download",
				SAMPLE + "|Not downloaded|Free|Download"), covers());

		// The same item now signs out, as its title "Sign out" shows.
		select(R.id.library_menu_sign_in);
		await("the sign-out", () -> !libraryModel.isSignedIn() && libraryModel.getCurrentStateChangingOperation() == null
				&& covers().get(1).contains("$2.99"));
		assertEquals("Sign in", menu().findItem(R.id.library_menu_sign_in).getTitle().toString());
		assertEquals(ISSUE_1 + "|Not purchased|$2.99|Buy", covers().get(1));
	}

	/**
	 * The app asks for opt-in, so the screen offers the choice, unticked until the user makes it.
	 */
	@Test
	public void theSettingsScreenOpensAndChangesTheAnalyticsOptIn() throws Exception {
		start(ConnectivityManager.TYPE_WIFI);
		TrackerService tracker = fromGraph(TrackerService.class);

		select(R.id.library_menu_pdf_post_processing);
		// Robolectric only records the started intent, so the test builds SettingsActivity itself
		// from that intent.
		Intent intent = shadowOf(_activity).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		assertEquals("Share usage data", text(list.getChildAt(0), android.R.id.title));
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(android.R.id.checkbox)).isChecked());
		assertFalse(tracker.getTrackerEnabled());

		// The click toggles the preference; idling the looper lets the checkbox show the new state
		// before it is checked.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		ShadowLooper.idleMainLooper();
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(android.R.id.checkbox)).isChecked());
		assertTrue(tracker.getTrackerEnabled());

		// No idle here: only the tracker's state is checked, not the checkbox.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertFalse(tracker.getTrackerEnabled());
	}

	@Test
	public void thePrivacyPolicyItemOpensThePageInTheBrowser() throws Exception {
		start(ConnectivityManager.TYPE_WIFI);
		// The browser is registered before the selection, so the app's view intent resolves when
		// the item is chosen.
		String url = browserFor("/web/privacy.html");

		select(R.id.library_menu_privacypolicy);

		assertViewed(url);
	}

	@Test
	public void theSignInDialogsLinksOpenTheirPagesInTheBrowser() throws Exception {
		start(ConnectivityManager.TYPE_WIFI);
		select(R.id.library_menu_sign_in);
		Dialog dialog = ShadowDialog.getLatestDialog();

		String forgotPassword = browserFor("/web/forgot-password.html");
		// performClick returns true only when the link has a click listener.
		assertTrue(dialog.findViewById(R.id.forgot_password_link).performClick());
		assertViewed(forgotPassword);
		String createAccount = browserFor("/web/create-account.html");
		assertTrue(dialog.findViewById(R.id.create_account_link).performClick());
		assertViewed(createAccount);
	}

	/**
	 * Gives the device a browser for the stand-in server's page, as the app asks for it; its URL.
	 */
	private static String browserFor(String path) {
		// The URL is built from the server's origin, so it equals the one the app's view intent
		// carries.
		Uri page = Uri.parse(StandInServer.origin() + path);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// Only an ACTION_VIEW intent with exactly this URI and the type "text/html" resolves to
		// the browser.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW).setDataAndType(page, "text/html"), browser);
		return page.toString();
	}

	private void assertViewed(String url) {
		// Idling first runs any start the app posted instead of making directly.
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity consumes the intent, so two calls in a row check two successive
		// starts.
		Intent opened = shadowOf(_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url, opened.getDataString());
	}

	/**
	 * The device's part: the network and mounted storage; then the launcher's MAIN intent starts the
	 * app, and the library update it starts runs to its end.
	 */
	private void start(int networkType) throws Exception {
		startActivity(networkType);
		awaitLibraryUpdate();
	}

	private void startActivity(int networkType) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A connected network of the given type: TYPE_WIFI lets the update run at once, while
		// TYPE_MOBILE makes the app ask first.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(app.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Also asserts that the launcher intent resolves to LibraryActivity itself.
		assertEquals(LibraryActivity.class.getName(), launcher.getComponent().getClassName());
		_activity = Robolectric.buildActivity(LibraryActivity.class, launcher).setup().get();
		// Runs what onCreate and onResume posted before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	private void awaitLibraryUpdate() throws Exception {
		LibraryModel libraryModel = fromGraph(LibraryModel.class);
		// A non-null server date means the server has answered an update; no current operation
		// means that update has ended.
		await("the library update", () -> libraryModel.getServerLastModifiedDate() != null && libraryModel.getCurrentStateChangingOperation() == null);
	}

	/**
	 * Runs the main looper until the condition holds, and once more for what was posted on the way.
	 */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of a 50 ms sleep, about 15 seconds plus looper time, before the final
		// check fails with the message given.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(what, done.getAsBoolean());
	}

	private static AlertDialog alertDialog(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null title into "null", so equals never fails on a dialog
			// without a title.
			if (dialog.isShowing() && dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("No dialog " + title);
	}

	private Menu menu() {
		return shadowOf(_activity).getOptionsMenu();
	}

	/**
	 * Selects the options menu's item as the window does.
	 */
	private void select(int itemId) {
		MenuItem item = menu().findItem(itemId);
		// Unlike clickMenuItem, the item must be visible in the built menu.
		assertTrue(item.isVisible());
		// Passes the options panel feature, as the window does when the user picks an item.
		_activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The visible covers, each as "title|state|price|button".
	 */
	private List<String> covers() {
		List<String> covers = new ArrayList<String>();
		// The tree is walked again on each call, so covers added or removed since the last call
		// count.
		for (CoverView cover : coverViews(_activity.getWindow().getDecorView(), new ArrayList<CoverView>())) {
			// isShown leaves out covers hidden themselves or inside a hidden parent, such as the
			// empty place in the second row.
			if (cover.isShown()) {
				covers.add(describe(cover));
			}
		}
		return covers;
	}

	private static List<CoverView> coverViews(View view, List<CoverView> found) {
		// Stops at a CoverView and does not search inside it.
		if (view instanceof CoverView) {
			found.add((CoverView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				coverViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private static String describe(View cover) {
		// A cover titled "A\nB" with state Not purchased, price $2.99 and button Buy gives "A
		// B|Not purchased|$2.99|Buy".
		return text(cover, R.id.cover_view_title).replace('\n', ' ') + "|" + text(cover, R.id.cover_view_state) + "|"
				+ text(cover, R.id.cover_view_price) + "|" + text(cover, R.id.cover_view_button);
	}

	private static String text(View parent, int id) {
		// The view with the id must exist under parent and be a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private CoverView cover(String title) {
		for (CoverView cover : coverViews(_activity.getWindow().getDecorView(), new ArrayList<CoverView>())) {
			// Returns the first shown cover whose title matches; hidden covers with the same title
			// are skipped.
			if (cover.isShown() && text(cover, R.id.cover_view_title).replace('\n', ' ').equals(title)) {
				return cover;
			}
		}
		throw new AssertionError("No cover " + title);
	}

	private View button(String title) {
		return cover(title).findViewById(R.id.cover_view_button);
	}
}
