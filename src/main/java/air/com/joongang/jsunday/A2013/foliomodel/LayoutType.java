/*
 * Names the two layout directions, each holding its lowercase text, and parses that text back into
 * a value.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public enum LayoutType
{
	VERTICAL("vertical"),
	HORIZONTAL("horizontal");

	LayoutType(String name)
	{
		_name = name;
	}
	
	@Override
	public String toString() 
	{ 
		return _name; 
	}

	public static LayoutType fromString(String value)
	{
		if (value != null)
		{
			for(LayoutType type : LayoutType.values())
			{
				// The comparison ignores case, so "Vertical" matches VERTICAL; null or unknown
				// text throws IllegalArgumentException.
				if(value.equalsIgnoreCase(type.toString()))
				{
					return type;
				}
			}
		}
		throw new IllegalArgumentException("Unknown layout");
	}	

	private String _name;
}
