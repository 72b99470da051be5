/*
 * Describes one overlay asset read from input: its id, tag, source, size and orientation. Its type
 * starts as RASTER until set.
 */
package air.com.joongang.jsunday.A2013.foliomodel.parser;

import air.com.joongang.jsunday.A2013.foliomodel.Dimension;

class OverlayAsset
{
    public String id;
    public AssetType type = AssetType.RASTER;
    public String tag;
    public String source;
    public Dimension size;
    public boolean isLandscape;
}
