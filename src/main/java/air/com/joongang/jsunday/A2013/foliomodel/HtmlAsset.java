package air.com.joongang.jsunday.A2013.foliomodel;

import android.net.Uri;

/**
 * Specifies an HTML representation of an asset embedded in a theFolio bundle.
 */
public class HtmlAsset extends Asset
{
	/**
	 * Constructs an instance of HtmlAsset.
	 *
	 * @param uri The uri to the asset -- normally a local file URI.
	 * @param size The size of the asset.
	 */
	public HtmlAsset(Uri uri, Dimension size)
	{
		super(uri, size);
	}
}
