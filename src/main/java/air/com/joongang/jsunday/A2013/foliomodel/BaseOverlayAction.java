/*
 * Common base of single overlay actions and action groups, holding a repeat count that defaults to
 * one.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public abstract class BaseOverlayAction
{
	public int loopCount = 1;
}
