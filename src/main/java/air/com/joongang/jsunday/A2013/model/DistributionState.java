/*
 * Three distribution states, each with a lowercase name that toString returns; fromString maps a
 * name back to its state ignoring case.
 */
package air.com.joongang.jsunday.A2013.model;

public enum DistributionState
{
	DISABLED("disabled"), TEST("test"), PRODUCTION("production");
	
	private String _name;
	
	private DistributionState(String name) {  _name = name; }
	@Override
	public String toString(){ return this._name; }
	
	/**
	 * For example, "Test" gives TEST; null or an unknown name throws IllegalArgumentException
	 * rather than returning null.
	 */
	public static DistributionState fromString(String value)
	{
		if(value != null)
		{
			for(DistributionState state : DistributionState.values())
			{
				if (value.equalsIgnoreCase(state.toString())) return state;
			}
		}
		
		throw new IllegalArgumentException("Unknown state");
	}
}
