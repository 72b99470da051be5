package air.com.joongang.jsunday.A2013.foliomodel;

import android.net.Uri;

/**
 * A {@link Overlay} for working with user interaction on theFolio page.
 */
@SuppressWarnings("unused")
public class HyperlinkOverlay extends Overlay
{
	/**
	 * Both flags default to false, which means navigate without asking and open outside the app.
	 */
	public boolean requestNavigationConfirmation = false;

	/**
	 * This overlay stores plain URIs rather than Asset objects for its states.
	 */
	public boolean openInApplication = false;

	/**
	 * The embedded asset to use for the normal state of the hyperlink.
	 */
	public Uri upStateAssetUri;
	
	/**
	 * The embedded asset to use for the down state of the hyperlink.
	 */
	public Uri downStateAssetUri;
	
	/**
	 * The destination of this hyperlink.
	 */
	public Uri uri;

	/**
	 * A description of the destination of this hyperlink.
	 */
	public String uriDescription;
	
	public HyperlinkOverlay(String id)
	{
		super(id);
	}
}
