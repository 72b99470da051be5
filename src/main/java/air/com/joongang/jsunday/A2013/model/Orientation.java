package air.com.joongang.jsunday.A2013.model;

/**
 * The two display orientations, e.g. of a preview image or a rendition.
 */
public enum Orientation
{
	LANDSCAPE,
	PORTRAIT
}
