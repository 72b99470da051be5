package air.com.joongang.jsunday.A2013.analytics;

/**
 * Where a clicked URL was opened: the device's browser or the in-app web viewer.
 */
public enum UrlDestination {
	/**
	 * The link leaves the app for the device's browser.
	 */
	IN_DEVICE_BROWSER,
	IN_WEB_VIEWER
}
