/*
 * Overlay that frames child overlays in a scrolling area. It keeps separate portrait and landscape
 * children and scrollable bounds, and both scroll directions are off by default.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ScrollableFrameOverlay extends BindableOverlay
{	
	public ScrollableFrameOverlay(String id)
	{
		super(id);
	}
	
	public boolean showScrollIndicators = true;
	
	public boolean allowVerticalScroll = false;
	
	public boolean allowHorizontalScroll = false;
	
	public Rect portraitScrollableBounds = null;
	
	public Rect landscapeScrollableBounds = null;
	
	public final List<Overlay> portraitChildren = new ArrayList<Overlay>();
	
	public final List<Overlay> landscapeChildren = new ArrayList<Overlay>();
	
	/**
	 * These three-level arrays stay null until assigned, while the child lists are final and start
	 * empty.
	 */
	public Overlay[][][] landscapeOverlayChunkGrid;
	
	public Overlay[][][] portraitOverlayChunkGrid;
}
