/*
 * Dagger adapter that builds the singleton LibraryViewModel. attach looks up a binding for every
 * dependency, and getDependencies reports those bindings to the graph. get calls the two-argument
 * constructor and then injectMembers to fill the five injected fields. attach must run before get
 * or injectMembers, because until then every binding field is null.
 */
package air.com.joongang.jsunday.A2013.library.model;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.library.operation.OperationManager;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.RenditionUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryViewModel$$InjectAdapter extends Binding<LibraryViewModel> implements Provider<LibraryViewModel>, MembersInjector<LibraryViewModel> {
    /**
     * Bindings for the constructor arguments. LibraryModel is requested here and again below as a
     * field, so the constructor argument and the _libraryModel field both come from the same key.
     */
    private Binding<SignalFactory> parameter_signalFactory;
    private Binding<LibraryModel> parameter_libraryModel;
    /**
     * Bindings for the package-private fields that injectMembers assigns directly.
     */
    private Binding<LibraryModel> field__libraryModel;
    private Binding<BackgroundExecutor> field__executor;
    private Binding<RenditionUtils> field__renditionUtils;
    private Binding<SettingsService> field__settingsService;
    private Binding<OperationManager> field__operationManager;

    public LibraryViewModel$$InjectAdapter() {
        // Registers under both the provide key and the members key, flagged as a singleton, with
        // LibraryViewModel.class as the requiring class.
        super("air.com.joongang.jsunday.A2013.library.model.LibraryViewModel", "members/air.com.joongang.jsunday.A2013.library.model.LibraryViewModel", true, LibraryViewModel.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name, and each request names LibraryViewModel as
        // the class that needs it.
        this.parameter_signalFactory = (Binding<SignalFactory>)linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", LibraryViewModel.class);
        this.parameter_libraryModel = (Binding<LibraryModel>)linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", LibraryViewModel.class);
        this.field__libraryModel = (Binding<LibraryModel>)linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", LibraryViewModel.class);
        this.field__executor = (Binding<BackgroundExecutor>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", LibraryViewModel.class);
        this.field__renditionUtils = (Binding<RenditionUtils>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.RenditionUtils", LibraryViewModel.class);
        this.field__settingsService = (Binding<SettingsService>)linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", LibraryViewModel.class);
        this.field__operationManager = (Binding<OperationManager>)linker.requestBinding("air.com.joongang.jsunday.A2013.library.operation.OperationManager", LibraryViewModel.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set2) {
        // The first set receives the constructor dependencies and the second the field
        // dependencies.
        set.add(this.parameter_signalFactory);
        set.add(this.parameter_libraryModel);
        set2.add(this.field__libraryModel);
        set2.add(this.field__executor);
        set2.add(this.field__renditionUtils);
        set2.add(this.field__settingsService);
        set2.add(this.field__operationManager);
    }

    @Override
    public LibraryViewModel get() {
        // Fields from this adapter are assigned only after the constructor returns, so the
        // constructor cannot count on them from here.
        LibraryViewModel newInstance = new LibraryViewModel(this.parameter_signalFactory.get(), this.parameter_libraryModel.get());
        injectMembers(newInstance);
        return newInstance;
    }

    @Override
    public void injectMembers(LibraryViewModel libraryViewModel) {
        // Direct assignment into package-private fields works only because the adapter sits in the
        // same package.
        libraryViewModel._libraryModel = this.field__libraryModel.get();
        libraryViewModel._executor = this.field__executor.get();
        libraryViewModel._renditionUtils = this.field__renditionUtils.get();
        libraryViewModel._settingsService = this.field__settingsService.get();
        libraryViewModel._operationManager = this.field__operationManager.get();
    }
}
