/*
 * Action with no fields of its own that resets its target; its type alone carries the meaning.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public final class ResetOverlayAction extends OverlayAction
{
}
