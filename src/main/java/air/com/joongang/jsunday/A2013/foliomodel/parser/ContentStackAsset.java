/*
 * Groups the content, thumbnail and scrubber renditions of one stack asset; all three start null.
 */
package air.com.joongang.jsunday.A2013.foliomodel.parser;

class ContentStackAsset {
    public AssetRendition content;
    public AssetRendition thumbnail;
    public AssetRendition scrubber;
}
