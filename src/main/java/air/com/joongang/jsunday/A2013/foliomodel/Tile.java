/*
 * Bundles one tile's content asset, its bounds rectangle, its two thumbnail assets and its
 * overlays, plus an index, as one read-only record.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Tile 
{
	public final int index;
	public final Asset content;
	public final Rect bounds;
	public final Asset browseThumbnail;
	public final Asset scrubberThumbnail;
	/**
	 * The reference is final but the list starts empty and stays mutable, so overlays are added
	 * after construction.
	 */
	public final List<Overlay> overlays = new ArrayList<Overlay>();


	public Tile(final int index, Asset content, Rect bounds, Asset browse, Asset scrubber)
	{
		this.index = index;
		this.content = content;
		this.bounds = bounds;
		this.browseThumbnail = browse;
		this.scrubberThumbnail = scrubber;
	}
}
