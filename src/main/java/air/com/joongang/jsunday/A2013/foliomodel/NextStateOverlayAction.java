/*
 * Action that moves its target one state forward or back; the direction is fixed when it is built,
 * and stopAtEnd defaults to false.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public final class NextStateOverlayAction extends OverlayAction
{	
	public NextStateOverlayAction(final boolean isForwardDirection) {
		
		this.isForwardDirection = isForwardDirection;
	}
	
	public boolean isForwardDirection;
	public boolean stopAtEnd = false;
}
