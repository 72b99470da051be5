package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioController;
import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegateFactory;
import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.CalledFromWrongThreadException;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;
import air.com.joongang.jsunday.A2013.webview.DpsAbstractWebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import org.json.JSONObject;

import javax.inject.Inject;

/**
 * This is an HTML View that displays HTML articles and applies scaling to the view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView implements IScalableContent
{

	/**
	 * Required, and its size must also be non-null, or the constructor throws.
	 */
	private final Asset _asset;
	private final LoadPriority.ContentType _contentType;
	private AnalyticsFolioController _analyticsContentTracker;
	private boolean _shouldNotifyContentHeightChanges;
	@Inject
	NetworkUtils _networkUtils;

	@Inject
	ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

	@Inject
	ThreadUtils _threadUtils;

	public HtmlAssetView(Context context, Asset asset, LoadPriority.ContentType contentType, String initialNamedAnchor, boolean readingApiEnabled, SignalFactory signalFactory, ActivityLifecycleService activityLifecycleService)
	{
		super(context, "HTMLArticle", activityLifecycleService);

		if(asset == null)
			throw new IllegalArgumentException("Asset is null");
		if(asset.size == null)
			throw new IllegalArgumentException("Asset size is null");
		_asset = asset;

		_contentType = contentType;

		// The anchor is applied through the base web view's _namedAnchor field.
		_namedAnchor.set(initialNamedAnchor);

		_uri = _asset.uri;

		_scaleContentToFit = true;
		_useTransparentBackground = false;
		_userInteractionEnabled = true;

		// The factory is an injected field, so injection must already have happened before this
		// line runs.
		_lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, contentType, signalFactory);
		// The view starts out blocked, and the lifecycle delegate removes the block once content
		// can be shown.
		_lifecycleDelegate.addVisibilityBlocker(this);  // initial state of an HtmlAssetView is invisible

		setReadingApiEnabled(readingApiEnabled);
	}

	/**
	 * Intentionally empty. The HTML view only reacts to setScalingFactor.
	 */
	@Override
	public void setViewportWhenScaled(Rect pTargetRect, boolean animated) {

	}

	/**
	 * Navigates within HTML content to the specified named anchor. Relies on the browser
	 * to interpret named anchor.
	 * @param namedAnchor named anchor, i.e. "myNamedAnchor" for <a name="myNamedAnchor">...</a>
	 */
	@SuppressLint("NewApi")
	public void navToNamedAnchor(String namedAnchor)
	{
		if(!_threadUtils.isMainThread())
			throw new CalledFromWrongThreadException("Must be called on main/ui thread");

		// quote the anchor so it stays a JavaScript string literal
		final String script = "window.location.hash=" + JSONObject.quote(namedAnchor) + ";";
		// Below API 19, evaluateJavascript does not exist, so the script is run as a javascript:
		// URL instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) // evaluateJavascript needs KitKat
		{
			loadUrl("javascript:" + script);
		}
		else
		{
			evaluateJavascript(script, null);
		}

	}

	/**
	 * Attaches analytics content tracker that will manage reporting of viewed html content
	 * @param analyticsContentTracker tracking delegate
	 * @param shouldNotifyContentHeightChanges true to report the content height once it is known, false otherwise
	 */
	public void setAnalyticsContentTracker(AnalyticsFolioController analyticsContentTracker, boolean shouldNotifyContentHeightChanges)
	{
		_analyticsContentTracker = analyticsContentTracker;
		_shouldNotifyContentHeightChanges = shouldNotifyContentHeightChanges;
	}

	//--------------------------------------
	//  View overrides
	//--------------------------------------

	@Override
	public void invalidate()
	{
		super.invalidate();

		// Reports only once. The flag is cleared on the first report and by
		// detachAnalyticsContentTracker.
		if(_analyticsContentTracker != null && _shouldNotifyContentHeightChanges)
		{
			final int contentHeight = getContentHeight();
			final int viewHeight = getHeight();
			if(contentHeight > 0 && viewHeight > 0)
			{
				// height > 0 means that content has finished loading. Report and block further updates for
				// this particular content object
				_shouldNotifyContentHeightChanges = false;

				// report content change
				_analyticsContentTracker.htmlContentHeightUpdated(contentHeight, viewHeight);
			}
		}
	}

	@Override
	public void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);

		if(_analyticsContentTracker != null)
		{
			// The vertical scroll offset is forwarded so the tracker can mark which pages were
			// viewed.
			_analyticsContentTracker.markPageViewedForHtmlContent(t);
		}
	}

	public void detachAnalyticsContentTracker()
	{
		_analyticsContentTracker = null;
		_shouldNotifyContentHeightChanges = false;
	}
}
