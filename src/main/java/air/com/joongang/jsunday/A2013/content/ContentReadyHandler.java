/*
 * Tracks a fixed list of content items and tells a listener when all of them have reached a target
 * ready state, and again when any falls back. Each item sits in a pending or ready set according
 * to whether its ready-state ordinal is at least the target's. The handler registers itself with
 * every item's lifecycle delegate, so state changes arrive through onDispatch, which moves the
 * item between the sets on the main thread. updateContentShown turns the set contents into show
 * and hide callbacks, firing only when the outcome changes. setEnabled(false) unregisters from
 * every item and clears both sets, and re-enabling rebuilds them from current states.
 */
package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle.ReadyState;
import air.com.joongang.jsunday.A2013.content.overlays.IOverlayView;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A signal handler that can wait on content instances to transition to a particular state.
 */
public class ContentReadyHandler implements Signal.Handler<IContent> {
	
	public static interface ContentReadyListener {
		/**
		 * Called when all of the views are ready, or when the list of views to wait for becomes empty.
		 */
		void onShowContent(Object key);
		
		/**
		 * Called when a view is pending again after the content was shown.
		 */
		void onHideContent(Object key);
	}
	
	private final Object _key;
	private final List<IContent> _contentList;
	/**
	 * While the handler is enabled, each distinct listed item is in exactly one of these sets.
	 */
	private final Set<IContent> _pendingContent = new HashSet<IContent>();
	private final Set<IContent> _readyContent = new HashSet<IContent>();
	private final ReadyState _readyState;
	private final ContentReadyListener _listener;
	/**
	 * The ordinal is cached because readiness is checked with >=, so any later state also counts
	 * as ready. For example, with a target ordinal of 2, an item at 3 is ready and an item at 1 is
	 * pending.
	 */
	private final int _readyStateOrdinal;
	private final ThreadUtils _threadUtils;
	private boolean _enabled = true;
	/**
	 * Remembers the last callback sent to the listener, so that onShowContent and onHideContent
	 * fire only on a change.
	 */
	private boolean _contentShown = false;
	
	/**
	 * Construct a ContentReadyHandler to wait for a list of IContent to transition into the given state. It will wait if that state is not already.
	 */
	public ContentReadyHandler(final Object key, final List<IContent> contentList, final ContentReadyListener listener, final ReadyState state, ThreadUtils threadUtils) {
		this._threadUtils = threadUtils;
		this._key = key;
		this._listener = listener;
		this._contentList = contentList;
		this._readyState = state;
		this._readyStateOrdinal = state.ordinal();
		
		for(IContent content : contentList) {
			if(content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
				_readyContent.add(content);
			} else {
				_pendingContent.add(content);
			}
			
			content.getLifecycleDelegate().addReadyToDisplayHandler(this);
		}
		
		// With an empty list, nothing is pending, so onShowContent fires before the constructor
		// returns. The listener must already be usable at that point.
		updateContentShown();
	}
	
	public void setEnabled(boolean enabled) {
		// Setting the current value again does nothing, which keeps the handler from registering
		// twice with the same delegate.
		if(_enabled != enabled) {
			_enabled = enabled;
			
			for(IContent content : _contentList) {
				if(_enabled == true) {
					if(content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
						_readyContent.add(content);
						_pendingContent.remove(content);
					} else {
						_pendingContent.add(content);
						_readyContent.remove(content);
					}
					content.getLifecycleDelegate().addReadyToDisplayHandler(this);
				} else {
					content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
					_pendingContent.clear();
					_readyContent.clear();
				}
			}
			
			// Disabling sends no callback and leaves _contentShown as it was. After re-enabling, a
			// show or hide fires only if the recomputed sets differ from that remembered result.
			if(_enabled == true) {
				updateContentShown();
			}
		}
	}
	
	@Override
	public void onDispatch(final IContent data) {
		// Off the main thread, the call re-posts itself to the UI thread. The set updates and
		// listener calls from signals therefore run on the main thread only.
		if(_threadUtils.isMainThread() == false) {
			_threadUtils.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					onDispatch(data);
				}
			});
		} else {
			// Signals arriving while the handler is disabled are dropped, including posted ones
			// that run after disabling. setEnabled(true) resyncs from the current states.
			if(_enabled == true) {
				final ReadyState readyState = data.getLifecycleDelegate().getReadyState();
				// The state is read when the signal is handled, not when it was sent, so a
				// re-posted call sees the latest state.
				if(readyState.ordinal() >= _readyStateOrdinal) {
					_readyContent.add(data);
					_pendingContent.remove(data);
				} else {
					_pendingContent.add(data);
					_readyContent.remove(data);
				}
				
				DpsLog.v(DpsLogCategory.FOLIO_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s", _key, readyState, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(), data instanceof IOverlayView ? ((IOverlayView)data).getData().id : null);
				updateContentShown();
			}
		}
	}
	
	private void updateContentShown() {
		// For example, with three items where two are ready, nothing is shown. When the third
		// becomes ready, show fires once. If one then drops back, hide fires once.
		if(_pendingContent.isEmpty()) {
			if(_contentShown == false) {
				_contentShown = true;
				_listener.onShowContent(_key);
			}
		} else {
			if(_contentShown == true) {
				_contentShown = false;
				_listener.onHideContent(_key);
			}
		}
	}
}
