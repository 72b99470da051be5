package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.jsapi.LibraryApiMediator;
import air.com.joongang.jsunday.A2013.web.DpsWebChromeClient;
import air.com.joongang.jsunday.A2013.web.WebViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import javax.inject.Inject;

/**
 * A class that wraps view whose source is the entitlement banner app.
 * <p/>
 * This class will display entitlement banner to a view and hosts all javascript API bridges.
 */
public class EntitlementBannerView extends WebView
{
    @Inject
    WebViewUtils _webViewUtils;

    /**
     * Constructor
     *
     * @param context
     * @param attrs   attributes passed via XML
     */
    public EntitlementBannerView(Context context, AttributeSet attrs)
    {
        // Injection must come before applyViewerConfig; _webViewUtils is null until then. The
        // application context must be a MainApplication.
        super(context, attrs);

        // Inject dependencies
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

        // Apply page configuration
        this._webViewUtils.applyViewerConfig(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate()
    {
        // Register client-server bridge
        addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");

        // Load the entitlement banner app
        final String url = "file:///android_asset/banner/index.html";
        loadUrl(url);

        // Disable scroll bars
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // Disable long press
        setOnLongClickListener
                (
                        new OnLongClickListener()
                        {
                            @Override
                            public boolean onLongClick(View arg0)
                            {
                                // Consume the long click event so that
                                // we won't get combined copy/paste window
                                return true;
                            }
                        }
                );
        setLongClickable(false);

        //  Set UI Callback Event Handlers
        setWebChromeClient(new DpsWebChromeClient());
    }

    /**
     * Move and scroll events never reach the WebView, so the banner cannot be scrolled. Every
     * touch is consumed and none go to parent views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent arg0)
    {
        // Only pass down events that are necessary
        if (arg0.getAction() != MotionEvent.ACTION_MOVE &&
                arg0.getAction() != MotionEvent.ACTION_SCROLL) {
            super.onTouchEvent(arg0);
        }

        // Always consume the event by returning true
        return true;
    }
}
