/*
 * Answers touch gestures on a DpsAbstractWebView, deciding whether a gesture is claimed and
 * loading the view's content when a hidden view is tapped. The constructor stores the view and
 * then injects TrackerService from the application graph, which onSingleTapConfirmed uses to
 * record link clicks for web overlays. onDown also starts an overlay's tracker on every press.
 */
package air.com.joongang.jsunday.A2013.webview;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.analytics.UrlDestination;
import air.com.joongang.jsunday.A2013.content.overlays.web.WebOverlayView;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.WebviewOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.folioview.gesture.OnGestureListener;
import air.com.joongang.jsunday.A2013.utils.UriUtils;

import android.view.MotionEvent;
import android.view.View;

import javax.inject.Inject;

/**
 * Class to handle gestures sent to the WebView.
 */
public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {

	@Inject
	TrackerService _trackerService;

	/** The DpsAbstractWebView that we'll interact with. */
	private final DpsAbstractWebView _dpsWebView;

	/**
	 * Constructs an instance of DpsWebViewGestureListener.
	 * @param dpsAbstractWebView to interact with for all of our gesture handling needs.
	 */
	DpsWebViewGestureListener(DpsAbstractWebView dpsAbstractWebView) {
		_dpsWebView = dpsAbstractWebView;
		// Injection happens inside the constructor, so the tracker is ready before any gesture
		// callback can run.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Start tracking on web overlays.
		if (_dpsWebView instanceof WebOverlayView) {
			((WebOverlayView) _dpsWebView).getTracker().trackStart(false);
		}
		// The press is claimed when the view is hidden, so that a later tap can load it, or when
		// user interaction is enabled; a visible view with interaction off lets the gesture pass.
		return _dpsWebView.getVisibility() != View.VISIBLE || _dpsWebView.isUserInteractionEnabled();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (_dpsWebView.getVisibility() != View.VISIBLE) {
			if (_dpsWebView.loadContent()) {
				if (_dpsWebView instanceof WebOverlayView) {
					WebviewOverlay webviewOverlay = ((WebOverlayView) _dpsWebView).getFolioOverlay();
					// Only http URIs are reported, as clicks opened in the web viewer.
					if (UriUtils.isHttpUri(webviewOverlay.uri)) {
						_trackerService.trackURLClicks(webviewOverlay.uri.toString(), UrlDestination.IN_WEB_VIEWER,
								webviewOverlay.id, OverlayType.WEBVIEW);
					}
				}

			}
			// A tap on a hidden view is consumed whether or not loadContent succeeded.
			return true;
		}
		return false;
	}

	@Override
	public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D scroll) {
		DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", scroll.x, scroll.y);
		// The scroll is returned unchanged, so every requested movement is allowed.
		return scroll;
	}

}
