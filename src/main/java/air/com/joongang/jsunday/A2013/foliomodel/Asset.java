package air.com.joongang.jsunday.A2013.foliomodel;

import android.net.Uri;

/**
 * Abstract representation of an asset.
 */
@SuppressWarnings("unused")
public abstract class Asset
{
	/**
	 * The asset's URI
	 */
	public Uri uri;

	/**
	 * The asset's size
	 */
	public Dimension size;

	/**
	 * Constructs an {@link Asset} given the URI and its dimensions.
	 *
	 * @param uri The uri to the asset.
	 * @param size The point dimensions of the asset.
	 */
	public Asset(Uri uri, Dimension size)
	{
		// Only checked when assertions are enabled; otherwise a null URI is stored as given.
		assert uri != null;
		this.uri = uri;
		this.size = size;
	}
}
