/*
 * Maps overlay type strings to constants. The image sequence is named "360" and the scrollable
 * frame contains a space, "scrollable frame".
 */
package air.com.joongang.jsunday.A2013.foliomodel.parser;

public enum OverlayType
{
    AD("ad"),
    APPLICATION("application"),
    AUDIO("audio"),
    BUTTON("button"),
    CONTAINER("container"),
    HYPERLINK("hyperlink"),
    IMAGE("image"), 
    IMAGE_PAN("imagepan"), 
    IMAGE_SEQUENCE("360"), 
    PANORAMA("panorama"), 
    SCROLLABLE_FRAME("scrollable frame"), 
    SLIDESHOW("slideshow"), 
    VIDEO("video"),
    WEBVIEW("webview");

    @Override
    public String toString()
    {
        return _name;
    }

    public static OverlayType fromString(String value)
    {
        if (value != null)
        {
            for (OverlayType type : values())
            {
                // Uses exact, case-sensitive equals, so any variation in spelling, case or
                // spacing, and null too, falls through to IllegalArgumentException.
                if (value.equals(type.toString())) 
                    return type;
            }
        }

        throw new IllegalArgumentException("Unknown overlay type");
    }

    private OverlayType(String name)
    {
        _name = name;
    }
    
    private String _name;
}
