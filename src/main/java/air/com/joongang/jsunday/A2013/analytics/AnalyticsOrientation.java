package air.com.joongang.jsunday.A2013.analytics;

/**
 * Device orientation as reported to analytics; the flipped values are the upside-down variants.
 */
public enum AnalyticsOrientation {

	/**
	 * Set when the display is rotated 180 or 270 degrees from the device's natural orientation.
	 */
	LANDSCAPE(false),
	LANDSCAPE_FLIPPED(true),
	PORTRAIT(false),
	PORTRAIT_FLIPPED(true);

	private final boolean _isFlipped;

	AnalyticsOrientation(boolean isFlipped) {
		_isFlipped = isFlipped;
	}

	public boolean isFlipped() {
		return _isFlipped;
	}
}
