/*
 * Action that switches its target to the state named by the state string.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public final class ChangeStateOverlayAction extends OverlayAction
{
	public String state;
}
