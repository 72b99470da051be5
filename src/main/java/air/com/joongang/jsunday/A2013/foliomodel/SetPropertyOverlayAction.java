/*
 * Action that sets a named property on its target to a value, both held as strings.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public final class SetPropertyOverlayAction extends OverlayAction
{
	public String propertyName;

	public String propertyValue;
}
