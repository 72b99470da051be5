package air.com.joongang.jsunday.A2013.webview;

/**
 * Identifies where on the page a gesture is aimed.
 */
public enum GestureTarget {
	/**
	 * UNKNOWN covers gestures matching neither WEBVIEW nor CENTRAL.
	 */
	WEBVIEW,
	CENTRAL,
	UNKNOWN
}
