/*
 * Tracks where one piece of content sits in the display lifecycle, along with its focus, ready
 * state and visibility blockers, for the IContent passed in. Each on* position call records the
 * new state and window location. onFar, onNear and onInView also rebuild the LoadPriority from
 * content type, state and sub-priority. A ready-state change fires the ready-to-display signal
 * with the content; the first blocker added hides the view and removing the last one shows it,
 * each time firing the visibility signal with the new View constant. onExitFar drops every ready
 * handler, so listeners have to register again afterwards.
 */
package air.com.joongang.jsunday.A2013.content.delegates;

import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.content.LoadPriority;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class ContentLifecycleDelegate implements IContentLifecycle {
	
    // -----------------------------------------------------
    // Protected
    // -----------------------------------------------------
	
	protected LoadPriority _loadPriority;

	protected LifecycleState _state = LifecycleState.OUTSIDE;
	protected WindowLocation _location = null;	
	
	protected boolean _isFocused = false;
	
	/**
	 * Objects currently hiding the content. The set ignores duplicates, so the same blocker added
	 * twice counts once.
	 */
	protected final Set<Object> _visibilityBlockers;
	
	protected ReadyState _readyState = ReadyState.NONE;
	
	protected final IContent _content;
	protected final LoadPriority.ContentType _contentType;
	
	// -----------------------------------------------------
    // Private
    // -----------------------------------------------------
	
	private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;
	/**
	 * Mirrors the handlers added to the signal, so adding a handler twice does not register it
	 * twice. It is cleared together with the signal in onExitFar.
	 */
	private final Set<Signal.Handler<IContent>> _readyToDisplayHandlers;
	
	private final SignalFactory.SignalImpl<Integer> _changingVisibilitySignal;
	
	// -----------------------------------------------------
    // Setup
    // -----------------------------------------------------
	
	public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType type, SignalFactory signalFactory) {
		_visibilityBlockers = new HashSet<Object>();
		
		_content = content;
		_contentType = type;
		
		_readyToDisplaySignal = signalFactory.createSignal();
		_readyToDisplayHandlers = new HashSet<Signal.Handler<IContent>>();
		
		_changingVisibilitySignal = signalFactory.createSignal();
	}
	
	// -----------------------------------------------------
    // Methods
    // -----------------------------------------------------
	
	@Override
	public void onOutside() {
		_state = LifecycleState.OUTSIDE;
		_location = null;
	}
	
	@Override
	public void onFar(final int subPriority, final WindowLocation location) {
		_state = LifecycleState.FAR;
		_location = location;
		updateLoadPriority(subPriority);
	}

	@Override
	public void onNear(final int subPriority, final WindowLocation location) {
		_state = LifecycleState.NEAR;
		_location = location;
		updateLoadPriority(subPriority);
	}	
	
	@Override
	public void onInView() {
		_state = LifecycleState.IN_VIEW;
		_location = WindowLocation.IN_VIEW;
		// In view always uses sub-priority 0, whatever the earlier near or far sub-priority was.
		updateLoadPriority(0);
    }
	
	@Override
	public void onExitFar() {
		_state = LifecycleState.EXIT_FAR;
		_location = null;
		// A null priority means the next onFar, onNear or onInView builds a fresh one instead of
		// comparing against stale values.
		_loadPriority = null;
		
		_readyToDisplaySignal.removeAll();
		_readyToDisplayHandlers.clear();
	}	
	
	@Override
	public void onFocus() {	
		_isFocused = true;
	}
		
	@Override
	public void onUnfocus() {
		_isFocused = false;
	}
	
	@Override
	public synchronized LifecycleState getLifecycleState() {	
		return _state;
	}
	
	public synchronized WindowLocation getWindowLocation() {
		return _location;
	}

	@Override
	public synchronized boolean isFocused() {
		return this._isFocused;
	}
	
	@Override
	public void setReadyState(ReadyState state) {
		synchronized (_readyState) {
			// Dispatches only on a real change, so setting FULL twice notifies the handlers once.
			if (_readyState != state) {				
				_readyState = state;
				_readyToDisplaySignal.dispatch(_content);
			}
		}
	}
	
	public synchronized LoadPriority getLoadPriority() {
		return this._loadPriority;
	}
	
	@Override
	public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
		if (_readyToDisplayHandlers.add(handler)) {
			_readyToDisplaySignal.add(handler);
		}
	}
	
	@Override
	public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {		
		if (_readyToDisplayHandlers.remove(handler)) {
			_readyToDisplaySignal.remove(handler);
		}
	}
	
	@Override
	public ReadyState getReadyState() {
		synchronized (_readyState) {
			return _readyState;	
		}
	}
		
	@Override
	public boolean addVisibilityBlocker(Object blocker) {
		boolean added = _visibilityBlockers.add(blocker);
		// Only the first blocker changes visibility. For example, with A already blocking, adding
		// B returns false and the view stays hidden; re-adding A also returns false.
		if (added && _visibilityBlockers.size() == 1) {
			setContentVisibility(blocker, View.INVISIBLE);
		}
		else {
			added = false;
		}
		return added;		
	}
	
	@Override
	public boolean removeVisibilityBlocker(Object blocker) {
		boolean removed = _visibilityBlockers.remove(blocker);
		// Example with blockers {A, B}: removing A returns false and the view stays hidden;
		// removing B then shows the view and returns true.
		if (removed && _visibilityBlockers.isEmpty()) {
			setContentVisibility(blocker, View.VISIBLE);
		}
		else {
			removed = false;
		}
		return removed;
	}
	
	/**
	 * The blocker argument is not used here; the visibility signal carries View.INVISIBLE or
	 * View.VISIBLE to its handlers.
	 */
	protected void setContentVisibility(Object visibilityBlocker, int visibility) {
		_content.getView().setVisibility(visibility);
		_changingVisibilitySignal.dispatch(visibility);
	}
	
	@Override
	public Signal<Integer> getChangingVisibilitySignal() {
		return _changingVisibilitySignal;
	}
	
	protected void updateLoadPriority(final int subPriority) {
		// Skips reallocation when nothing changed. Two onNear(2, ...) calls in a row keep the same
		// LoadPriority instance, while any change of type, state or sub-priority creates a new
		// one.
		if (_loadPriority != null &&
			_loadPriority.getContentType() == _contentType &&
			_loadPriority.getLifecycleState() == _state &&
			_loadPriority.getSubPriority() == subPriority) {
			return;
		}
		
		_loadPriority = new LoadPriority(_contentType, _state, subPriority);
	}
}
