/*
 * Action that starts its target, with a stopAtEnd flag that is off by default.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public final class StartOverlayAction extends OverlayAction
{
	public boolean stopAtEnd = false;
}
