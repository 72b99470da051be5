/*
 * Overlay made of named states, each holding its own portrait and landscape child overlays, plus
 * settings for swiping, hiding until triggered, wrapping around and the transition time between
 * states.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiStateOverlay extends BindableOverlay
{
	public MultiStateOverlay(String id)
	{
		super(id);
	}

	/**
	 * Each State keeps a back-reference to the overlay that owns it, and its toString returns the
	 * id.
	 */
	public static class State
	{		
		public final MultiStateOverlay parent;
		public final String id;
		public final List<Overlay> portraitChildren, landscapeChildren;

		public State(String id, MultiStateOverlay parent)
		{
			this.id = id;
			this.parent = parent;

			portraitChildren = new ArrayList<Overlay>();
			landscapeChildren = new ArrayList<Overlay>();
		}
		
		@Override
		public String toString()
		{
			return id;
		}
	}

	/**
	 * LinkedHashMap keeps states in the order they were added, and adding a second State under the
	 * same id replaces the first; defaultState is set separately and stays null until assigned.
	 */
	public final Map<String, State> states = new LinkedHashMap<String, State>();
	public State defaultState;

	public enum SwipeBehavior
	{
		NONE,
		VERTICAL,
		VERTICAL_REVERSE,
		HORIZONTAL,
		HORIZONTAL_REVERSE
	};
	
	public SwipeBehavior swipeBehavior = SwipeBehavior.NONE;
	
	public boolean hiddenUntilTriggered = false;
	
	public boolean circularViewEnabled = false;

	public int stateTransitionDuration = 500;
}
