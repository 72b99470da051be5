package air.com.joongang.jsunday.A2013.folioview.gesture;

/**
 * Defines a method called by views that define a concept of 'visibility' so that the parent can determine if the view
 * is 'visible'.
 */
public interface VisibilityOverrider
{
	/**
	 * Returns whether the view should count as visible, whatever its real view visibility is.
	 */
	public boolean actingVisible();
}
