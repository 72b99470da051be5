/*
 * Extends the base lifecycle so an HtmlAssetView loads its content when it comes near or into view
 * and unloads it when it goes outside or exits far. Load and unload are posted to the view's queue
 * rather than run inline. Each post first cancels any pending load or unload, so only the latest
 * request runs. Losing focus while still far, near or in view marks the view for a forced reload
 * instead of unloading it.
 */
package air.com.joongang.jsunday.A2013.content.delegates;

import air.com.joongang.jsunday.A2013.content.HtmlAssetView;
import air.com.joongang.jsunday.A2013.content.LoadPriority;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

public class HtmlAssetLifecycleDelegate extends ContentLifecycleDelegate {
	private final HtmlAssetView _htmlAssetView;
	private final Object _loadContentLock = new Object();
	
	/**
	 * Held as fixed instances so removeCallbacks can find them by identity when a newer request
	 * supersedes them.
	 */
	private Runnable _loadRunnable = new Runnable() {

		@Override
		public void run() {
			_htmlAssetView.loadContent();
		}
	};
	
	private Runnable _unloadRunnable = new Runnable() {

		@Override
		public void run() {
			_htmlAssetView.unloadContent();
		}
	};

	// -----------------------------------------------------
    // Setup
    // -----------------------------------------------------
	
	HtmlAssetLifecycleDelegate(final HtmlAssetView parent,
			                   final LoadPriority.ContentType type,
			                   final SignalFactory signalFactory) {
		super(parent, type, signalFactory);
		_htmlAssetView = parent;
	}
	
	// -----------------------------------------------------
    // Methods
    // -----------------------------------------------------

	@Override
    public void onInView() {
        // The super call runs first so state and load priority are current before the load is
        // queued.
        super.onInView();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");
		loadContent();
    }
	
	@Override
	public void onNear(final int subPriority, final WindowLocation location) {
		super.onNear(subPriority, location);
		DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");
		loadContent();
	}
	
	@Override
	public void onOutside() {
		super.onOutside();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");
		unloadContent();
	}
	
	@Override
	public void onExitFar() {
		super.onExitFar();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
		unloadContent();
	}
	
	@Override
	public void onUnfocus() {
		super.onUnfocus();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");
		
		// Ordinals run EXIT_FAR 0, OUTSIDE 1, FAR 2, NEAR 3, IN_VIEW 4. FAR, NEAR and IN_VIEW
		// force a reload next time, while OUTSIDE and EXIT_FAR unload.
		if(_state.ordinal() > LifecycleState.OUTSIDE.ordinal()) {
			_htmlAssetView.forceNextReload();
		} else {		
			unloadContent();
		}
	}
	
	private void loadContent() {
		postExclusively(_loadRunnable);
	}
	
	private void unloadContent() {
		postExclusively(_unloadRunnable);
	}
	
	/**
	 * The lock makes cancel-then-post a single step across threads. For example, if onNear and
	 * then onOutside arrive before the queue runs, the load is removed and only the unload runs.
	 */
	private void postExclusively(final Runnable runnable) {
		synchronized (_loadContentLock) {
			removeSupersededCallbacks();
			_htmlAssetView.post(runnable);
		}
	}
	
	private void removeSupersededCallbacks() {
		_htmlAssetView.removeCallbacks(_unloadRunnable);
		_htmlAssetView.removeCallbacks(_loadRunnable);
	}
}
