package air.com.joongang.jsunday.A2013;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import air.com.joongang.jsunday.A2013.jsapi.JsApiMediator;

import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays a web page's part on the app's JavaScript bridge, as Robolectric's WebView runs no
 * JavaScript: it sends the page's messages to the bridge the app added to the view and reads the
 * javascript: calls the app loads back into the view.
 */
public class WebPage {
	private final ShadowWebView _view;
	private final JsApiMediator _bridge;
	private final List<String> _calls = new ArrayList<String>();
	private String _lastUrl;

	public WebPage(WebView view) {
		_view = Shadows.shadowOf(view);
		// Null if the app added no interface under this name, which fails the next line.
		_bridge = (JsApiMediator) _view.getJavascriptInterface("_adobedps_native_bridge");
		assertNotNull("The page has no bridge", _bridge);
		// Starts from the URL loaded before this object existed, so that load is never recorded as
		// a call.
		_lastUrl = _view.getLastLoadedUrl();
	}

	/**
	 * Sends what the page's script passes to _adobedps_native_bridge.out (JSON; single quotes do).
	 * As in a WebView, the bridge is called on a thread of its own, so each call back to the page
	 * reaches the main looper as a task of its own.
	 */
	public void send(final String json) throws InterruptedException {
		Thread bridge = new Thread(new Runnable() {
			@Override
			public void run() {
				_bridge.out(json);
			}
		}, "JavaBridge");
		bridge.start();
		// send returns only after out has, so whatever the bridge posted is already queued on the
		// main looper when await runs.
		bridge.join();
	}

	/**
	 * Runs the main looper until the app has called the page with the text; gives that call and
	 * forgets it and the calls before it.
	 */
	public String await(String text) throws InterruptedException {
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		// Twenty seconds of wall-clock time, however many tasks run in it.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (int i = 0; i < _calls.size(); i++) {
				if (_calls.get(i).contains(text)) {
					String call = _calls.get(i);
					// The match and every earlier call are dropped, so a later await cannot find
					// them again.
					_calls.subList(0, i + 1).clear();
					return call;
				}
			}
			// With nothing queued, it sleeps to let other threads post work.
			if (looper.isIdle())
				Thread.sleep(10);
			else
				looper.runOneTask();
			// Only the last loaded URL is seen, so of two calls loaded within one task only the
			// second is recorded.
			record();
		}
		fail("The page got no call with " + text + "; it got " + _calls);
		return null;
	}

	private void record() {
		// Each call is a string of its own, so a repeated call is told apart from the last one.
		String url = _view.getLastLoadedUrl();
		if (url != _lastUrl && url != null && url.startsWith("javascript:"))
			_calls.add(url);
		_lastUrl = url;
	}
}
