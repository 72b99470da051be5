package air.com.joongang.jsunday.A2013.foliomodel;

import android.graphics.Rect;

@SuppressWarnings("unused")
public abstract class Overlay
{	
	/**
	 * The ID of this overlay
	 */
	public String id;

	/**
	 * The portrait extent of this overlay, relative to the bounds of its container.
	 * The units are a normalized space from 0.0 to 1.0. In the case of nested Overlays,
	 * this is relative to the bounds of its parent Overlay.
	 */
	public Rect portraitBounds;

	/**
	 * The height and width of this overlay in Landscape mode, ranged from 0.0 to 1.0.
	 */
	public Rect landscapeBounds;
	
	public String contentDescriptionForAutomation;

	/**
	 * Protected, so only subclasses build overlays; both bounds start as null.
	 */
	protected Overlay(String id)
	{
		this.id = id;
	}
}
