/*
 * Three download priority levels, each with a lowercase text form that toString returns and
 * fromString matches regardless of case.
 */
package air.com.joongang.jsunday.A2013.model.vo;

public enum DownloadPriority
{
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high");

	private final String _priority;
	
	DownloadPriority(String priority)
	{
		_priority = priority;
	}
	
	public static DownloadPriority fromString(String s)
	{
	    if (s != null)
	    {
    		for (DownloadPriority priority : DownloadPriority.values())
    		{
    			if (s.equalsIgnoreCase(priority.toString()))
    			{
    				return priority;
    			}
    		}
	    }
	    
		// Null or unmatched text yields null instead of an exception, so "HIGH" gives HIGH but
		// "urgent" gives null.
		return null;
	}
	
	@Override
    public String toString() 
    { 
    	return _priority; 
    }
}
