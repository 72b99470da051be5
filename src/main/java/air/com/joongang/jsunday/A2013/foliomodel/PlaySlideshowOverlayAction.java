/*
 * Action that plays its target's states as a slideshow, with a delay of 2000 ms by default, and
 * stop, reverse, toggle and transition settings.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public final class PlaySlideshowOverlayAction extends OverlayAction
{
	public boolean stopAtEnd = false;

	public int delayInMs = 2000;

	public boolean reverseDirection = false;

	public boolean toggle = false;

	public int stateTransitionDurationInMs = 0;
}
