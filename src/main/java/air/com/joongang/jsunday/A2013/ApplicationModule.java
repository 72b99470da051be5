/*
 * Supplies Dagger with the application-wide objects that have no injectable constructor, all
 * derived from one MainApplication held since construction. The module annotation lists the
 * classes the graph may inject and those whose static fields it fills; the hand-written adapter
 * mirrors these lists and wraps each provides method. The application under its three types and
 * the connectivity manager are singletons, while the graph and the authentication provider are
 * fetched anew on each request. The download manager aliases a shared implementation and the image
 * loader configures a shared instance. The module must be built with the application before any
 * graph using it can be created.
 */
package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioController;
import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.analytics.TrackerServiceUtils;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayStartTracker;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker;
import air.com.joongang.jsunday.A2013.analytics.overlays.VideoOverlayTracker;
import air.com.joongang.jsunday.A2013.auth.AuthenticationFragment;
import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.content.AssetView;
import air.com.joongang.jsunday.A2013.content.CrossfadeView;
import air.com.joongang.jsunday.A2013.content.HtmlAssetView;
import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.content.MemoryManager;
import air.com.joongang.jsunday.A2013.content.RendererFactory;
import air.com.joongang.jsunday.A2013.content.overlays.BackgroundAudioService;
import air.com.joongang.jsunday.A2013.content.overlays.CrossfadeOverlayView;
import air.com.joongang.jsunday.A2013.content.overlays.CustomVideoControls;
import air.com.joongang.jsunday.A2013.content.overlays.CustomVideoView;
import air.com.joongang.jsunday.A2013.content.overlays.FullscreenCustomVideoControls;
import air.com.joongang.jsunday.A2013.content.overlays.FullscreenVideoActivity;
import air.com.joongang.jsunday.A2013.content.overlays.ImageOverlayView;
import air.com.joongang.jsunday.A2013.content.overlays.ImagePanOverlayView;
import air.com.joongang.jsunday.A2013.content.overlays.ImageSequenceOverlayView;
import air.com.joongang.jsunday.A2013.content.overlays.ScrollableFrameOverlayView;
import air.com.joongang.jsunday.A2013.content.overlays.SlideshowAnimator;
import air.com.joongang.jsunday.A2013.content.overlays.VideoOverlayView;
import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayActionTasks;
import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService;
import air.com.joongang.jsunday.A2013.content.overlays.web.WebOverlayView;
import air.com.joongang.jsunday.A2013.distribution.DistributionService;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.folioview.FolioActivity;
import air.com.joongang.jsunday.A2013.folioview.controller.ArticleContentViewController;
import air.com.joongang.jsunday.A2013.folioview.controller.ArticleViewController;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewController;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.controller.NavigationController;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.folioview.model.VideoOverlayViewModel;
import air.com.joongang.jsunday.A2013.folioview.toc.TocListAdapter;
import air.com.joongang.jsunday.A2013.folioview.toc.TocListItemView;
import air.com.joongang.jsunday.A2013.folioview.toc.TocListView;
import air.com.joongang.jsunday.A2013.folioview.view.ArticleInfoView;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.image.BitmapPool;
import air.com.joongang.jsunday.A2013.jsapi.JsApiMediator;
import air.com.joongang.jsunday.A2013.jsapi.LibraryApiMediator;
import air.com.joongang.jsunday.A2013.jsapi.ReadingApiMediator;
import air.com.joongang.jsunday.A2013.library.CoverGridView;
import air.com.joongang.jsunday.A2013.library.CoverView;
import air.com.joongang.jsunday.A2013.library.EntitlementBannerView;
import air.com.joongang.jsunday.A2013.library.HtmlLibraryView;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.model.LibraryViewModel;
import air.com.joongang.jsunday.A2013.library.operation.ArticleParse;
import air.com.joongang.jsunday.A2013.library.operation.BaseFolioDownload;
import air.com.joongang.jsunday.A2013.library.operation.BaseSectionDownload;
import air.com.joongang.jsunday.A2013.library.operation.DownloadManager;
import air.com.joongang.jsunday.A2013.library.operation.FolioArchive;
import air.com.joongang.jsunday.A2013.library.operation.FolioDownload;
import air.com.joongang.jsunday.A2013.library.operation.FolioParse;
import air.com.joongang.jsunday.A2013.library.operation.FolioPurchase;
import air.com.joongang.jsunday.A2013.library.operation.FolioUpdate;
import air.com.joongang.jsunday.A2013.library.operation.GetFolioInfo;
import air.com.joongang.jsunday.A2013.library.operation.LibraryUpdate;
import air.com.joongang.jsunday.A2013.library.operation.LoadPreview;
import air.com.joongang.jsunday.A2013.library.operation.OperationFactory;
import air.com.joongang.jsunday.A2013.library.operation.PartDownload;
import air.com.joongang.jsunday.A2013.library.operation.RegisterReceipt;
import air.com.joongang.jsunday.A2013.library.operation.SectionDownload;
import air.com.joongang.jsunday.A2013.library.operation.SectionUpdate;
import air.com.joongang.jsunday.A2013.library.operation.SignIn;
import air.com.joongang.jsunday.A2013.library.operation.SignOut;
import air.com.joongang.jsunday.A2013.library.operation.StackDownloadManager;
import air.com.joongang.jsunday.A2013.library.operation.Subscribe;
import air.com.joongang.jsunday.A2013.library.operation.ViewFolio;
import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider;
import air.com.joongang.jsunday.A2013.library.settings.SettingsFragment;
import air.com.joongang.jsunday.A2013.library.settings.StorageSelectorFragment;
import air.com.joongang.jsunday.A2013.logging.LoggingService;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.FolioFactory;
import air.com.joongang.jsunday.A2013.model.FolioPart;
import air.com.joongang.jsunday.A2013.model.OtherFolioPart;
import air.com.joongang.jsunday.A2013.model.Section;
import air.com.joongang.jsunday.A2013.model.Subscription;
import air.com.joongang.jsunday.A2013.pdf.MuPdfLibrary;
import air.com.joongang.jsunday.A2013.persistence.ApplicationOpenHelper;
import air.com.joongang.jsunday.A2013.persistence.UpgradeHelper;
import air.com.joongang.jsunday.A2013.placeholder.SdcardBrowserActivity;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingArrayList;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingHashMap;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;
import air.com.joongang.jsunday.A2013.utils.StorageLocation;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.webview.DpsWebViewClient;
import air.com.joongang.jsunday.A2013.webview.DpsWebViewGestureListener;
import air.com.joongang.jsunday.A2013.webview.DpsWebViewJavascriptInterface;
import air.com.joongang.jsunday.A2013.webview.InAppBrowserFragment;
import air.com.joongang.jsunday.A2013.webview.JavascriptEventToViewerGesture;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.adobe.reader.ARApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The application's object graph: the classes taken from it or injected by it, the classes whose
 * static members it sets, and what it provides that has no injectable constructor.
 * 
 * NOTE: the build runs no annotation processing, so ApplicationModule$$ModuleAdapter is written by
 * hand; each entry here has its line there, and a class is listed only once it is compiled.
 */
@Module(
	injects = {
		AnalyticsFolioController.class,
		ApplicationOpenHelper.class,
		Article.class,
		ArticleContentViewController.class,
		ArticleInfoView.class,
		ArticleParse.class,
		ArticleViewController.class,
		AssetView.class,
		AuthenticationFragment.class,
		BackgroundAudioService.class,
		BackgroundExecutor.class,
		BitmapFactory.class,
		BitmapPool.class,
		CoverGridView.class,
		CoverView.class,
		CrossfadeOverlayView.class,
		CrossfadeView.class,
		CustomVideoControls.class,
		CustomVideoView.class,
		DistributionService.class,
		DpsWebViewClient.class,
		DpsWebViewGestureListener.class,
		DpsWebViewJavascriptInterface.class,
		EntitlementBannerView.class,
		EntitlementService.class,
		ExternalIntentHandler.class,
		Folio.class,
		FolioActivity.class,
		FolioArchive.class,
		FolioDownload.class,
		FolioFactory.class,
		FolioParse.class,
		FolioPreviewProvider.class,
		FolioPurchase.class,
		FolioUpdate.class,
		FolioViewController.class,
		FolioViewModel.class,
		FullscreenCustomVideoControls.class,
		FullscreenVideoActivity.class,
		GetFolioInfo.class,
		HtmlAssetView.class,
		HtmlLibraryFragment.class,
		HtmlLibraryView.class,
		ImageOverlayView.class,
		ImagePanOverlayView.class,
		ImageSequenceOverlayView.class,
		InAppBrowserFragment.class,
		JavascriptEventToViewerGesture.class,
		JsApiMediator.class,
		LibraryActivity.class,
		LibraryApiMediator.class,
		LibraryModel.class,
		LibraryUpdate.class,
		LibraryViewModel.class,
		LoadPreview.class,
		LoggingService.class,
		MediaPlaybackManager.class,
		MemoryManager.class,
		NativeLibraryFragment.class,
		NavigationController.class,
		NetworkUtils.class,
		OperationFactory.class,
		OtherFolioPart.class,
		OverlayActionTasks.OpenLinkActionTask.class,
		OverlayActionTasks.ParallelActionTask.class,
		OverlayBindingActionService.class,
		OverlayStartTracker.class,
		OverlayTracker.class,
		PartDownload.class,
		PurchasingServiceFactory.class,
		ReadingApiMediator.class,
		RegisterReceipt.class,
		RendererFactory.class,
		ScrollableFrameOverlayView.class,
		SdcardBrowserActivity.class,
		Section.class,
		SectionDownload.class,
		SectionUpdate.class,
		SettingsFragment.class,
		SettingsService.class,
		SignIn.class,
		SignOut.class,
		SlideshowAnimator.class,
		StackDownloadManager.class,
		StorageLocation.class,
		StorageSelectorFragment.class,
		Subscribe.class,
		Subscription.class,
		TocListAdapter.class,
		TocListItemView.class,
		TocListView.class,
		TrackerService.class,
		TrackerServiceUtils.class,
		UpgradeHelper.class,
		VideoOverlayTracker.class,
		VideoOverlayView.class,
		VideoOverlayViewModel.class,
		ViewFolio.class,
		WebOverlayView.class,
	},
	staticInjections = {
		ARApp.class,
		BaseFolioDownload.class,
		BaseSectionDownload.class,
		BitmapFactory.class,
		Folio.class,
		FolioArchive.class,
		FolioPart.class,
		FolioViewUtils.class,
		MuPdfLibrary.class,
		Section.class,
		SignalingArrayList.class,
		SignalingHashMap.class,
		Subscription.class,
	}
)
public class ApplicationModule {

	// The only state in the module; every provides method reads it and none changes it. If it is
	// null, the three application providers return null and provideConnectivityManager and
	// provideObjectGraph throw NullPointerException.
	private final MainApplication _application;

	// Stores the reference as given; nothing is read from the application until a provides method
	// runs.
	public ApplicationModule(MainApplication application) {
		_application = application;
	}

	// Context, Application and MainApplication all return this one field. For example, a class
	// injected with both Context and MainApplication holds two references to the same object.
	@Provides @Singleton
	Context provideContext() {
		return _application;
	}

	@Provides @Singleton
	Application provideApplication() {
		// The same object under the Android base type, for code that only needs Application's API.
		return _application;
	}

	@Provides @Singleton
	MainApplication provideMainApplication() {
		// The concrete type, for callers that need MainApplication's own methods; @Singleton makes
		// the graph keep the first result.
		return _application;
	}

	@Provides @Singleton
	ConnectivityManager provideConnectivityManager() {
		// getSystemService returns Object, hence the cast; @Singleton means the service is looked
		// up once per graph.
		return (ConnectivityManager) _application.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The graph this module belongs to, for objects that inject what they create.
	 */
	@Provides
	ObjectGraph provideObjectGraph() {
		// Without @Singleton, each injection asks the application again and receives whatever
		// graph it holds at that moment. Objects that create others at run time can inject them
		// through this graph.
		return _application.getApplicationGraph();
	}

	/**
	 * Users are signed in through the entitlement service.
	 */
	@Provides
	AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
		// The entitlement service is returned as is, so it must implement AuthenticationProvider
		// for this to compile. Without @Singleton each request fetches EntitlementService again,
		// and whether that yields one instance depends on EntitlementService's own scope.
		return entitlementService;
	}

	/**
	 * Downloads are queued and notified by the stack download manager.
	 */
	@Provides @Singleton
	DownloadManager provideDownloadManager(StackDownloadManager stackDownloadManager) {
		// @Singleton caches the first result under DownloadManager, so every holder of a
		// DownloadManager shares that StackDownloadManager. Code that injects StackDownloadManager
		// directly gets the same object only if that class is itself scoped.
		return stackDownloadManager;
	}

	/**
	 * The image loader's one instance, configured on first use to keep what it loads on disc, where
	 * LoadPreview finds the file of a preview it loaded.
	 */
	@Provides @Singleton
	ImageLoader provideImageLoader() {
		// ImageLoader.getInstance returns the library's process-wide instance, so a configuration
		// applied anywhere in the process is seen here too.
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Skips init when the loader is already configured. A configuration made elsewhere then
		// wins, and the disc-cache default below does not apply.
		if (!imageLoader.isInited()) {
			// Built from the application context. The default display options turn on the disc
			// cache for every load that passes no options of its own.
			imageLoader.init(new ImageLoaderConfiguration.Builder(_application)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).build()).build());
		}
		// Returned whether or not this call did the initialisation.
		return imageLoader;
	}
}
