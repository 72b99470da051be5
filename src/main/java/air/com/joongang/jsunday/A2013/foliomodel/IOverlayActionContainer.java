/*
 * Marker interface with no members, implemented by OnEventOverlayBinding and OverlayActionGroup,
 * the types that hold actions.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public interface IOverlayActionContainer
{
}
