/*
 * Drives a WebOverlayView through the overlay lifecycle, loading and unloading its web content as
 * it moves. With auto start on and zero delay, content loads as soon as it is near or in view.
 * Otherwise entering view only marks it FULL ready, and loading waits for onAutoStart. Loads and
 * unloads are queued on the view, each cancelling the other's pending run. Moving from in view
 * back to near hides the soft keyboard and clears the view's focus.
 */
package air.com.joongang.jsunday.A2013.content.delegates;

import air.com.joongang.jsunday.A2013.content.overlays.OverlayLifecycleDelegate;
import air.com.joongang.jsunday.A2013.content.overlays.web.WebOverlayView;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.Executor;

public class WebOverlayLifecycleDelegate extends OverlayLifecycleDelegate {
	
	private final WebOverlayView _webOverlayView;
	/**
	 * The auto-start settings are also passed to the superclass; they are kept here because the
	 * checks below read them directly.
	 */
	private final int _autoStartDelay;
	private final boolean _shouldAutoStart;
	
	private final Object _loadContentLock = new Object();

	private Runnable _loadRunnable = new Runnable() {

		@Override
		public void run() {
			_webOverlayView.loadContent();
		}
	};
	
	private Runnable _unloadRunnable = new Runnable() {

		@Override
		public void run() {
			_webOverlayView.unloadContent();
		}
	};

	// -----------------------------------------------------
    // Setup
    // -----------------------------------------------------
	
	WebOverlayLifecycleDelegate(final WebOverlayView parent,
			                    final boolean shouldAutoStart,
			                    final int autoStartDelay,
			                    final Executor mainExecutor,
			                    final ActivityLifecycleService lifecycleService,
			                    final SignalFactory signalFactory) {
		super(parent, shouldAutoStart, autoStartDelay, mainExecutor, lifecycleService, signalFactory);
		_webOverlayView = parent;	
		_autoStartDelay = autoStartDelay;
		_shouldAutoStart = shouldAutoStart;
	}
	
	// -----------------------------------------------------
    // Methods
    // -----------------------------------------------------
	
	@Override
	public void onAutoStart() {
		super.onAutoStart();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onAutoStart()");
		
		// Tracking and loading happen only when auto start is configured; with it off, this call
		// does no more than the superclass does.
		if (_shouldAutoStart) {
			_webOverlayView.getTracker().trackStart(true);
			loadContent();
		}
	}
	
	@Override
	protected boolean canAutoStart() {
		// Example: in view and focused with blockers {overlay} gives true, with {overlay, other}
		// gives false, and when not focused gives false.
		return _state == LifecycleState.IN_VIEW && _isFocused &&
			  (_visibilityBlockers.isEmpty() || //Collection empty
			  (_visibilityBlockers.size() == 1 && _visibilityBlockers.contains(_webOverlayView))); //Allow the overlay itself to block visibility
	}

	@Override
	public void onInView() {
		super.onInView();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");
		
		// With zero delay the content loads now. With a delay, or with auto start off, the overlay
		// is only marked FULL, so ready handlers fire but nothing loads yet.
		if (_shouldAutoStart && _autoStartDelay == 0) {
			//Start immediately if there is no delay
			loadContent();			
		}
		else {
			//Manually set the overlay as ready
			setReadyState(ReadyState.FULL);	
		}
    }
	
	@Override
	public void onNear(final int subPriority, final WindowLocation location) {
		// Captured before the super call overwrites _state.
		LifecycleState previousState = _state;
		super.onNear(subPriority, location);
		DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");
		
		//Clear focus when leaving the in-view state
		if (previousState.ordinal() > LifecycleState.NEAR.ordinal()) {
			InputMethodManager inputManager = (InputMethodManager)
			_webOverlayView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			inputManager.hideSoftInputFromWindow(_webOverlayView.getWindowToken(), 0);
			_webOverlayView.clearFocus();
		}
		
		// Near preloads only for zero-delay auto start; delayed overlays load later through
		// onAutoStart.
		if(_shouldAutoStart && _autoStartDelay == 0) {
			loadContent();
		}
	}
	
	@Override
	public void onOutside() {
		LifecycleState previousState = _state;
		super.onOutside();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");
		
		// Unloads when arriving from FAR, NEAR or IN_VIEW. From OUTSIDE or EXIT_FAR no new unload
		// is posted, but auto start is still reset.
		if (previousState.ordinal() > LifecycleState.OUTSIDE.ordinal()) {
			unloadContent();
		}
		resetAutoStart();
	}
	
	@Override
	public void onExitFar() {
		super.onExitFar();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
		unloadContent();
		resetAutoStart();
	}
	
	@Override
	public void onUnfocus() {
		super.onUnfocus();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");
		
		// A positioned overlay with zero-delay auto start only gets a forced reload, since it
		// reloads on its next near or in-view call. Every other case unloads right away.
		if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal() && _shouldAutoStart && _autoStartDelay == 0){
			_webOverlayView.forceNextReload();
		}
		else {		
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
	 * The lock makes cancel-then-post one step, so a load and an unload can never both be left
	 * pending.
	 */
	private void postExclusively(final Runnable runnable) {
		synchronized (_loadContentLock) {
			removeSupersededCallbacks();
			_webOverlayView.post(runnable);
		}
	}
	
	private void removeSupersededCallbacks() {
		//Clear any pending load/unload
		_webOverlayView.removeCallbacks(_unloadRunnable);
		_webOverlayView.removeCallbacks(_loadRunnable);
	}
}
