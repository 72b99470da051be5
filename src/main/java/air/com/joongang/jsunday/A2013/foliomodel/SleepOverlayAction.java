/*
 * Action holding a wait time in milliseconds, zero by default.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public final class SleepOverlayAction extends OverlayAction
{
	public int timeInMs = 0;
}
