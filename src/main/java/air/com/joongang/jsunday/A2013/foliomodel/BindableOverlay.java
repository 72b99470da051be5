/*
 * Overlay base that holds a final, initially empty list of bindings, such as match or on-event
 * bindings, attached to the overlay.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

import java.util.ArrayList;
import java.util.List;

public abstract class BindableOverlay extends Overlay
{
	public final List<IOverlayBinding> bindings = new ArrayList<IOverlayBinding>();

	public BindableOverlay(String id)
	{
		super(id);
	}	
}
