/*
 * Lists the horizontal justifications, each holding the lowercase text it prints as, and parses
 * that text back into a value.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

/**
 * Specifies how to justify an asset or text horizontally within an Overlay.
 */
public enum HorizontalJustification
{
	LEFT("left"),
	RIGHT("right"),
	CENTER("center");

	HorizontalJustification(String name)
	{
		_name = name;
	}

	@Override
	public String toString()
	{
		return _name;
	}

	public static HorizontalJustification fromString(CharSequence name)
	{
		if (name != null)
		{
			for(HorizontalJustification hJustification : HorizontalJustification.values())
			{
				// The match is case-sensitive through contentEquals, so "Left" fails; null or
				// unmatched text throws IllegalArgumentException and never returns null.
				if(hJustification.toString().contentEquals(name))
					return hJustification;
			}
		}
		throw new IllegalArgumentException("Unknown justification value");
	}
	
	private String _name;
}
