/*
 * Stateless singleton that builds the HTML-asset and web-overlay lifecycle delegates, passing
 * every argument straight to their constructors. Those constructors are package-private, so code
 * outside this package obtains delegates through this factory.
 */
package air.com.joongang.jsunday.A2013.content.delegates;

import air.com.joongang.jsunday.A2013.content.HtmlAssetView;
import air.com.joongang.jsunday.A2013.content.LoadPriority;
import air.com.joongang.jsunday.A2013.content.overlays.web.WebOverlayView;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentLifecycleDelegateFactory {
	
	@Inject
	public ContentLifecycleDelegateFactory() { }
	
	public HtmlAssetLifecycleDelegate createHtmlAssetLifecycleDelegate(final HtmlAssetView parent,
																	   final LoadPriority.ContentType type,
																	   final SignalFactory signalFactory) {
		return new HtmlAssetLifecycleDelegate(parent, type, signalFactory);
	}
	
	/**
	 * In the resulting delegate, shouldAutoStart together with an autoStartDelay of 0 makes
	 * content load as soon as it is near or in view. Any other combination defers loading to
	 * onAutoStart.
	 */
	public WebOverlayLifecycleDelegate createWebOverlayLifecycleDelegate(final WebOverlayView parent,
																		 final boolean shouldAutoStart,
																		 final int autoStartDelay,
																		 final Executor mainExecutor,
																		 final ActivityLifecycleService lifecycleService,
																		 final SignalFactory signalFactory) {
		return new WebOverlayLifecycleDelegate(parent, shouldAutoStart, autoStartDelay, mainExecutor, lifecycleService, signalFactory);
	}
}
