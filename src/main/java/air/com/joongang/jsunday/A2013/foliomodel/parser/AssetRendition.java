/*
 * Describes one form of an asset: its type, source Uri, size and two flags that start out false.
 */
package air.com.joongang.jsunday.A2013.foliomodel.parser;

import air.com.joongang.jsunday.A2013.foliomodel.Dimension;

import android.net.Uri;

class AssetRendition
{
    public AssetType type;
    public Uri source;
    public Dimension size;
    public boolean paginated = false;
    public boolean includesOverlays = false;
}
