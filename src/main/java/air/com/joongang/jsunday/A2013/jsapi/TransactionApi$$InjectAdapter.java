/*
 * Builds and fills TransactionApi instances for the Dagger object graph. It acts both as the
 * Provider that creates the object and as the MembersInjector that fills its fields. attach must
 * run before get or injectMembers, because it requests one Linker binding for each of the five
 * injected fields and one for the members of JsApiService. get creates the object through the
 * no-argument constructor and passes it to injectMembers. injectMembers copies each binding's
 * value into the matching field, then lets the supertype binding fill the inherited members.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.OperationFactory;
import air.com.joongang.jsunday.A2013.library.operation.OperationManager;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code members/air.com.joongang.jsunday.A2013.jsapi.TransactionApi}
 * .
 */
public final class TransactionApi$$InjectAdapter extends Binding<TransactionApi> implements MembersInjector<TransactionApi>, Provider<TransactionApi>
{
    /**
     * Each binding stays null until attach resolves it through the Linker.
     */
    private Binding<OperationFactory> _libraryOperationFactory;
    private Binding<AuthenticationProvider> _authenticationProvider;
    private Binding<LibraryModel> _libraryModel;
    private Binding<OperationManager> _operationManager;
    private Binding<BackgroundExecutor> _executor;
    private Binding<JsApiService> supertype;
    
    public TransactionApi$$InjectAdapter()
    {
        // The second key, with its "members/" prefix, names the member-injection binding. The true
        // argument marks the binding as a singleton, which matches the @Singleton annotation on
        // TransactionApi.
        super("air.com.joongang.jsunday.A2013.jsapi.TransactionApi", "members/air.com.joongang.jsunday.A2013.jsapi.TransactionApi", true, TransactionApi.class);
    }
    
    /**
     * Used internally to link bindings/providers together at run time according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        _libraryOperationFactory = (Binding<OperationFactory>)linker.requestBinding("air.com.joongang.jsunday.A2013.library.operation.OperationFactory", TransactionApi.class);
        _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("air.com.joongang.jsunday.A2013.auth.AuthenticationProvider", TransactionApi.class);
        _libraryModel = (Binding<LibraryModel>)linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", TransactionApi.class);
        _operationManager = (Binding<OperationManager>)linker.requestBinding("air.com.joongang.jsunday.A2013.library.operation.OperationManager", TransactionApi.class);
        _executor = (Binding<BackgroundExecutor>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", TransactionApi.class);
        // The superclass is requested by its members key, so this binding fills JsApiService's
        // injectable fields on the existing object and never provides a separate JsApiService.
        supertype = (Binding<JsApiService>)linker.requestBinding("members/air.com.joongang.jsunday.A2013.jsapi.JsApiService", TransactionApi.class, false, true);
    }
    
    /**
     * Used internally to collect dependencies at compile time.
     */
    @Override
    public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All six bindings are reported as member-injection dependencies and none as constructor
        // dependencies, because the constructor takes no arguments.
        injectMembersBindings.add(_libraryOperationFactory);
        injectMembersBindings.add(_authenticationProvider);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_operationManager);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(supertype);
    }
    
    /**
     * Returns the fully provisioned instance satisfying this binding.
     */
    @Override
    public TransactionApi get()
    {
        TransactionApi result = new TransactionApi();
        // An object returned by get already has its injected fields set.
        injectMembers(result);
        return result;
    }
    
    /**
     * Injects any {@code @Inject} annotated fields in the given instance, satisfying the dependencies described in {@link #getDependencies}.
     */
    @Override
    public void injectMembers(TransactionApi object)
    {
        // These direct field writes depend on the target fields being package-private in the same
        // package.
        object._libraryOperationFactory = _libraryOperationFactory.get();
        object._authenticationProvider = _authenticationProvider.get();
        object._libraryModel = _libraryModel.get();
        object._operationManager = _operationManager.get();
        object._executor = _executor.get();
        // Inherited members are filled after the subclass fields.
        supertype.injectMembers(object);
    }
}
