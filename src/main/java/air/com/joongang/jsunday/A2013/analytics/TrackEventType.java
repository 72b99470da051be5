package air.com.joongang.jsunday.A2013.analytics;

/**
 * The kinds of analytics events. Each has a name, used for the page name, and events that report
 * a context (folio, stack, screen, overlay) also have a short name of at most 10 bytes that leads
 * that context.
 */
public enum TrackEventType {

	/**
	 * The app events have no short name because they carry no context.
	 */
	APP_START("AppStart", null, false),
	APP_INSTALL("AppInstall", null, false),
	APP_CLOSE("AppClose", null, false),
	/**
	 * The last value marks folio-related events; download, URL and custom events are not
	 * folio-related, though they have short names.
	 */
	AUDIO_STARTED("AudioStarted", "AudioStart", true),
	AUDIO_STOPPED("AudioStopped", "AudioStop", true),
	FOLIO_OVERLAY_STOP("FolioOverlayStop", "OvlStop", true),
	FOLIO_PURCHASE_START("FolioPurchaseStart", "BuyStart", true),
	FOLIO_PURCHASE_COMPLETE("FolioPurchaseComplete", "BuyDone", true),
	FOLIO_DOWNLOAD_START("FolioDownloadStart", "DlStart", false),
	FOLIO_DOWNLOAD_RESUME("FolioDownloadResume", "DlResume", false),
	FOLIO_DOWNLOAD_PAUSE("FolioDownloadPause", "DlPause", false),
	FOLIO_DOWNLOAD_RECOVERABLE_ERROR("FolioDownloadRecoverableError", "DlError", false),
	FOLIO_DOWNLOAD_FAIL("FolioDownloadFail", "DlFail", false),
	FOLIO_DOWNLOAD_CANCEL("FolioDownloadCancel", "DlCancel", false),
	FOLIO_DOWNLOAD_COMPLETE("FolioDownloadComplete", "DlDone", false),
	FOLIO_CONTENT_VIEW("FolioContentView", "View", true),
	FOLIO_END_OF_ARTICLE("FolioEndOfArticle", "ArticleEnd", true),
	FOLIO_OVERLAY_VIEW("FolioOverlayView", "OvlView", true),
	FOLIO_OVERLAY_START("FolioOverlayStart", "OvlStart", true),
	VIDEO_STARTED("VideoStarted", "VideoStart", true),
	VIDEO_PAUSED("VideoPaused", "VideoPause", true),
	/**
	 * "VideoResume" would be 11 bytes, over the 10-byte limit.
	 */
	VIDEO_RESUMED("VideoResumed", "VidResume", true),
	VIDEO_STOPPED("VideoStopped", "VideoStop", true),
	URL_CLICK("UrlClick", "UrlClick", false),
	CUSTOM_EVENT1("CustomEvent1", "Custom1", false),
	CUSTOM_EVENT2("CustomEvent2", "Custom2", false),
	CUSTOM_EVENT3("CustomEvent3", "Custom3", false),
	CUSTOM_EVENT4("CustomEvent4", "Custom4", false),
	CUSTOM_EVENT5("CustomEvent5", "Custom5", false),
	CUSTOM_EVENT6("CustomEvent6", "Custom6", false),
	CUSTOM_EVENT7("CustomEvent7", "Custom7", false),
	CUSTOM_EVENT8("CustomEvent8", "Custom8", false),
	CUSTOM_EVENT9("CustomEvent9", "Custom9", false),
	CUSTOM_EVENT10("CustomEvent10", "Custom10", false);

	private final String _eventName;
	private final String _shortEventName;
	private final boolean _isFolioRelated;

	TrackEventType(String eventName, String shortEventName, boolean isFolioRelated) {
		_eventName = eventName;
		_shortEventName = shortEventName;
		_isFolioRelated = isFolioRelated;
	}

	/**
	 * True for events about a folio's content or purchase, whose orientation is reported relative
	 * to the folio.
	 */
	public static boolean isFolioRelatedEvent(TrackEventType eventType) {
		// Throws NullPointerException for a null type.
		return eventType._isFolioRelated;
	}

	/**
	 * Returns null for events without a context.
	 */
	public String getShortEventName() {
		return _shortEventName;
	}

	/**
	 * Package-private: code outside the package reads the name through TrackEvent.getName.
	 */
	String getEventName() {
		return _eventName;
	}
}
