/*
 * Turns reading, overlay, video, URL, purchase and download actions into TrackEvent objects and
 * passes each one through dispatch, which checks the enabled preference again for every event.
 * Folio events read shared mutable state that is set in layers: setFolio, then
 * setArticleInformation, then trackFolioContentView. Each call resets the layers below it, so they
 * must come in that order. Overlay starts are dispatched at once and also handed to the monitor
 * for their overlay type; stops go only to that monitor, which reports back through
 * _monitorHandler into dispatch. Activity lifecycle callbacks feed start and stop events to the
 * app start/close monitor and record whether the last paused activity is being recreated.
 */
package air.com.joongang.jsunday.A2013.analytics;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.analytics.overlays.monitors.AudioOverlayMonitor;
import air.com.joongang.jsunday.A2013.analytics.overlays.monitors.OverlayStopMonitor;
import air.com.joongang.jsunday.A2013.analytics.overlays.monitors.VideoOverlayMonitor;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.NetworkType;
import air.com.joongang.jsunday.A2013.utils.PreferencesService;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;

import com.google.common.base.Strings;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the analytics events of the app and hands each on while tracking is enabled. There is no
 * analytics service behind it: an event handed on is written to the log (category ANALYTICS) with
 * its name and the properties that are set.
 * 
 * Events inside a folio carry the folio and article context last given by setFolio and
 * setArticleInformation. Activity starts and stops go to the AnalyticsAppStartCloseMonitor, which
 * makes the app's start, install and close events; overlay starts and stops go through the overlay
 * monitors, which make each overlay's stop event from its start (and the audio events).
 */
@Singleton
public class TrackerService {

	private final PreferencesService _preferencesService;
	private final SettingsService _settingsService;
	/**
	 * Created in the constructor before the preference listener is registered, so a preference
	 * change can never reach a null signal.
	 */
	private final SignalFactory.SignalImpl<Boolean> _trackerEnabledSignal;
	private final ConnectivityManager _connectivityManager;
	/**
	 * Receives _monitorHandler in the constructor and, from then on, an event for every activity
	 * start and stop.
	 */
	private final AnalyticsAppStartCloseMonitor _appStartCloseMonitor;

	/**
	 * Hands on the events the monitors make.
	 */
	private final Signal.Handler<TrackEvent> _monitorHandler = new Signal.Handler<TrackEvent>() {
		@Override
		public void onDispatch(TrackEvent event) {
			// Events made by the monitors go through the same enabled check and logging as events
			// built directly here.
			dispatch(event);
		}
	};

	/**
	 * Java runs field initialisers in declaration order, so _monitorHandler above must stay
	 * declared before these three monitors or they would be built with a null handler. Audio
	 * overlays go to the audio monitor, video overlays to the video monitor, and every other type
	 * to the plain stop monitor (see getOverlayMonitor).
	 */
	private final OverlayStopMonitor _overlayStopMonitor = new OverlayStopMonitor(_monitorHandler);
	private final AudioOverlayMonitor _audioOverlayMonitor = new AudioOverlayMonitor(_monitorHandler);
	private final VideoOverlayMonitor _videoOverlayMonitor = new VideoOverlayMonitor(_monitorHandler);

	/**
	 * Dispatches the state whenever its preference changes, here or on the settings screen. Held
	 * here because SharedPreferences keeps its listeners only weakly.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener _preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// The key string is looked up from resources on each change; changes to any other
			// preference are ignored.
			if (MainApplication.getAppContext().getString(R.string.is_analytics_enabled_key).equals(key)) {
				// Sends getTrackerEnabled(), which is the effective state including the opt-in
				// default, not the raw stored value.
				_trackerEnabledSignal.dispatch(getTrackerEnabled());
			}
		}
	};

	/**
	 * Set on every activity pause and never reset, so it holds the value of the most recently
	 * paused activity, whichever activity that was.
	 */
	private boolean _pausedActivityIsChangingConfigurations = false;

	// the current folio
	private String _folioId = null;
	/**
	 * Copied into every folio event by createFolioEvent. All of these stay null until setFolio is
	 * called, so folio events made before then carry no folio values.
	 */
	private String _issueId = null;
	private PurchaseType _purchaseType = null;
	private String _subscriberId = null;
	private String _subscriberType = null;
	private SupportedOrientations _folioSupportedOrientations = null;

	// the current article and screen; -1 while there is none
	private int _stackIndex = -1;
	/**
	 * These describe only the article at _stackIndex; createFolioEvent adds them only when an
	 * event's stack index equals _stackIndex.
	 */
	private String _stackTitle = null;
	private boolean _isAdvertisement = false;
	private LayoutType _layoutType = null;
	/**
	 * Set by trackFolioContentView and reset to -1 by setArticleInformation; events built while it
	 * is -1 have no screenId.
	 */
	private int _screenIndex = -1;

	@Inject
	public TrackerService(PreferencesService preferencesService, SettingsService settingsService,
			SignalFactory signalFactory, Application application, ConnectivityManager connectivityManager,
			AnalyticsAppStartCloseMonitor appStartCloseMonitor) {
		_preferencesService = preferencesService;
		_settingsService = settingsService;
		_trackerEnabledSignal = signalFactory.createSignal();
		_connectivityManager = connectivityManager;
		_appStartCloseMonitor = appStartCloseMonitor;
		_preferencesService.registerOnChangedListener(_preferenceChangeListener);
		// Given before the lifecycle callbacks are registered, so the monitor already has its
		// handler when it sees the first activity start.
		_appStartCloseMonitor.initWithHandler(_monitorHandler);
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// Each start and stop builds a fresh event carrying the orientation, network and
				// marketplace of that moment; the monitor works out app-level events from the
				// sequence it receives.
				_appStartCloseMonitor.monitorActivityStarted(createActivityEvent(activity));
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			/**
			 * An activity is paused before it is destroyed, so this tells whether the activity
			 * being destroyed will be recreated.
			 */
			@Override
			public void onActivityPaused(Activity activity) {
				// Pausing comes before stopping and destroying, so code running during this
				// activity's teardown reads this activity's value.
				_pausedActivityIsChangingConfigurations = activity.isChangingConfigurations();
			}

			@Override
			public void onActivityStopped(Activity activity) {
				_appStartCloseMonitor.monitorActivityStopped(createActivityEvent(activity));
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * The user's choice, from the opt-in prompt or the settings screen. Until there is one,
	 * tracking is on, unless the app asks for opt-in (Analytics/ShowOptInDialog).
	 */
	public boolean getTrackerEnabled() {
		// A stored choice always wins. Example: with nothing stored and ShowOptInDialog true, the
		// result is false; with nothing stored and the setting absent or false, the result is
		// true.
		Boolean enabled = _preferencesService.getBoolean(R.string.is_analytics_enabled_key);
		if (enabled != null) {
			return enabled;
		}
		Boolean optIn = _settingsService.getBoolean("Analytics/ShowOptInDialog");
		return optIn == null || !optIn;
	}

	/**
	 * Stores the user's choice; the signal follows if it changed.
	 */
	public void setTrackerEnabled(boolean enabled) {
		_preferencesService.setBoolean(R.string.is_analytics_enabled_key, enabled);
	}

	/**
	 * Dispatches the new state each time the user's choice changes.
	 */
	public Signal<Boolean> getTrackerEnabledSignal() {
		return _trackerEnabledSignal;
	}

	/**
	 * True while the last activity paused, such as the folio view being destroyed, is going to be
	 * recreated for a configuration change.
	 */
	public boolean isFolioActivityRecreatedDueToChangingConfiguration() {
		return _pausedActivityIsChangingConfigurations;
	}

	/**
	 * Sets the folio being read; it has no current article until setArticleInformation.
	 */
	public void setFolio(String folioId, String issueId, PurchaseType purchaseType, String subscriberId,
			String subscriberType, SupportedOrientations supportedOrientations) {
		_folioId = folioId;
		_issueId = issueId;
		_purchaseType = purchaseType;
		_subscriberId = subscriberId;
		_subscriberType = subscriberType;
		_folioSupportedOrientations = supportedOrientations;
		// Clearing the article also resets the screen to -1, so events after a folio change carry
		// neither the old article nor its screen.
		setArticleInformation(null, false, -1, null);
	}

	/**
	 * Sets the article in focus; it has no current screen until trackFolioContentView.
	 */
	public void setArticleInformation(String title, boolean isAdvertisement, int index, LayoutType layoutType) {
		_stackTitle = title;
		_isAdvertisement = isAdvertisement;
		_stackIndex = index;
		_layoutType = layoutType;
		// A new article never inherits the previous article's screen.
		_screenIndex = -1;
	}

	/**
	 * A screen of the current article came into view; it becomes the current screen.
	 */
	public void trackFolioContentView(int screenIndex) {
		// Stored before the event is built, so later end-of-article, overlay-at-current-position,
		// stop and URL events carry the same screen.
		_screenIndex = screenIndex;
		dispatch(createFolioEvent(TrackEventType.FOLIO_CONTENT_VIEW, _stackIndex, _screenIndex));
	}

	public void trackFolioEndOfArticleReached() {
		// Uses the current article and screen. Before any screen has been viewed the event has
		// only a stackId, and with no article it has neither.
		dispatch(createFolioEvent(TrackEventType.FOLIO_END_OF_ARTICLE, _stackIndex, _screenIndex));
	}

	public void trackFolioOverlayView(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex) {
		// Uses the article and screen passed in rather than the current ones. The article's title,
		// advertisement flag and layout are added only if stackIndex is the current article.
		dispatch(createOverlayEvent(TrackEventType.FOLIO_OVERLAY_VIEW, overlayName, overlayType, stackIndex, screenIndex));
	}

	/**
	 * A start caused by an inner overlay names that overlay as the triggering one; otherwise the
	 * triggering name and type are null.
	 */
	public void trackFolioOverlayStarted(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex,
			EngagementType engagementType, String triggeringOverlayName, OverlayType triggeringOverlayType) {
		TrackEvent event = createOverlayEvent(TrackEventType.FOLIO_OVERLAY_START, overlayName, overlayType, stackIndex, screenIndex);
		event.engagementType = engagementType;
		// putProperty drops null triggering values, so a start not caused by another overlay has
		// no triggering properties at all.
		putProperty(event, "triggeringOverlayName", triggeringOverlayName);
		putProperty(event, "triggeringOverlayType", triggeringOverlayType);
		// Dispatched before the monitor sees it; any events the monitor makes later are dispatched
		// separately through _monitorHandler.
		dispatch(event);
		// The overlay type picks the monitor, so a stop must be reported with the same type as its
		// start to reach the same monitor.
		getOverlayMonitor(overlayType).monitorOverlayStarted(event);
	}

	/**
	 * An overlay started on the current article and screen.
	 */
	public void trackFolioOverlayStartedAtCurrentPosition(String overlayName, OverlayType overlayType) {
		// Same as trackFolioOverlayStarted, but with no engagement type or triggering overlay, and
		// at the stored article and screen.
		TrackEvent event = createOverlayEvent(TrackEventType.FOLIO_OVERLAY_START, overlayName, overlayType, _stackIndex, _screenIndex);
		dispatch(event);
		getOverlayMonitor(overlayType).monitorOverlayStarted(event);
	}

	/**
	 * Only the first stop after an overlay's start is sent, as that start's event: with its
	 * article, screen and engagement.
	 */
	public void trackFolioOverlayStopped(String overlayName, OverlayType overlayType) {
		// Nothing is dispatched here. The stop event is built with the current article and screen
		// and handed to the monitor, which alone decides whether anything is sent.
		getOverlayMonitor(overlayType).monitorOverlayStopped(createOverlayEvent(TrackEventType.FOLIO_OVERLAY_STOP, overlayName, overlayType, _stackIndex, _screenIndex));
	}

	/**
	 * The video events take the engagement of the video overlay's start.
	 */
	public void trackFolioVideoOverlayStarted(String overlayName, int stackIndex, int screenIndex, int positionMs, int lengthMs) {
		TrackEvent event = createOverlayEvent(TrackEventType.VIDEO_STARTED, overlayName, OverlayType.VIDEO, stackIndex, screenIndex);
		// Positions and lengths are milliseconds, stored as decimal strings; for example 1500
		// becomes "1500", and 0 is kept because "0" is not empty.
		putProperty(event, "position", positionMs);
		putProperty(event, "length", lengthMs);
		// What is dispatched is the event that updateEventFromStart returns.
		dispatch(_videoOverlayMonitor.updateEventFromStart(event));
	}

	public void trackFolioVideoOverlayPaused(String overlayName, int stackIndex, int screenIndex, int positionMs) {
		trackVideo(TrackEventType.VIDEO_PAUSED, overlayName, stackIndex, screenIndex, positionMs);
	}

	public void trackFolioVideoOverlayResumed(String overlayName, int stackIndex, int screenIndex, int positionMs) {
		trackVideo(TrackEventType.VIDEO_RESUMED, overlayName, stackIndex, screenIndex, positionMs);
	}

	/**
	 * The video's stop also stops its overlay.
	 */
	public void trackFolioVideoOverlayStopped(String overlayName, int stackIndex, int screenIndex, int positionMs) {
		// trackVideo dispatches the VIDEO_STOPPED event itself, then returns the event it built
		// (not the result of updateEventFromStart); that event is then given to the video monitor
		// as the overlay's stop.
		_videoOverlayMonitor.monitorOverlayStopped(trackVideo(TrackEventType.VIDEO_STOPPED, overlayName, stackIndex, screenIndex, positionMs));
	}

	/**
	 * A URL opened from an overlay of the current folio, or from the app itself (OverlayType
	 * APPLICATION, no folio context).
	 */
	public void trackURLClicks(String url, UrlDestination destination, String overlayName, OverlayType overlayType) {
		// Application URLs get only the basic properties; folio URLs also carry the current folio,
		// article and screen.
		TrackEvent event = overlayType == OverlayType.APPLICATION
				? createEvent(TrackEventType.URL_CLICK)
				: createFolioEvent(TrackEventType.URL_CLICK, _stackIndex, _screenIndex);
		event.overlayName = overlayName;
		event.overlayType = overlayType;
		putProperty(event, "url", url);
		putProperty(event, "destination", destination);
		dispatch(event);
	}

	/**
	 * A purchase started or completed; price is the store's formatted price, priceAmountMicros
	 * and priceCurrencyCode its amount and currency where the store gives them.
	 */
	public void trackFolioPurchase(TrackEventType eventType, PurchaseType purchaseType, String productId, String folioId,
			String issueId, String price, String priceAmountMicros, String priceCurrencyCode) {
		// The folio and issue are the ones passed in, not the current folio, so a purchase made
		// outside a reading session is tracked the same way.
		dispatch(createPurchaseEvent(eventType, purchaseType, productId, folioId, issueId, price, priceAmountMicros, priceCurrencyCode));
	}

	/**
	 * A purchase reported by a page's script, with the script's stack, screen and custom
	 * variables. Empty strings count as not set.
	 */
	public void trackFolioPurchaseExtra(TrackEventType eventType, PurchaseType purchaseType, String productId, String folioId,
			String issueId, String price, String priceAmountMicros, String priceCurrencyCode, String screenId,
			String stackId, String stackTitle, String customVariable1, String customVariable2, String customVariable3,
			String customVariable4, String customVariable5, String customVariable6, String customVariable7,
			String customVariable8, String customVariable9, String customVariable10) {
		TrackEvent event = createPurchaseEvent(eventType, purchaseType, productId, folioId, issueId, price, priceAmountMicros, priceCurrencyCode);
		// The script's stack and screen ids are taken as strings as given, unlike the integer
		// indexes that folio events turn into strings.
		setScriptProperties(event, screenId, stackId, stackTitle, customVariable1, customVariable2, customVariable3,
				customVariable4, customVariable5, customVariable6, customVariable7, customVariable8, customVariable9,
				customVariable10);
		dispatch(event);
	}

	/**
	 * One of the custom events a page's script reports. Empty strings count as not set.
	 */
	public void trackCustom(TrackEventType eventType, String productId, String issueId, String price, String screenId,
			String stackId, String stackTitle, String customVariable1, String customVariable2, String customVariable3,
			String customVariable4, String customVariable5, String customVariable6, String customVariable7,
			String customVariable8, String customVariable9, String customVariable10) {
		TrackEvent event = createEvent(eventType);
		// An empty product id or price becomes null and is left out by dispatch; putProperty drops
		// an empty issueId.
		event.productId = Strings.emptyToNull(productId);
		putProperty(event, "issueId", issueId);
		event.price = Strings.emptyToNull(price);
		setScriptProperties(event, screenId, stackId, stackTitle, customVariable1, customVariable2, customVariable3,
				customVariable4, customVariable5, customVariable6, customVariable7, customVariable8, customVariable9,
				customVariable10);
		dispatch(event);
	}

	public void trackFolioDownloadStarted(String folioId, String issueId, PurchaseType purchaseType, String subscriberId,
			String subscriberType) {
		// Download start and complete take their values from the caller; pause, errors and cancel
		// read them from the Folio.
		dispatch(createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_START, folioId, issueId, purchaseType, subscriberId, subscriberType));
	}

	public void trackFolioDownloadResume(String folioId) {
		TrackEvent event = createEvent(TrackEventType.FOLIO_DOWNLOAD_RESUME);
		// Only the folio id is known here, so resume events have no issue, purchase type or
		// subscriber values.
		event.folioName = folioId;
		dispatch(event);
	}

	public void trackFolioDownloadPause(Folio folio, AnalyticsFolioDownloadPathingState reason) {
		TrackEvent event = createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_PAUSE, folio);
		// The reason is stored by its toString() form; a null reason is left out.
		putProperty(event, "reason", reason);
		dispatch(event);
	}

	public void trackFolioDownloadRecoverableError(Folio folio, AnalyticsFolioDownloadErrorType errorType) {
		TrackEvent event = createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_RECOVERABLE_ERROR, folio);
		putProperty(event, "errorType", errorType);
		dispatch(event);
	}

	public void trackFolioDownloadFailed(Folio folio, AnalyticsFolioDownloadErrorType errorType) {
		TrackEvent event = createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_FAIL, folio);
		putProperty(event, "errorType", errorType);
		dispatch(event);
	}

	public void trackFolioDownloadCancelled(Folio folio) {
		dispatch(createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_CANCEL, folio));
	}

	public void trackFolioDownloadCompleted(String folioId, String issueId, PurchaseType purchaseType, String subscriberId,
			String subscriberType) {
		dispatch(createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_COMPLETE, folioId, issueId, purchaseType, subscriberId, subscriberType));
	}

	/**
	 * Shared by the paused, resumed and stopped video events: adds the position in ms as a
	 * property, then dispatches the event updateEventFromStart returns. The built event is
	 * returned for trackFolioVideoOverlayStopped.
	 */
	private TrackEvent trackVideo(TrackEventType eventType, String overlayName, int stackIndex, int screenIndex, int positionMs) {
		TrackEvent event = createOverlayEvent(eventType, overlayName, OverlayType.VIDEO, stackIndex, screenIndex);
		putProperty(event, "position", positionMs);
		dispatch(_videoOverlayMonitor.updateEventFromStart(event));
		return event;
	}

	private OverlayStopMonitor getOverlayMonitor(OverlayType overlayType) {
		// AUDIO and VIDEO have their own monitors; every other type, including null, goes to the
		// plain stop monitor.
		return overlayType == OverlayType.AUDIO ? _audioOverlayMonitor
				: overlayType == OverlayType.VIDEO ? _videoOverlayMonitor : _overlayStopMonitor;
	}

	/**
	 * An event, of no type yet, with the basic properties of the moment: the device's orientation,
	 * the network and the app's marketplace.
	 */
	private TrackEvent createEvent() {
		// Orientation, network and marketplace are read when the event is built, not when it is
		// dispatched.
		TrackEvent event = new TrackEvent();
		event.orientation = getOrientation();
		event.networkStatus = NetworkType.getNetworkType(_connectivityManager.getActiveNetworkInfo());
		event.marketplace = AnalyticsMarketPlace.getAnalyticsMarketplace(_settingsService.getMarketplace());
		return event;
	}

	private TrackEvent createEvent(TrackEventType eventType) {
		TrackEvent event = createEvent();
		// Activity events skip this method and carry no type; every other event starts with
		// exactly one.
		event.eventTypes.add(eventType);
		return event;
	}

	/**
	 * The start or stop of an activity, for the AnalyticsAppStartCloseMonitor.
	 */
	private TrackEvent createActivityEvent(Activity activity) {
		TrackEvent event = createEvent();
		// Keeps a reference to the Activity itself. isChangingConfigurations is read at the moment
		// of the start or stop.
		event.activity = activity;
		event.activityClassName = activity.getClass().getName();
		event.isChangingConfigurations = activity.isChangingConfigurations();
		return event;
	}

	/**
	 * Rotations of 180 and 270 degrees from the device's natural orientation turn it upside down.
	 */
	private static AnalyticsOrientation getOrientation() {
		Context context = MainApplication.getAppContext();
		// Landscape comes from the resources' configuration and flipping from the display
		// rotation. Example: landscape at ROTATION_180 gives LANDSCAPE_FLIPPED; portrait at
		// ROTATION_0 gives PORTRAIT.
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		boolean isFlipped = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
		return isLandscape ? (isFlipped ? AnalyticsOrientation.LANDSCAPE_FLIPPED : AnalyticsOrientation.LANDSCAPE)
				: (isFlipped ? AnalyticsOrientation.PORTRAIT_FLIPPED : AnalyticsOrientation.PORTRAIT);
	}

	/**
	 * An event of the current folio at the given article and screen (-1 for none), its orientation
	 * relative to the folio's. The article's title, kind and layout go only with the current article.
	 */
	private TrackEvent createFolioEvent(TrackEventType eventType, int stackIndex, int screenIndex) {
		TrackEvent event = createEvent(eventType);
		event.folioName = _folioId;
		event.folioSupportedOrientations = _folioSupportedOrientations;
		// Replaces the device orientation from createEvent with one adjusted for the folio's
		// supported orientations, so it must run after createEvent and uses the field set just
		// above.
		event.orientation = AnalyticsEventHelper.getOrientationForFolio(_folioSupportedOrientations, event.orientation);
		event.purchaseType = _purchaseType;
		// putProperty leaves out null folio values, so folio events made before setFolio carry
		// none of these.
		putProperty(event, "issueId", _issueId);
		putProperty(event, "subscriberId", _subscriberId);
		putProperty(event, "subscriberType", _subscriberType);
		// Indexes are logged as decimal strings. Example: with current article 3, an event for
		// stack 3, screen 0 gets stackId "3", screenId "0", the title, isAdvertisement and
		// layoutType; an event for stack 4 gets only stackId "4" and screenId "0".
		if (stackIndex >= 0) {
			event.stackId = String.valueOf(stackIndex);
			if (stackIndex == _stackIndex) {
				event.stackTitle = _stackTitle;
				// A false flag is still stored as "false", because putProperty drops only null or
				// empty strings.
				putProperty(event, "isAdvertisement", _isAdvertisement);
				putProperty(event, "layoutType", _layoutType);
			}
		}
		if (screenIndex >= 0) {
			event.screenId = String.valueOf(screenIndex);
		}
		return event;
	}

	private TrackEvent createOverlayEvent(TrackEventType eventType, String overlayName, OverlayType overlayType,
			int stackIndex, int screenIndex) {
		TrackEvent event = createFolioEvent(eventType, stackIndex, screenIndex);
		// The overlay name and type go into TrackEvent fields, not into the properties map.
		event.overlayName = overlayName;
		event.overlayType = overlayType;
		return event;
	}

	/**
	 * A completed purchase is of one unit. The price is the unit price as a decimal, from the
	 * amount in micros where the store gives it; else it and the currency are read from the
	 * formatted price.
	 */
	private TrackEvent createPurchaseEvent(TrackEventType eventType, PurchaseType purchaseType, String productId,
			String folioId, String issueId, String price, String priceAmountMicros, String priceCurrencyCode) {
		TrackEvent event = createEvent(eventType);
		event.purchaseType = purchaseType;
		// Empty product and folio ids become null, so dispatch leaves them out.
		event.productId = Strings.emptyToNull(productId);
		event.folioName = Strings.emptyToNull(folioId);
		putProperty(event, "issueId", issueId);
		String formattedPrice = Strings.emptyToNull(price);
		// Micros win whenever they are given. Otherwise the price is read from the formatted
		// price, which may be null after emptyToNull.
		event.price = Strings.isNullOrEmpty(priceAmountMicros) ? AnalyticsEventHelper.getPriceFromFormattedPrice(formattedPrice)
				: AnalyticsEventHelper.getPriceFromPriceAmountMicros(priceAmountMicros);
		// An empty currency code with a formatted price takes the code read from that price.
		// Otherwise the given code is used, and putProperty drops it if it is null or empty.
		putProperty(event, "priceCurrencyCode", Strings.isNullOrEmpty(priceCurrencyCode) && formattedPrice != null
				? AnalyticsEventHelper.getCurrencyCodeFromFormattedPrice(formattedPrice) : priceCurrencyCode);
		if (eventType == TrackEventType.FOLIO_PURCHASE_COMPLETE) {
			// units stays 0 for other event types, and dispatch treats 0 as unset.
			event.units = 1;
		}
		return event;
	}

	private TrackEvent createDownloadEvent(TrackEventType eventType, String folioId, String issueId,
			PurchaseType purchaseType, String subscriberId, String subscriberType) {
		// Unlike createFolioEvent, this adds no article, screen or folio orientations, even while
		// a folio is open.
		TrackEvent event = createEvent(eventType);
		event.folioName = folioId;
		event.purchaseType = purchaseType;
		putProperty(event, "issueId", issueId);
		putProperty(event, "subscriberId", subscriberId);
		putProperty(event, "subscriberType", subscriberType);
		return event;
	}

	/**
	 * The folio's purchase type is the one its download was started under.
	 */
	private TrackEvent createDownloadEvent(TrackEventType eventType, Folio folio) {
		// getPurchaseType maps the folio's download entitlement type.
		return createDownloadEvent(eventType, folio.getId(), folio.getIssueId(),
				PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()), folio.getSubscriberId(),
				folio.getSubscriberType());
	}

	private static void setScriptProperties(TrackEvent event, String screenId, String stackId, String stackTitle,
			String... customVariables) {
		// Empty script ids and titles become null, so dispatch leaves them out.
		event.screenId = Strings.emptyToNull(screenId);
		event.stackId = Strings.emptyToNull(stackId);
		event.stackTitle = Strings.emptyToNull(stackTitle);
		for (int i = 0; i < customVariables.length; i++) {
			// Custom variables are named by position starting at 1, so the tenth is
			// customVariable10; putProperty drops empty ones.
			putProperty(event, "customVariable" + (i + 1), customVariables[i]);
		}
	}

	/**
	 * Null and empty values are left out.
	 */
	private static void putProperty(TrackEvent event, String name, Object value) {
		// Values are stored by toString(), so numbers, booleans and enums become strings; a later
		// put with the same name replaces the earlier value.
		if (value != null && value.toString().length() > 0) {
			event.properties.put(name, value.toString());
		}
	}

	/**
	 * Hands the event on, if tracking is enabled: writes its name and the properties that are set
	 * to the log.
	 */
	private void dispatch(TrackEvent event) {
		// Checked for each event, so turning tracking off takes effect at the next event,
		// including events the monitors send later for overlays started while tracking was on.
		if (!getTrackerEnabled()) {
			return;
		}
		// LinkedHashMap keeps this insertion order in the log line.
		Map<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("folioName", event.folioName);
		properties.put("folioSupportedOrientations", event.folioSupportedOrientations);
		properties.put("stackId", event.stackId);
		properties.put("stackTitle", event.stackTitle);
		properties.put("screenId", event.screenId);
		properties.put("overlayName", event.overlayName);
		properties.put("overlayType", event.overlayType);
		properties.put("engagementType", event.engagementType);
		properties.put("purchaseType", event.purchaseType);
		properties.put("productId", event.productId);
		// A units value of 0 counts as unset.
		properties.put("units", event.units != 0 ? Integer.valueOf(event.units) : null);
		properties.put("price", event.price);
		properties.put("orientation", event.orientation);
		properties.put("networkStatus", event.networkStatus);
		// The marketplace goes in by its string form and is dropped only when that string is
		// empty.
		properties.put("marketplace", Strings.emptyToNull(String.valueOf(event.marketplace)));
		// Removes every entry whose value is null, so unset fields do not appear in the log.
		properties.values().removeAll(Collections.singleton(null));
		// Custom properties come after the fixed ones; a property with the same name as a fixed
		// field replaces it.
		properties.putAll(event.properties);
		// Written at info level under ANALYTICS, as the event's name followed by the map.
		DpsLog.i(DpsLogCategory.ANALYTICS, "%s %s", event.getName(), properties);
	}
}
