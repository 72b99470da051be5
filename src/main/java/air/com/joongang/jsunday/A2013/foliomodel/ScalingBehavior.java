package air.com.joongang.jsunday.A2013.foliomodel;

/**
 * Specifies the allowed scaling behavior of an asset or text inside an overlay.
 */
public enum ScalingBehavior
{
	/**
	 * The assets intrinsic width/height ratio will be preserved.
	 */
	ISOMORPHIC("isomorphic"),
	
	/**
	 * The assets intrinsic width/height ratio will be disregarded
	 * and the assets will be scaled to fill the bounds of the Overlay.
	 */
	ANISOMORPHIC("anisomorphic"),

	/**
	 * The assets will be scaled to meet the intrinsic size of the
	 * Overlay. This is useful, for instance, if segmenting one
	 * large asset such that a portion is scaled via ISOMORPHIC scaling
	 * so that the assets will preserve their relationship to each other
	 * when re-assembled.
	 */
	NONE("none");

	ScalingBehavior(String name)
	{
		_name = name;
	}
	
	@Override
	public String toString() { return _name; }
	
	/**
	 * Case-sensitive through contentEquals; a null or unknown name throws.
	 */
	public static ScalingBehavior fromString(CharSequence name)
	{
		if (name != null)
		{
			for(ScalingBehavior scaleBehavior : ScalingBehavior.values())
			{
				if(scaleBehavior.toString().contentEquals(name))
					return scaleBehavior;
			}
		}
		throw new IllegalArgumentException("Unknown scaling behavior");
	}
	
	private String _name;
}
