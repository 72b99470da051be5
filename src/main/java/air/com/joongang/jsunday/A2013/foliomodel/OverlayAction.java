/*
 * Base of single actions, adding a target string that groups lack.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public abstract class OverlayAction extends BaseOverlayAction
{
	public String target;
}
