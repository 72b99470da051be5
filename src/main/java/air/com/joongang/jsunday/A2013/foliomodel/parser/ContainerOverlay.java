/*
 * Models a container overlay that holds child overlays for each orientation, named states and
 * events. It adds a layout policy and display settings on top of the bindable base. Every field is
 * public and starts at the default shown, so a caller fills it in after construction. The
 * collection fields are final and begin empty, so callers add to them rather than replace them.
 */
package air.com.joongang.jsunday.A2013.foliomodel.parser;

import air.com.joongang.jsunday.A2013.foliomodel.BindableOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.OverlayEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

class ContainerOverlay extends BindableOverlay
{
	public ContainerOverlay(String path)
	{
		super(path);
	}

    enum LayoutPolicy
    {
        NONE("none"),
        SNAP("snap");
        
        private String _name;
        
        LayoutPolicy(String name)
        {
            _name = name;
        }
        
        public String toString()
        {
            return _name;
        }

        /**
         * Matches "none" or "snap" exactly and case-sensitively; null or any other value throws
         * IllegalArgumentException.
         */
        public static LayoutPolicy fromString (CharSequence value)
        {
            if (value != null)
            {
                for (LayoutPolicy layout : LayoutPolicy.values ())
                {
                    if (layout.toString ().contentEquals (value))
                    	return layout;
                }
            }

            throw new IllegalArgumentException ("Unknown container overlay layout type");
        }
    }
    
    public LayoutPolicy layoutPolicy = LayoutPolicy.NONE;
    public boolean showScrollIndicators = true;
    public boolean hiddenUntilTriggered = false;
    public boolean circularViewEnabled = false;
    public int stateTransitionDuration = 500;
    /**
     * Stays null until assigned.
     */
    public String defaultState;

    /**
     * Portrait and landscape children are kept in separate lists, so an overlay meant for both
     * orientations has to be added to each.
     */
    public final List<Overlay> portraitChildren = new ArrayList<Overlay> ();
    public final List<Overlay> landscapeChildren = new ArrayList<Overlay> ();
    /**
     * LinkedHashMap keeps state names in insertion order when iterated; each name maps to a set of
     * strings.
     */
    public final LinkedHashMap<String, Set<String>> overlayStates = new LinkedHashMap<String, Set<String>>();
    public final List<OverlayEvent> overlayEvents = new ArrayList<OverlayEvent> ();
}
