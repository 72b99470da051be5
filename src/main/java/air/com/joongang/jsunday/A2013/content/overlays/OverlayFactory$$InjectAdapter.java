/*
 * Builds and fills an OverlayFactory for the dependency-injection graph by looking up one binding
 * per injected field of OverlayFactory. The linker must call attach first; it stores the bindings
 * that getDependencies then reports and that injectMembers reads. get creates the instance and
 * hands it straight to injectMembers, so every OverlayFactory obtained through this adapter has
 * all thirteen fields set. The adapter writes the package-private fields of OverlayFactory
 * directly, which only works while both classes share a package.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.content.RendererFactory;
import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.pdf.PdfManager;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.BitmapUtils;
import air.com.joongang.jsunday.A2013.utils.MediaUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<OverlayFactory>} used to inject members on instances of {@code OverlayFactory}.
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory>
                                                 implements Provider<OverlayFactory>, MembersInjector<OverlayFactory>
{
    // Fields
    private Binding<RendererFactory> _rendererFactory;
    /**
     * These bindings, together with _rendererFactory above, stay null until attach runs. Calling
     * get or injectMembers before attach would fail with a NullPointerException on the first
     * field.
     */
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<PdfManager> _pdfManager;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ActivityLifecycleService> _activityLifecycleService;
    private Binding<OverlayBindingActionService> _bindingService;
    private Binding<BitmapUtils> _bitmapUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<MediaUtils> _mediaUtils;

    /**
     * Public Constructor
     */
    public OverlayFactory$$InjectAdapter()
    {
        // The first key is used to provide OverlayFactory and the "members/" key is used to inject
        // its members. The true flag marks the binding as a singleton, which matches the
        // @Singleton annotation on OverlayFactory.
        super("air.com.joongang.jsunday.A2013.content.overlays.OverlayFactory", "members/air.com.joongang.jsunday.A2013.content.overlays.OverlayFactory", true, OverlayFactory.class);
    }


    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public void attach(Linker linker)
    {
        // Each key is the fully qualified class name of a field type, and OverlayFactory.class is
        // passed as the requester. A new @Inject field in OverlayFactory needs a matching field
        // here, a request in this method, an entry in getDependencies and an assignment in
        // injectMembers, or it stays null.
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.RendererFactory", OverlayFactory.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", OverlayFactory.class);
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.image.BitmapFactory", OverlayFactory.class);
        _pdfManager = (Binding<PdfManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.pdf.PdfManager", OverlayFactory.class);
        _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel", OverlayFactory.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", OverlayFactory.class);
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", OverlayFactory.class);
        _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService", OverlayFactory.class);
        _bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService", OverlayFactory.class);
        _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.BitmapUtils", OverlayFactory.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", OverlayFactory.class);
        _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.MediaPlaybackManager", OverlayFactory.class);
        _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.MediaUtils", OverlayFactory.class);
    }

    /**
     * Used internally to collect dependencies for the current
     * binding.
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependencies)
    {
        // Only the direct dependencies go into dependencies, one per injected field.
        // injectedBindings is left untouched because the adapter injects no inherited members.
        dependencies.add(_rendererFactory);
        dependencies.add(_folioViewUtils);
        dependencies.add(_bitmapFactory);
        dependencies.add(_pdfManager);
        dependencies.add(_folioViewModel);
        dependencies.add(_threadUtils);
        dependencies.add(_signalFactory);
        dependencies.add(_activityLifecycleService);
        dependencies.add(_bindingService);
        dependencies.add(_bitmapUtils);
        dependencies.add(_executor);
        dependencies.add(_mediaManager);
        dependencies.add(_mediaUtils);
    }


    /**
     * Creates a new {@code OverlayFactory} and injects all of its
     * field dependencies.
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public OverlayFactory get()
    {
        // A new OverlayFactory is built here on each call, and the singleton flag given to the
        // constructor is what lets the graph hand out one shared instance.
        OverlayFactory result = new OverlayFactory();
        injectMembers(result);
        return result;
    }


    /**
     * Dagger internal method used to inject into fields.
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public void injectMembers(OverlayFactory theOverlayFactory)
    {
        // Each assignment calls get on the stored binding, so every field receives whatever
        // instance that binding provides at injection time. The order of the assignments has no
        // effect, because no assignment reads another.
        theOverlayFactory._rendererFactory = _rendererFactory.get();
        theOverlayFactory._folioViewUtils = _folioViewUtils.get();
        theOverlayFactory._bitmapFactory = _bitmapFactory.get();
        theOverlayFactory._pdfManager = _pdfManager.get();
        theOverlayFactory._folioViewModel = _folioViewModel.get();
        theOverlayFactory._threadUtils = _threadUtils.get();
        theOverlayFactory._signalFactory = _signalFactory.get();
        theOverlayFactory._activityLifecycleService = _activityLifecycleService.get();
        theOverlayFactory._bindingService = _bindingService.get();
        theOverlayFactory._bitmapUtils = _bitmapUtils.get();
        theOverlayFactory._executor = _executor.get();
        theOverlayFactory._mediaManager = _mediaManager.get();
        theOverlayFactory._mediaUtils = _mediaUtils.get();
    }
}
