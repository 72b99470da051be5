package air.com.joongang.jsunday.A2013.foliomodel;

/**
 * Specifies which orientations are supported for a page or a sequence of pages.
 */
public enum SupportedOrientations
{
	/**
	 * None of the orientations are supported.
	 */
	NONE("never"),
	
	/**
	 * Both the landscape and portrait orientations are supported.
	 */
	BOTH("always"),
	
	/**
	 * Only the landscape orientation is supported.
	 */
	LANDSCAPE_ONLY("landscape"),
	
	/**
	 * Only the portrait orientation is supported.
	 */
	PORTRAIT_ONLY("portrait");
	
	SupportedOrientations(String value)
	{
		_name = value;
	}

	@Override
	public String toString() 
	{ 
		return _name; 
	}
	
	/**
	 * Matches the serialized words, not the constant names, so "BOTH" fails but "always" works;
	 * the match ignores case.
	 */
	public static SupportedOrientations fromString(String value)
	{
		if (value != null)
		{
			for(SupportedOrientations or : SupportedOrientations.values())
			{
				if(value.equalsIgnoreCase(or.toString()))
				{
					return or;
				}
			}
		}
		throw new IllegalArgumentException("Unknown orientation");
	}
	
	/**
	 * Finds the lowest common supported orientation for two SupportedOrientations fields.
	 * For two orientations to be supported for a sequence, they must ALL be supported.
	 * The lowest common orientation is the intersection of both orientations; if either is null or NONE, the result is NONE.
	 * 
	 * @param leftOrientation    The orientation for the containing sequence
	 * @param rightOrientation   The orientation for the current document
	 * @return                   The lowest common value that is supported for both
	 */
	public static SupportedOrientations lowestCommonSupportedOrientation(SupportedOrientations leftOrientation, final SupportedOrientations rightOrientation)
	{
		// If either side is null or NONE, the result is NONE.
		if (leftOrientation == null ||
			leftOrientation == SupportedOrientations.NONE ||
			rightOrientation == null ||
			rightOrientation == SupportedOrientations.NONE
			)
		{
			leftOrientation = SupportedOrientations.NONE;
		}
		else if (leftOrientation == SupportedOrientations.BOTH)
		{
			leftOrientation = rightOrientation;
		}
		else if (rightOrientation != SupportedOrientations.BOTH &&
				 leftOrientation != rightOrientation)
		{
			leftOrientation = SupportedOrientations.NONE;
		}
		
		// Otherwise the left value is kept, covering the right side being BOTH or equal to the
		// left; the result is symmetric in its arguments.
		return leftOrientation;
	}
	
	
    private String _name;
}
