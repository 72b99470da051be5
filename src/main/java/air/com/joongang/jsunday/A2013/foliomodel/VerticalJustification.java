/*
 * Maps the lowercase strings "top", "bottom" and "center" to enum constants and back again through
 * toString.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public enum VerticalJustification
{
    TOP("top"),
    BOTTOM("bottom"),
    CENTER("center");

    @Override
    public String toString ()
    {
        return _name;
    }

    public static VerticalJustification fromString (CharSequence stringValue)
    {
        if (stringValue != null)
        {
            for (VerticalJustification segment : VerticalJustification.values ())
            {
                // contentEquals takes any CharSequence and compares case-sensitively, so "Top"
                // fails to match; null or unmatched input ends in IllegalArgumentException.
                if (segment.toString ().contentEquals (stringValue))
                {
                    return segment;
                }
            }
        }

        throw new IllegalArgumentException ("Unknown justification value");
    }

    private VerticalJustification (String name)
    {
        _name = name;
    }

    private String _name;
}
