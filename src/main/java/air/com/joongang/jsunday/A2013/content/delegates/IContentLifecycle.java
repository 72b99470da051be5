package air.com.joongang.jsunday.A2013.content.delegates;

import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.signal.Signal;

public interface IContentLifecycle {
	
	// -----------------------------------------------------
    // Lifecycle State
    // -----------------------------------------------------
	
	enum LifecycleState {
		/**
		 * The order counts: callers compare ordinals, and anything above OUTSIDE means the content
		 * is on deck or visible.
		 */
		EXIT_FAR, //From Far > Outside (will be unloaded)
		OUTSIDE, //Base state, never visible or on deck
		FAR, //On deck to be visible (not loaded)
		NEAR, //On deck to be visible (loaded)
		IN_VIEW //Fully in view
	}
	
	void onOutside();
	void onFar(final int subPriority, final WindowLocation location);
	void onNear(final int subPriority, final WindowLocation location);	
	void onInView();
	void onExitFar();
	
	LifecycleState getLifecycleState();
	
	//Whether or not the content is part of the focused folio page or article
	void onFocus();
	void onUnfocus();
	boolean isFocused();
	
	// -----------------------------------------------------
    // Viewability, Ready states
    // -----------------------------------------------------

	enum ReadyState {
		NONE,
		PARTIAL,
		FULL
	}
	
	void setReadyState(final ReadyState state);
	ReadyState getReadyState();
	
	void addReadyToDisplayHandler(final Signal.Handler<IContent> handler);
	void removeReadyToDisplayHandler(final Signal.Handler<IContent> handler);
	
	//Block viewable content from display
	//Return true if the visibility of the content changed, false otherwise.
	boolean addVisibilityBlocker(final Object visibilityBlocker);
	boolean removeVisibilityBlocker(final Object visibilityBlocker);
	
	//Visibility states of View#setVisibility
	Signal<Integer> getChangingVisibilitySignal();
}
