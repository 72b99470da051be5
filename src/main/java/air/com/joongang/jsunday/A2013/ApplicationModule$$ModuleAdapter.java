/*
 * Registers ApplicationModule's provides methods with Dagger's runtime and declares which classes
 * the graph may inject or fill statically. The key arrays go to the superclass constructor, and
 * getBindings then receives the module instance and adds one nested adapter per provides method.
 * Each adapter holds that shared module and calls its method from get. The two adapters whose
 * methods take a parameter request that binding from the linker in attach and report it in
 * getDependencies, so attach has to run before get. Each key string and singleton flag here must
 * match the module's annotations, or lookups miss or instances are scoped differently.
 */
package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.library.operation.DownloadManager;
import air.com.joongang.jsunday.A2013.library.operation.StackDownloadManager;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manager of {@code ApplicationModule}'s injections and provides adapters, in the form Dagger
 * generates. Written by hand, since the build runs no annotation processing: each entry of the
 * module's {@code injects}, {@code staticInjections} and {@code @Provides} methods has its line
 * here. Dagger loads this class by name and fails without it.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * Members keys of the classes taken from the graph or injected by it; an interface would be
   * listed by its plain key. The graph refuses get and inject for any other class.
   */
  private static final String[] INJECTS = {
    "members/air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioController",
    "members/air.com.joongang.jsunday.A2013.persistence.ApplicationOpenHelper",
    "members/air.com.joongang.jsunday.A2013.model.Article",
    "members/air.com.joongang.jsunday.A2013.folioview.controller.ArticleContentViewController",
    "members/air.com.joongang.jsunday.A2013.folioview.view.ArticleInfoView",
    "members/air.com.joongang.jsunday.A2013.library.operation.ArticleParse",
    "members/air.com.joongang.jsunday.A2013.folioview.controller.ArticleViewController",
    "members/air.com.joongang.jsunday.A2013.content.AssetView",
    "members/air.com.joongang.jsunday.A2013.auth.AuthenticationFragment",
    "members/air.com.joongang.jsunday.A2013.content.overlays.BackgroundAudioService",
    "members/air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor",
    "members/air.com.joongang.jsunday.A2013.image.BitmapFactory",
    "members/air.com.joongang.jsunday.A2013.image.BitmapPool",
    "members/air.com.joongang.jsunday.A2013.library.CoverGridView",
    "members/air.com.joongang.jsunday.A2013.library.CoverView",
    "members/air.com.joongang.jsunday.A2013.content.overlays.CrossfadeOverlayView",
    "members/air.com.joongang.jsunday.A2013.content.CrossfadeView",
    "members/air.com.joongang.jsunday.A2013.content.overlays.CustomVideoControls",
    "members/air.com.joongang.jsunday.A2013.content.overlays.CustomVideoView",
    "members/air.com.joongang.jsunday.A2013.distribution.DistributionService",
    "members/air.com.joongang.jsunday.A2013.webview.DpsWebViewClient",
    "members/air.com.joongang.jsunday.A2013.webview.DpsWebViewGestureListener",
    "members/air.com.joongang.jsunday.A2013.webview.DpsWebViewJavascriptInterface",
    "members/air.com.joongang.jsunday.A2013.library.EntitlementBannerView",
    "members/air.com.joongang.jsunday.A2013.entitlement.EntitlementService",
    "members/air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler",
    "members/air.com.joongang.jsunday.A2013.model.Folio",
    "members/air.com.joongang.jsunday.A2013.folioview.FolioActivity",
    "members/air.com.joongang.jsunday.A2013.library.operation.FolioArchive",
    "members/air.com.joongang.jsunday.A2013.library.operation.FolioDownload",
    "members/air.com.joongang.jsunday.A2013.model.FolioFactory",
    "members/air.com.joongang.jsunday.A2013.library.operation.FolioParse",
    "members/air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider",
    "members/air.com.joongang.jsunday.A2013.library.operation.FolioPurchase",
    "members/air.com.joongang.jsunday.A2013.library.operation.FolioUpdate",
    "members/air.com.joongang.jsunday.A2013.folioview.controller.FolioViewController",
    "members/air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel",
    "members/air.com.joongang.jsunday.A2013.content.overlays.FullscreenCustomVideoControls",
    "members/air.com.joongang.jsunday.A2013.content.overlays.FullscreenVideoActivity",
    "members/air.com.joongang.jsunday.A2013.library.operation.GetFolioInfo",
    "members/air.com.joongang.jsunday.A2013.content.HtmlAssetView",
    "members/air.com.joongang.jsunday.A2013.HtmlLibraryFragment",
    "members/air.com.joongang.jsunday.A2013.library.HtmlLibraryView",
    "members/air.com.joongang.jsunday.A2013.content.overlays.ImageOverlayView",
    "members/air.com.joongang.jsunday.A2013.content.overlays.ImagePanOverlayView",
    "members/air.com.joongang.jsunday.A2013.content.overlays.ImageSequenceOverlayView",
    "members/air.com.joongang.jsunday.A2013.webview.InAppBrowserFragment",
    "members/air.com.joongang.jsunday.A2013.webview.JavascriptEventToViewerGesture",
    "members/air.com.joongang.jsunday.A2013.jsapi.JsApiMediator",
    "members/air.com.joongang.jsunday.A2013.LibraryActivity",
    "members/air.com.joongang.jsunday.A2013.jsapi.LibraryApiMediator",
    "members/air.com.joongang.jsunday.A2013.library.model.LibraryModel",
    "members/air.com.joongang.jsunday.A2013.library.operation.LibraryUpdate",
    "members/air.com.joongang.jsunday.A2013.library.model.LibraryViewModel",
    "members/air.com.joongang.jsunday.A2013.library.operation.LoadPreview",
    "members/air.com.joongang.jsunday.A2013.logging.LoggingService",
    "members/air.com.joongang.jsunday.A2013.content.MediaPlaybackManager",
    "members/air.com.joongang.jsunday.A2013.content.MemoryManager",
    "members/air.com.joongang.jsunday.A2013.NativeLibraryFragment",
    "members/air.com.joongang.jsunday.A2013.folioview.controller.NavigationController",
    "members/air.com.joongang.jsunday.A2013.utils.NetworkUtils",
    "members/air.com.joongang.jsunday.A2013.library.operation.OperationFactory",
    "members/air.com.joongang.jsunday.A2013.model.OtherFolioPart",
    "members/air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask",
    "members/air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayActionTasks$ParallelActionTask",
    "members/air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService",
    "members/air.com.joongang.jsunday.A2013.analytics.overlays.OverlayStartTracker",
    "members/air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker",
    "members/air.com.joongang.jsunday.A2013.library.operation.PartDownload",
    "members/air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory",
    "members/air.com.joongang.jsunday.A2013.jsapi.ReadingApiMediator",
    "members/air.com.joongang.jsunday.A2013.library.operation.RegisterReceipt",
    "members/air.com.joongang.jsunday.A2013.content.RendererFactory",
    "members/air.com.joongang.jsunday.A2013.content.overlays.ScrollableFrameOverlayView",
    "members/air.com.joongang.jsunday.A2013.placeholder.SdcardBrowserActivity",
    "members/air.com.joongang.jsunday.A2013.model.Section",
    "members/air.com.joongang.jsunday.A2013.library.operation.SectionDownload",
    "members/air.com.joongang.jsunday.A2013.library.operation.SectionUpdate",
    "members/air.com.joongang.jsunday.A2013.library.settings.SettingsFragment",
    "members/air.com.joongang.jsunday.A2013.configuration.SettingsService",
    "members/air.com.joongang.jsunday.A2013.library.operation.SignIn",
    "members/air.com.joongang.jsunday.A2013.library.operation.SignOut",
    "members/air.com.joongang.jsunday.A2013.content.overlays.SlideshowAnimator",
    "members/air.com.joongang.jsunday.A2013.library.operation.StackDownloadManager",
    "members/air.com.joongang.jsunday.A2013.utils.StorageLocation",
    "members/air.com.joongang.jsunday.A2013.library.settings.StorageSelectorFragment",
    "members/air.com.joongang.jsunday.A2013.library.operation.Subscribe",
    "members/air.com.joongang.jsunday.A2013.model.Subscription",
    "members/air.com.joongang.jsunday.A2013.folioview.toc.TocListAdapter",
    "members/air.com.joongang.jsunday.A2013.folioview.toc.TocListItemView",
    "members/air.com.joongang.jsunday.A2013.folioview.toc.TocListView",
    "members/air.com.joongang.jsunday.A2013.analytics.TrackerService",
    "members/air.com.joongang.jsunday.A2013.analytics.TrackerServiceUtils",
    "members/air.com.joongang.jsunday.A2013.persistence.UpgradeHelper",
    "members/air.com.joongang.jsunday.A2013.analytics.overlays.VideoOverlayTracker",
    "members/air.com.joongang.jsunday.A2013.content.overlays.VideoOverlayView",
    "members/air.com.joongang.jsunday.A2013.folioview.model.VideoOverlayViewModel",
    "members/air.com.joongang.jsunday.A2013.library.operation.ViewFolio",
    "members/air.com.joongang.jsunday.A2013.content.overlays.web.WebOverlayView",
  };
  /**
   * Classes whose static members injectStatics sets, through their $$StaticInjection adapters.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {
    com.adobe.reader.ARApp.class,
    air.com.joongang.jsunday.A2013.library.operation.BaseFolioDownload.class,
    air.com.joongang.jsunday.A2013.library.operation.BaseSectionDownload.class,
    air.com.joongang.jsunday.A2013.image.BitmapFactory.class,
    air.com.joongang.jsunday.A2013.model.Folio.class,
    air.com.joongang.jsunday.A2013.library.operation.FolioArchive.class,
    air.com.joongang.jsunday.A2013.model.FolioPart.class,
    air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils.class,
    air.com.joongang.jsunday.A2013.pdf.MuPdfLibrary.class,
    air.com.joongang.jsunday.A2013.model.Section.class,
    air.com.joongang.jsunday.A2013.signal.collection.SignalingArrayList.class,
    air.com.joongang.jsunday.A2013.signal.collection.SignalingHashMap.class,
    air.com.joongang.jsunday.A2013.model.Subscription.class,
  };
  /**
   * Empty, so this module pulls in no bindings from other modules; any dependency not provided
   * here must be met by a class Dagger can build itself.
   */
  private static final Class<?>[] INCLUDES = { };

  /**
   * With complete set to true, Dagger reports any dependency of these bindings that the graph
   * cannot satisfy, instead of leaving it for another module to supply.
   */
  public ApplicationModule$$ModuleAdapter() {
    // Not overriding, complete and not a library, the defaults of @Module.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  /**
   * Used internally to obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getBindings(BindingsGroup bindings, ApplicationModule module) {
    // Keys are plain fully qualified type names because no provides method carries a qualifier; a
    // key that differs by one character from what an injection site asks for leaves that site
    // unbound.
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    // Context, Application and MainApplication each get their own adapter, although all three
    // methods return the same application field.
    bindings.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    bindings.contributeProvidesBinding("air.com.joongang.jsunday.A2013.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
    // Registered like any other type, so classes can ask the graph for the graph itself.
    bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphProvidesAdapter(module));
    // Keyed by the interface; the adapter resolves EntitlementService in attach and hands it out
    // under this key.
    bindings.contributeProvidesBinding("air.com.joongang.jsunday.A2013.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
    bindings.contributeProvidesBinding("air.com.joongang.jsunday.A2013.library.operation.DownloadManager", new ProvideDownloadManagerProvidesAdapter(module));
    // Every adapter receives the same module instance, so all provides methods run against one
    // MainApplication.
    bindings.contributeProvidesBinding("com.nostra13.universalimageloader.core.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
  }

  /**
   * A {@code Binding<android.content.Context>} implementation which provides the
   * instance from {@code ApplicationModule.provideContext()}.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    /**
     * The module passed to getBindings, shared with the sibling adapters; get calls back into it.
     */
    private final ApplicationModule module;

    public ProvideContextProvidesAdapter(ApplicationModule module) {
      // The arguments are the key and IS_SINGLETON, which has the linker cache the first result
      // per graph. They are followed by the module class and method name, which Dagger uses to
      // name this binding in its messages.
      super("android.content.Context", IS_SINGLETON, "air.com.joongang.jsunday.A2013.ApplicationModule", "provideContext");
      this.module = module;
      // Matches the false library flag given to the module adapter's constructor.
      setLibrary(false);
    }

    @Override
    public Context get() {
      // Reached only once per graph because of the singleton flag; the result is the application
      // held by the module.
      return module.provideContext();
    }
  }

  /**
   * A {@code Binding<android.app.Application>} implementation which provides the
   * instance from {@code ApplicationModule.provideApplication()}.
   */
  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application>
      implements Provider<Application> {
    private final ApplicationModule module;

    public ProvideApplicationProvidesAdapter(ApplicationModule module) {
      super("android.app.Application", IS_SINGLETON, "air.com.joongang.jsunday.A2013.ApplicationModule", "provideApplication");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Application get() {
      // Returns the same object as the Context and MainApplication adapters, so these three
      // singletons share one instance.
      return module.provideApplication();
    }
  }

  /**
   * A {@code Binding<MainApplication>} implementation which provides the
   * instance from {@code ApplicationModule.provideMainApplication()}.
   */
  public static final class ProvideMainApplicationProvidesAdapter extends ProvidesBinding<MainApplication>
      implements Provider<MainApplication> {
    private final ApplicationModule module;

    public ProvideMainApplicationProvidesAdapter(ApplicationModule module) {
      super("air.com.joongang.jsunday.A2013.MainApplication", IS_SINGLETON, "air.com.joongang.jsunday.A2013.ApplicationModule", "provideMainApplication");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public MainApplication get() {
      // The concrete application type, for code that needs its own methods rather than the Android
      // base class.
      return module.provideMainApplication();
    }
  }

  /**
   * A {@code Binding<android.net.ConnectivityManager>} implementation which provides the
   * instance from {@code ApplicationModule.provideConnectivityManager()}.
   */
  public static final class ProvideConnectivityManagerProvidesAdapter extends ProvidesBinding<ConnectivityManager>
      implements Provider<ConnectivityManager> {
    private final ApplicationModule module;

    public ProvideConnectivityManagerProvidesAdapter(ApplicationModule module) {
      super("android.net.ConnectivityManager", IS_SINGLETON, "air.com.joongang.jsunday.A2013.ApplicationModule", "provideConnectivityManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ConnectivityManager get() {
      // Looked up from the system on the first request, then served from the singleton cache.
      return module.provideConnectivityManager();
    }
  }

  /**
   * A {@code Binding<dagger.ObjectGraph>} implementation which provides the
   * instance from {@code ApplicationModule.provideObjectGraph()}.
   */
  public static final class ProvideObjectGraphProvidesAdapter extends ProvidesBinding<ObjectGraph>
      implements Provider<ObjectGraph> {
    private final ApplicationModule module;

    public ProvideObjectGraphProvidesAdapter(ApplicationModule module) {
      // Not a singleton, like the method it calls.
      super("dagger.ObjectGraph", NOT_SINGLETON, "air.com.joongang.jsunday.A2013.ApplicationModule", "provideObjectGraph");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ObjectGraph get() {
      // Each request calls through to the application; nothing is cached by this adapter.
      return module.provideObjectGraph();
    }
  }

  /**
   * A {@code Binding<AuthenticationProvider>} implementation which provides the
   * instance from {@code ApplicationModule.provideAuthenticationProvider(EntitlementService)}.
   */
  public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider>
      implements Provider<AuthenticationProvider> {
    /**
     * Same module instance as every other adapter built in getBindings.
     */
    private final ApplicationModule module;
    /**
     * Null until attach runs; get depends on it having been set.
     */
    private Binding<EntitlementService> entitlementService;

    public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
      // NOT_SINGLETON matches the method, which has no @Singleton. Each get makes a fresh call,
      // and any reuse of the instance comes from EntitlementService's own binding.
      super("air.com.joongang.jsunday.A2013.auth.AuthenticationProvider", NOT_SINGLETON, "air.com.joongang.jsunday.A2013.ApplicationModule", "provideAuthenticationProvider");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // The second argument names the requester in Dagger's error messages. No provides method of
      // this module supplies this key, so the linker resolves it from the class itself, and a
      // missing binding is reported when linking.
      entitlementService = (Binding<EntitlementService>) linker.requestBinding("air.com.joongang.jsunday.A2013.entitlement.EntitlementService", ApplicationModule.class);
    }

    /**
     * The method's parameter, so it goes in getBindings.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Leaving this out would hide the edge to EntitlementService from the graph's dependency
      // checks.
      getBindings.add(entitlementService);
    }

    /**
     * Returns the singleton EntitlementService, which the method hands on.
     */
    @Override
    public AuthenticationProvider get() {
      // Precondition: attach has run, otherwise entitlementService is still null and this throws
      // NullPointerException.
      return module.provideAuthenticationProvider(entitlementService.get());
    }
  }

  /**
   * A {@code Binding<DownloadManager>} implementation which provides the
   * instance from {@code ApplicationModule.provideDownloadManager(StackDownloadManager)}.
   */
  public static final class ProvideDownloadManagerProvidesAdapter extends ProvidesBinding<DownloadManager>
      implements Provider<DownloadManager> {
    private final ApplicationModule module;
    /**
     * Filled by attach from the concrete class key.
     */
    private Binding<StackDownloadManager> stackDownloadManager;

    public ProvideDownloadManagerProvidesAdapter(ApplicationModule module) {
      // IS_SINGLETON caches the first result under DownloadManager. Every injection of
      // DownloadManager then gets that one StackDownloadManager, even if StackDownloadManager
      // requested by its own key is scoped differently.
      super("air.com.joongang.jsunday.A2013.library.operation.DownloadManager", IS_SINGLETON, "air.com.joongang.jsunday.A2013.ApplicationModule", "provideDownloadManager");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Requested by the concrete class key, which this module never provides, so the linker
      // builds it from StackDownloadManager itself.
      stackDownloadManager = (Binding<StackDownloadManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.operation.StackDownloadManager", ApplicationModule.class);
    }

    /**
     * The method's parameter, so it goes in getBindings.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declared as a get dependency because provideDownloadManager takes it as a parameter.
      getBindings.add(stackDownloadManager);
    }

    @Override
    public DownloadManager get() {
      // Runs once per graph; the linked StackDownloadManager is fetched and passed through
      // unchanged.
      return module.provideDownloadManager(stackDownloadManager.get());
    }
  }

  /**
   * A {@code Binding<ImageLoader>} implementation which provides the
   * instance from {@code ApplicationModule.provideImageLoader()}.
   */
  public static final class ProvideImageLoaderProvidesAdapter extends ProvidesBinding<ImageLoader>
      implements Provider<ImageLoader> {
    private final ApplicationModule module;

    public ProvideImageLoaderProvidesAdapter(ApplicationModule module) {
      // Singleton both here and in the module, so the initialisation check in provideImageLoader
      // runs at most once per graph.
      super("com.nostra13.universalimageloader.core.ImageLoader", IS_SINGLETON, "air.com.joongang.jsunday.A2013.ApplicationModule", "provideImageLoader");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ImageLoader get() {
      // The loader returned is the library's shared instance, not one owned by this graph.
      return module.provideImageLoader();
    }
  }
}
