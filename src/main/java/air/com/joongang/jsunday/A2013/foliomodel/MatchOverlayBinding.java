/*
 * Binding that compares an attribute of a target with a value, then sets another attribute to one
 * of two values depending on whether they matched.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public class MatchOverlayBinding implements IOverlayBinding
{
	public String target;

	public String attributeToMatch;
	public String valueToMatch;

	public String attributeToSet;

	public String valueToSetIfMatch;
	public String valueToSetIfNoMatch;
}
