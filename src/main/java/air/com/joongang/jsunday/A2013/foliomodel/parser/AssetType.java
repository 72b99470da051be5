/*
 * Links the rendition kinds to the strings "raster", "pdf" and "web"; note that HTML is named
 * "web".
 */
package air.com.joongang.jsunday.A2013.foliomodel.parser;

enum AssetType
{
    RASTER("raster"),
    PDF("pdf"),
    HTML("web");
    
    private String _name;
    
    AssetType(String name)
    {
        _name = name;
    }
    
    public String toString()
    {
        return _name;
    }
    
    static AssetType fromString(String value)
    {
        for (AssetType type : values())
        {
            // Matching ignores case, unlike the other enums here. A null value throws
            // NullPointerException before any comparison, and an unmatched one throws
            // IllegalArgumentException.
            if (value.equalsIgnoreCase(type.toString()))
            {
                return type;
            }
        }
        
        throw new IllegalArgumentException("Unknown asset type");
    }
}
