package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.analytics.UrlDestination;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Handles external Android {@link Intent}s that are meant for other activities.
 */
@Singleton
public class ExternalIntentHandler {

	/**
	 * Injects its own fields because it is constructed directly here and also by the adapter's
	 * get().
	 */
	public ExternalIntentHandler() {
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}


	@Inject
	TrackerService _trackerService;


	/**
	 * Tries to open a URI in a new Activity, configured with the appropriate application that supports
	 * the URI, and tracks the URL navigation without regard to whether the URI can actually be
	 * handled successfully (e.g., if no Activity is available that can open the URI). Clients should call
	 * {@link #canHandleUri} before calling this method to ensure that the URI can be successfully
	 * handled.
	 *
	 * @param uri
	 * The URI to open in a new Activity
	 * @param currentFolioId
	 * The current folio identifier associated with this intent
	 * @param currentFolioType
	 * The current folio type, if available
	 *
	 * @return
	 * <code>true</code> if the URI intent was handled successfully, or <code>false</code> if no
	 * Activity can be found to perform the specified URI action
	 */
	public boolean handleUriWithAnalytics(Uri uri, 
											String currentFolioId, 
											OverlayType currentFolioType) {
		if (UriUtils.isHttpUri(uri)) {
			// Tracking is done only while an activity is current, so background calls open the URI
			// untracked.
			if (MainApplication.getCurrentActivity() != null) {
				_trackerService.trackURLClicks(uri.toString(), 
												UrlDestination.IN_DEVICE_BROWSER, 
												currentFolioId, 
												currentFolioType);
			}
		} else {
			DpsLog.d(DpsLogCategory.ANALYTICS, "Not tracking non-HTTP URI of: %s", uri);
		}

		// The URI is opened even when tracking was skipped. The tracked click does not depend on
		// whether opening succeeds.
		return handleUri(uri);
	}


	/**
	 * Tries to open a URI in a new Activity, configured with the appropriate application that supports
	 * the URI. Clients should call {@link #canHandleUri} before calling this method to ensure that the
	 * URI can be successfully handled.
	 *
	 * @param uri
	 * The URI to open in a new Activity
	 *
	 * @return
	 * <code>true</code> if the URI intent was handled successfully, or <code>false</code> if no
	 * Activity can be found to perform the specified URI action
	 */
	public boolean handleUri(Uri uri) {
		boolean status = false;
		String mimeType = UriUtils.getMimeType(uri);

		// Local HTML files are sent to specific browser components rather than to any ACTION_VIEW
		// handler. The MIME check is case-insensitive.
		if (UriUtils.isFileUri(uri) && mimeType != null &&
				mimeType.toLowerCase(Locale.ENGLISH).contains("html")) {

			// Try Chrome first...
			Intent chromeIntent = new Intent(Intent.ACTION_VIEW);
			chromeIntent.setDataAndType(uri, mimeType);
			chromeIntent.setClassName("com.android.chrome", "com.android.chrome.Main");

			// ...then Browser
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setDataAndType(uri, mimeType);
			browserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

			// Short-circuit: the Browser intent is tried only when no activity resolves for the
			// Chrome intent.
			status = handleIntent(chromeIntent) || handleIntent(browserIntent);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The MIME type may be null, in which case the intent carries only the URI.
			intent.setDataAndType(uri, mimeType);

			status = handleIntent(intent);
		}

		if (!status) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
		}

		return status;
	}


	/**
	 * Tests whether the URI can be handled by any of the available activities.
	 *
	 * @param uri
	 * The URI to test
	 *
	 * @return
	 * <code>true</code> if there is at least one activity that can handle the URI, <code>false</code>
	 * if not
	 */
	public boolean canHandleUri(Uri uri) {
		boolean status = false;
		if (uri != null) {
			// Resolution needs the current activity. With none, false is returned even if a
			// handler exists.
			Context context = MainApplication.getCurrentActivity();
			if (context != null) {
				// The query uses the URI alone, with no MIME type, so its result can differ from
				// what handleUri() sends.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				List<ResolveInfo> activities = context.getPackageManager()
						.queryIntentActivities(intent, 0);
				if (activities != null && !activities.isEmpty()) {
					status = true; // URI can be handled
				}
			}
		}

		return status;
	}


	/**
	 * Tries to perform the specified external intent, launching an Activity configured for the intent.
	 *
	 * @param intent
	 * The external intent to launch
	 *
	 * @return
	 * <code>true</code> if the intent was handled successfully, or <code>false</code> if no Activity
	 * can be found to perform the intent
	 */
	public boolean handleIntent(Intent intent) {
		boolean status = false;

		Activity context = MainApplication.getCurrentActivity();
		// Without a current activity nothing is launched and false is returned.
		if (context == null) {
			DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER,
					"No context available for the external intent: "
							+ intent.getDataString());
		} else {
			status = handleIntent(intent, context);
		}

		return status;
	}


	// ********************************************************************************

	private boolean handleIntent(Intent intent, Context context) {
		boolean status = false;

		// Resolving before starting avoids launching an intent that no installed activity accepts.
		List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
		if (activities == null || activities.isEmpty()) {
			DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER,
					"No activities available that can perform intent: "
							+ intent.getDataString());
		} else {
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e);
			}

			// The result reflects resolution, not a confirmed launch; it stays true even if
			// startActivity throws.
			status = true; // At least one activity was resolved for the intent
		}

		return status;
	}

}
