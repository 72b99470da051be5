package air.com.joongang.jsunday.A2013.foliomodel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ad placement overlay; every field starts out empty rather than null, so readers can iterate
 * without null checks.
 */
public class AdOverlay extends Overlay
{
	public AdOverlay(String id)
	{
		super(id);
	}

	/// <summary>
	/// Gets or sets the ad provider name.
	/// </summary>
	public String	provider				= "";
	/// <summary>
	/// Gets or sets the ad provider slot name.
	/// </summary>
	public String	slotName					= "";
	/// <summary>
	/// Gets or sets the ad keywords.
	/// </summary>
	public Set<String>	keywords			= new LinkedHashSet<String>();
	/// <summary>
	/// Gets or sets the ad blocking keywords.
	/// </summary>
	public Set<String>	blockingKeywords	= new LinkedHashSet<String>();
	/// <summary>
	/// Gets or sets the ad key values.
	/// </summary>
	public Map<String, String> keyValues		= new LinkedHashMap<String, String>();
}
