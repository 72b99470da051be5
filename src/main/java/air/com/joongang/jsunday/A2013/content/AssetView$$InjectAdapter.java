package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.utils.BitmapUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of air.com.joongang.jsunday.A2013.content.AssetView
 * 
 */
public final class AssetView$$InjectAdapter extends Binding<AssetView> implements MembersInjector<AssetView> {
    private Binding<ThreadUtils> _threadUtils;
    private Binding<MemoryManager> _memoryManager;
    private Binding<BitmapUtils> _bitmapUtils;
    private Binding<FolioViewModel> _folioViewModel;

    public AssetView$$InjectAdapter() {
        // Members-only binding: the provide key is null and the key is the "members/" form.
        // AssetView is built by its own constructor, and this binding only fills its fields.
        super(null, "members/air.com.joongang.jsunday.A2013.content.AssetView", NOT_SINGLETON, AssetView.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // The binding keys are fully qualified type names and must match what the graph provides,
        // or the link fails.
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", AssetView.class);
        _memoryManager = (Binding<MemoryManager>)linker.requestBinding("air.com.joongang.jsunday.A2013.content.MemoryManager", AssetView.class);
        _bitmapUtils = (Binding<BitmapUtils>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.BitmapUtils", AssetView.class);
        _folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel", AssetView.class);
    }

    /**
     * Registers any member or field injections needed by {@code object}.
     * In this method, implementations of this interface should invoke dependencies'
     * {@link Binding#get get()} methods to inject the corresponding dependencies.
     */
    @Override
    public void injectMembers(AssetView object) {
        // The field assignments rely on package-private access, so the fields in AssetView must
        // not become private.
        object._threadUtils = _threadUtils.get();
        object._memoryManager = _memoryManager.get();
        object._bitmapUtils = _bitmapUtils.get();
        object._folioViewModel = _folioViewModel.get();
    }

    /**
     * Adds this binding's member injection dependencies into {@code injectableStatics}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> injectableStatics) {
        // The dependencies are reported as statics and none as instance dependencies, so they are
        // linked when the graph is validated.
        injectableStatics.add(_threadUtils);
        injectableStatics.add(_memoryManager);
        injectableStatics.add(_bitmapUtils);
        injectableStatics.add(_folioViewModel);
    }
}
