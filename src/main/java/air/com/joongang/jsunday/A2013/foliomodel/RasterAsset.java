/*
 * Asset that adds nothing to Asset beyond its type.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

import android.net.Uri;

public class RasterAsset extends Asset
{
	public RasterAsset(Uri uri, Dimension size)
	{
		super(uri, size);
	}
}
