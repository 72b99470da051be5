/*
 * Marker interface with no members that lets any binding be stored in a BindableOverlay's list.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public interface IOverlayBinding
{
}
