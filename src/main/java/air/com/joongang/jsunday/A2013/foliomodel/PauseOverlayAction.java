/*
 * Action with no fields of its own; its type, inherited target and loop count describe it.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public final class PauseOverlayAction extends OverlayAction
{
}
