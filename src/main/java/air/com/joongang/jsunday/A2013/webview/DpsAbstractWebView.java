package air.com.joongang.jsunday.A2013.webview;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegate;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.folioview.gesture.FolioViewGestureDetector;
import air.com.joongang.jsunday.A2013.folioview.gesture.HasOnDoubleTapListener;
import air.com.joongang.jsunday.A2013.folioview.gesture.HasOnGestureListener;
import air.com.joongang.jsunday.A2013.folioview.gesture.OnGestureListener;
import air.com.joongang.jsunday.A2013.folioview.gesture.VisibilityOverrider;
import air.com.joongang.jsunday.A2013.jsapi.ReadingApiMediator;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Base of the web views of folios: HTML articles and web overlays. It loads its page when the
 * lifecycle delegate its subclass sets asks for it and counts as ready once the page has finished,
 * opening a named anchor if one is waiting; it pauses while its activity is paused. Its JavaScript event bridge (interface
 * "viewerEventBridge") reports the page's touch handling, so gestures the page does not take go to
 * the reader's central gesture detector; its gestures reach it through that detector too.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class DpsAbstractWebView extends WebView implements IContent, HasOnGestureListener, HasOnDoubleTapListener, VisibilityOverrider
{
	@Inject
	protected BackgroundExecutor _backgroundExecutor;
	@Inject
	protected FolioViewGestureDetector _centralGestureDetector;

	/**
	 * Set by the subclass constructor.
	 */
	protected ContentLifecycleDelegate _lifecycleDelegate;
	/**
	 * The anchor to open once the page has loaded.
	 */
	protected final AtomicReference<String> _namedAnchor = new AtomicReference<String>();
	protected Uri _uri;
	protected boolean _scaleContentToFit = false;
	protected boolean _useTransparentBackground = false;
	protected boolean _userInteractionEnabled = true;

	private final String _id;
	private final ActivityLifecycleService _activityLifecycleService;

	/**
	 * The page pauses (timers, media) while its activity is paused.
	 */
	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			// The signals come for every activity; only the one hosting this view counts.
			if (activity == getContext())
				onPause();
		}
	};

	private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			if (activity == getContext())
				onResume();
		}
	};

	private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			// Unsubscribes from all three, so the lifecycle service keeps no reference to this
			// view once its activity is gone.
			if (activity == getContext())
			{
				_activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
				_activityLifecycleService.getActivityResumedSignal().remove(_activityResumedHandler);
				_activityLifecycleService.getActivityDestroyedSignal().remove(_activityDestroyedHandler);
			}
		}
	};

	private final DpsWebViewGestureListener _gestureListener;
	private final DpsWebViewClient _webViewClient;
	private boolean _isLoaded = false;
	private boolean _forceReload = false;
	private boolean _downReturned = false;
	private GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
	private MotionEvent _latestDownEvent = null;
	private MotionEvent _latestUpEvent = null;
	private float _latestX;
	private float _latestY;

	/**
	 * The id names the view to the event bridge (an overlay's id, or "HTMLArticle").
	 */
	public DpsAbstractWebView(Context context, String id, ActivityLifecycleService activityLifecycleService)
	{
		super(context);
		// Subclass constructors use their injected fields right after this one returns.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_id = id;
		_activityLifecycleService = activityLifecycleService;
		_gestureListener = new DpsWebViewGestureListener(this);

		// The event bridge and the injected anchor script both need JavaScript.
		getSettings().setJavaScriptEnabled(true);
		// Lets the page load file: URIs.
		getSettings().setAllowFileAccess(true);
		_webViewClient = new DpsWebViewClient();
		setWebViewClient(_webViewClient);
		// Added in the constructor because an interface only appears in pages loaded after it is
		// added.
		addJavascriptInterface(new DpsWebViewJavascriptInterface(new JavascriptEventToViewerGesture(this), id), "viewerEventBridge");

		// These stay registered until the hosting activity is destroyed; see
		// _activityDestroyedHandler.
		_activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		_activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
		_activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
	}

	// ********************************************************************************
	// Loading

	/**
	 * Loads the page unless it is loaded and no reload was asked for; true if it starts loading.
	 */
	public boolean loadContent()
	{
		// Nothing happens without a URI, or when the page is loaded and no reload was asked for.
		if (_uri == null || (_isLoaded && !_forceReload))
			return false;

		DpsLog.d(DpsLogCategory.WEBVIEW, "Loading %s in web view %s", _uri, _id);
		// Counts as loaded as soon as loading starts, not when it finishes. A second call
		// meanwhile does nothing, and unloadContent can stop the load.
		_isLoaded = true;
		_forceReload = false;
		// Applied on every load, so a change to these fields takes effect at the next loadContent.
		// Wide viewport with overview mode fits the page to the view's width.
		getSettings().setUseWideViewPort(_scaleContentToFit);
		getSettings().setLoadWithOverviewMode(_scaleContentToFit);
		setBackgroundColor(_useTransparentBackground ? Color.TRANSPARENT : Color.WHITE);
		loadUrl(_uri.toString());
		return true;
	}

	/**
	 * Replaces the page by a blank one; the view hides until it loads again.
	 */
	public void unloadContent()
	{
		if (!_isLoaded)
			return;

		DpsLog.d(DpsLogCategory.WEBVIEW, "Unloading web view %s", _id);
		_isLoaded = false;
		stopLoading();
		// A blank page stops the old page's scripts and media. onPageFinished is not called for
		// it, so the view stays hidden.
		loadUrl("about:blank");
		// Stays NONE and blocked until onPageFinished sets FULL and removes the blocker.
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
		_lifecycleDelegate.addVisibilityBlocker(this);
	}

	/**
	 * The next loadContent loads the page again even if it is loaded.
	 */
	public void forceNextReload()
	{
		_forceReload = true;
	}

	/**
	 * Called by DpsWebViewClient once a page other than the blank one has loaded.
	 */
	public void onPageFinished()
	{
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
		_lifecycleDelegate.removeVisibilityBlocker(this);

		// Taken once, so an anchor opens on the first finish after it was set and not on later
		// reloads.
		String anchor = _namedAnchor.getAndSet(null);
		// JSONObject.quote turns the anchor into a JavaScript string literal, so quotes in it
		// can't end the script.
		if (anchor != null)
			_webViewClient.injectJavascript(this, "window.location.hash=" + JSONObject.quote(anchor) + ";");
	}

	/**
	 * Whether the page may use the reading API, as trusted content may; enabled, its bridge joins the
	 * page under the name the library's bridge has, before the page loads.
	 */
	public void setReadingApiEnabled(boolean enabled)
	{
		// Only adds the bridge; false changes nothing. Like the event bridge, it only reaches
		// pages loaded afterwards.
		if (enabled)
			addJavascriptInterface(new ReadingApiMediator(this), "_adobedps_native_bridge");
	}

	public boolean isUserInteractionEnabled()
	{
		return _userInteractionEnabled;
	}

	// ********************************************************************************
	// Scaling

	/**
	 * The view is laid out at the content's scale; a page that is not fitted to the view's width
	 * is zoomed to the anchor scale.
	 */
	public void setScalingFactor(float anchorScale, float scale, Rect viewport, boolean completed)
	{
		// setInitialScale takes a percentage, so an anchor scale of 1.5 gives 150.
		if (!_scaleContentToFit)
			setInitialScale(Math.round(anchorScale * 100));
	}

	// ********************************************************************************
	// IContent

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		setLayerType(layerType, null);
		return true;
	}

	/**
	 * A loaded page takes about its view's size in 32-bit pixels.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		// Below NEAR the page counts as unloaded. This relies on the declaration order of
		// LifecycleState.
		if (lifecycleState.ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal())
			return 0;

		int width = getWidth();
		int height = getHeight();
		ViewGroup.LayoutParams params = getLayoutParams();
		// The size is 0 before layout, so the layout params are used instead. MATCH_PARENT and
		// WRAP_CONTENT are negative and count as 0.
		if ((width == 0 || height == 0) && params != null)
		{
			width = Math.max(0, params.width);
			height = Math.max(0, params.height);
		}
		// For example, 768 x 1024 gives 3145728 bytes.
		return width * height * 4;
	}

	// ********************************************************************************
	// Gestures

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		return _gestureListener;
	}

	/**
	 * A web view waiting to load (tap to load) still takes gestures.
	 */
	@Override
	public boolean actingVisible()
	{
		return getVisibility() != GONE;
	}

	/**
	 * Keeps the latest touch positions and down and up events for the event bridge. A gesture
	 * the central detector has taken does not reach the page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Raw positions are screen coordinates, not the view's. They are kept for every event,
		// even while interaction is off.
		_latestX = event.getRawX();
		_latestY = event.getRawY();
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Each new gesture starts undecided; its target is set later through
				// setGestureTarget.
				_gestureTarget = GestureTarget.UNKNOWN;
				// A copy, since the system reuses the event after this returns. The copy it
				// replaces is recycled.
				replaceLatestDownEvent(MotionEvent.obtain(event));
				break;
			case MotionEvent.ACTION_UP:
				replaceLatestUpEvent(MotionEvent.obtain(event));
				break;
		}

		// With interaction off, events are still recorded above, but the page gets none and the
		// view claims no gesture.
		if (!_userInteractionEnabled)
			return false;
		// Once the central detector has the gesture, the rest of it is kept from the page but
		// still claimed by this view.
		if (_gestureTarget == GestureTarget.CENTRAL)
			return true;

		boolean handled = super.onTouchEvent(event);
		// On a down, this is true if the page took it or setDownReturned asked for true. Returning
		// true keeps the rest of the gesture coming to this view.
		return event.getActionMasked() == MotionEvent.ACTION_DOWN ? handled || _downReturned : handled;
	}

	/**
	 * Gives the page the event as it is, e.g. the cancel of a gesture the central detector took.
	 */
	public void consumeTouchEvent(MotionEvent event)
	{
		// Goes past the recording and routing in onTouchEvent straight to the page.
		super.onTouchEvent(event);
	}

	/**
	 * The down event to answer a touch start with (API 15).
	 */
	public void setDownReturned(boolean downReturned)
	{
		_downReturned = downReturned;
	}

	public GestureTarget getGestureTarget()
	{
		return _gestureTarget;
	}

	public void setGestureTarget(GestureTarget gestureTarget)
	{
		_gestureTarget = gestureTarget;
	}

	public float getLatestX()
	{
		return _latestX;
	}

	public float getLatestY()
	{
		return _latestY;
	}

	/**
	 * Whether the page is wider than the view, so it can scroll sideways.
	 */
	public boolean isOffsetX()
	{
		return computeHorizontalScrollRange() > computeHorizontalScrollExtent();
	}

	/**
	 * Whether the page is taller than the view, so it can scroll up and down.
	 */
	public boolean isOffsetY()
	{
		return computeVerticalScrollRange() > computeVerticalScrollExtent();
	}

	/**
	 * The latest down event, once; the caller recycles it.
	 */
	public synchronized MotionEvent retrieveLatestDownEventForConsumption()
	{
		// Once handed out and cleared, the event is no longer recycled here; the caller owns it.
		MotionEvent event = _latestDownEvent;
		_latestDownEvent = null;
		return event;
	}

	/**
	 * The latest up event, once; the caller recycles it.
	 */
	public synchronized MotionEvent retrieveLatestUpEventForConsumption()
	{
		MotionEvent event = _latestUpEvent;
		_latestUpEvent = null;
		return event;
	}

	private synchronized void replaceLatestDownEvent(MotionEvent event)
	{
		// Only a copy nobody has taken is recycled; a taken one is already null here.
		if (_latestDownEvent != null)
			_latestDownEvent.recycle();
		_latestDownEvent = event;
	}

	private synchronized void replaceLatestUpEvent(MotionEvent event)
	{
		if (_latestUpEvent != null)
			_latestUpEvent.recycle();
		_latestUpEvent = event;
	}
}
