/*
 * Shows a web page inside the app, with a custom action bar holding back, forward, stop-or-refresh
 * and open-externally buttons. The constructor injects the fragment's dependencies; onCreateView
 * builds the WebView once, loads the URL taken from the host activity's intent and keeps the view
 * for reuse. Progress reported through the WebChromeClient drives updateProgress and
 * updateNavigationButtons, which keep the bar and the button states in step with the WebView.
 * Pause, resume and destroy are passed on to the WebView.
 */
package air.com.joongang.jsunday.A2013.webview;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.web.WebViewUtils;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.adobe.widget.ProgressBar;

import javax.inject.Inject;

public class InAppBrowserFragment extends Fragment {
  
  @Inject
  WebViewUtils _webViewUtils;
  
  @Inject
  ExternalIntentHandler _externalIntentHandler;
  
  @Inject
  WebViewClientFactory _webViewClientFactory;
  
  private ViewGroup _containerView = null;

  private WebView _webView = null;

  private ProgressBar _progressBar = null;

  private ImageButton _backButton = null;

  private ImageButton _forwardButton = null;

  private ImageButton _cancelRefreshButton = null;

  private ImageButton _externalButton = null;

  private String _url = null;

  /**
   * One button serves as both stop and refresh. At progress 100 the page is done and is reloaded;
   * below 100 the load is stopped, matching the icon that updateProgress sets.
   */
  private final OnClickListener _cancelRefreshClickListener = new OnClickListener() {
    public void onClick(View aV) {
      if (_webView.getProgress() == 100) {
        _webView.reload();
      } else {
        _webView.stopLoading();
      }
    }
  };

  private final OnClickListener _goBackClickListener = new OnClickListener() {
    public void onClick(View aV) {
      _webView.goBack();

      updateNavigationButtons();
    }
  };

  private final OnClickListener _goForwardClickListener = new OnClickListener() {
    public void onClick(View aV) {
      _webView.goForward();

      updateNavigationButtons();
    }
  };

  private final OnClickListener _openExternalClickListener = new OnClickListener() {
    public void onClick(View aV) {
      // getUrl is null when nothing has loaded yet, and then the click does nothing.
      String url = _webView.getUrl();
      if (url == null) {
        return;
      }
      _externalIntentHandler.handleUri(Uri.parse(url));
    }
  };

  private final WebChromeClient _webChromeClient = new WebChromeClient() {
    @Override
    public void onProgressChanged(WebView aView, int aProgress) {

      updateProgress(aProgress);

      updateNavigationButtons();
    }
  };

  public InAppBrowserFragment() {
      // Fields are injected from the application graph here, so they are set before any lifecycle
      // method uses them.
      MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  @Override
  public void onDestroy() {
    // Loading a blank page replaces the current one, so its content stops before the fragment goes
    // away.
    _webView.loadUrl("about:blank");

    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
    // On a later call the kept view still belongs to its old parent. Android refuses to add a view
    // that already has a parent, so the view is detached first and only the action bar is rebuilt.
    if (_containerView != null) {
      if (_containerView.getParent() instanceof ViewGroup) {
        ((ViewGroup) _containerView.getParent()).removeView(_containerView);
      }

      updateActionBar(aInflater);

      return _containerView;
    }

    _containerView = (ViewGroup) aInflater.inflate(R.layout.inappbrowser_view, null);

    _webView = (WebView) _containerView.findViewById(R.id.appbrowser_inappbrowser_view_webview);
    _progressBar = (ProgressBar) _containerView.findViewById(R.id.appbrowser_inappbrowser_view_progressbar);

    // This must follow the WebView lookup, because updateActionBar reads the WebView's progress
    // and history.
    updateActionBar(aInflater);

    // The settings below run after applyViewerConfig, so they win for any option it also sets.
    // Pages are laid out at a wide viewport and zoomed out to fit, and pinch zoom works without
    // on-screen controls.
    _webViewUtils.applyViewerConfig(_webView);

    _webView.getSettings().setLoadWithOverviewMode(true);
    _webView.getSettings().setUseWideViewPort(true);

    _webView.getSettings().setSupportZoom(true);
    _webView.getSettings().setBuiltInZoomControls(true);
    _webView.getSettings().setDisplayZoomControls(false);

    _webView.setWebViewClient(_webViewClientFactory.createInAppBrowserClient());
    _webView.setWebChromeClient(_webChromeClient);

    // Precondition: the host activity's intent carries a string extra named url.
    _url = getActivity().getIntent().getExtras().getString("url");

    _webView.loadUrl(_url);

    return _containerView;
  }

  private void updateActionBar(LayoutInflater aInflater) {
    // Replace the default action bar content with the browser navigation controls.

    ActionBar myActionBar = getActivity().getActionBar();

    // Passing 0 with a single-flag mask clears only that flag, so these two lines hide the home
    // icon and the title and leave other options as they are.
    myActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
    myActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
    myActionBar.setDisplayShowCustomEnabled(true);

    View browserView = aInflater.inflate(R.layout.inappbrowser_actionbar_view, null);

    myActionBar.setCustomView(browserView);

    _backButton = (ImageButton) browserView.findViewById(R.id.appbrowser_inappbrowser_actionbar_view_back);
    _backButton.setOnClickListener(_goBackClickListener);

    _forwardButton = (ImageButton) browserView.findViewById(R.id.appbrowser_inappbrowser_actionbar_view_forward);
    _forwardButton.setOnClickListener(_goForwardClickListener);

    // The back and forward buttons must be assigned before this call, and the cancel button before
    // updateProgress, because both read them.
    updateNavigationButtons();

    _cancelRefreshButton = (ImageButton) browserView
        .findViewById(R.id.appbrowser_inappbrowser_actionbar_view_cancelrefresh);
    _cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);

    updateProgress(_webView.getProgress());

    _externalButton = (ImageButton) browserView.findViewById(R.id.appbrowser_inappbrowser_actionbar_view_external);
    _externalButton.setOnClickListener(_openExternalClickListener);
  }

  private void updateNavigationButtons() {
    _backButton.setEnabled(_webView.canGoBack());
    _forwardButton.setEnabled(_webView.canGoForward());
  }

  /**
   * Example: progress 40 with the bar hidden shows the bar and gives the button the cancel icon. A
   * later 100 hides the bar and switches the button to refresh.
   */
  private void updateProgress(int aProgress) {
    // WebChromeClient callbacks can arrive while the fragment is detached, and getResources below
    // needs it attached.
    if (!isAdded()) {
      return;
    }

    // If still loading and progress is hidden, show progress bar.
    if (aProgress < 100 && _progressBar.getVisibility() == View.GONE) {
      _progressBar.setVisibility(View.VISIBLE);

      _cancelRefreshButton.setImageResource(R.drawable.icon_actionbar_close);
      _cancelRefreshButton.setContentDescription(getResources().getString(R.string.appbrowser_action_cancel));
    }

    _progressBar.setProgress(aProgress);

    // Hide progress indicator when 100% and set stop button to refresh
    if (aProgress == 100) {
      _progressBar.setVisibility(View.GONE);

      _cancelRefreshButton.setImageResource(R.drawable.icon_actionbar_refresh);
      _cancelRefreshButton.setContentDescription(getResources().getString(R.string.appbrowser_action_refresh));
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // The WebView stays null until onCreateView has run.
    if (_webView != null) {
      _webView.onPause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (_webView != null) {
      _webView.onResume();
    }
  }
}
