/*
 * Describes a slideshow overlay with timing and gesture settings, ordered assets for each
 * orientation and a layout for each orientation. Each layout has display bounds and a list of
 * buttons, and each button names a target and its default and selected ids. All fields are public
 * and mutable, and the maps and layouts start null until assigned.
 */
package air.com.joongang.jsunday.A2013.foliomodel.parser;

import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;

import android.graphics.Rect;

import java.util.LinkedHashMap;
import java.util.List;

class SlideshowOverlay extends Overlay
{
	static final class Button
	{
		public String targetId;
		public String defaultId;
		public String selectedId;
		public Rect bounds;
		public boolean stopEnabled;
	}
	
	static final class Layout
	{
		public Rect displayBounds;

		public List<Button> buttons;
	}
	
	public boolean crossFadeImages = true;
	public float crossFadeImageDelay = 0.5f;
	public boolean defaultSelected = true;
	public boolean autoStart = false;
	public float autoStartDelay = 0.0f;
	/**
	 * Defaults to -1, distinct from any non-negative count.
	 */
	public int loopCount = -1;
	public boolean reverseImageOrder = false;
	public boolean tapEnabled = true;
	public boolean swipeEnabled = true;
	public boolean swipeStop = false;
	public float autoTransitionDuration = 2.0f;
	public boolean autoPlayStopAtLast = false;
	
	/**
	 * LinkedHashMap keeps assets in insertion order when iterated, keyed by string id; portrait
	 * and landscape sets are kept apart.
	 */
	public LinkedHashMap<String, Asset> portraitAssets;
	public LinkedHashMap<String, Asset> landscapeAssets;
	
	
	/**
	 * Each orientation has its own layout, so bounds and buttons can differ between portrait and
	 * landscape.
	 */
	public Layout portraitLayout;
	public Layout landscapeLayout;
	
	
	public SlideshowOverlay(String name)
	{
		super(name);
	}
}
