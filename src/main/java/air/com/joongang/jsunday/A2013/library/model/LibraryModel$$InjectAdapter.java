/*
 * Builds LibraryModel instances for the Dagger graph in two stages. get calls the two-argument
 * constructor with a SignalFactory and an AuthenticationProvider. injectMembers then assigns seven
 * package-visible fields, each from its own binding. attach resolves all nine bindings up front
 * and must run before get or injectMembers. getDependencies tells the graph which bindings feed
 * the constructor and which feed field injection.
 */
package air.com.joongang.jsunday.A2013.library.model;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.library.operation.OperationFactory;
import air.com.joongang.jsunday.A2013.model.FolioFactory;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.AssetUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that constructs LibraryModel instances and injects their
 * dependencies.
 */
public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements MembersInjector<LibraryModel>, Provider<LibraryModel> {
  /**
   * SignalFactory is requested twice under the same key. This binding feeds the constructor
   * argument, and signalFactoryBinding feeds the _signalFactory field.
   */
  private Binding<SignalFactory> constructorSignalFactoryBinding;
  private Binding<AuthenticationProvider> authenticationProviderBinding;
  private Binding<PersistenceManager> persistenceManagerBinding;
  private Binding<OperationFactory> operationFactoryBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<FolioFactory> folioFactoryBinding;
  private Binding<AssetUtils> assetUtilsBinding;
  private Binding<SettingsService> settingsServiceBinding;

  public LibraryModel$$InjectAdapter() {
    // The true flag requests a single shared instance, matching the @Singleton annotation on
    // LibraryModel.
    super("air.com.joongang.jsunday.A2013.library.model.LibraryModel", "members/air.com.joongang.jsunday.A2013.library.model.LibraryModel", true, LibraryModel.class);
  }

  @Override
  public void attach(Linker linker) {
    constructorSignalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", LibraryModel.class);
    authenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("air.com.joongang.jsunday.A2013.auth.AuthenticationProvider", LibraryModel.class);
    persistenceManagerBinding = (Binding<PersistenceManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.persistence.PersistenceManager", LibraryModel.class);
    operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.operation.OperationFactory", LibraryModel.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", LibraryModel.class);
    folioFactoryBinding = (Binding<FolioFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.model.FolioFactory", LibraryModel.class);
    assetUtilsBinding = (Binding<AssetUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.AssetUtils", LibraryModel.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", LibraryModel.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the constructor's two inputs go into getBindings. Everything assigned in injectMembers
    // goes into injectMembersBindings.
    getBindings.add(constructorSignalFactoryBinding);
    getBindings.add(authenticationProviderBinding);
    injectMembersBindings.add(persistenceManagerBinding);
    injectMembersBindings.add(operationFactoryBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(signalFactoryBinding);
    injectMembersBindings.add(folioFactoryBinding);
    injectMembersBindings.add(assetUtilsBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }

  @Override
  public LibraryModel get() {
    // Construction happens before field injection, so the LibraryModel constructor can rely only
    // on its two arguments. Fields such as _executor and _operationFactory are still null while it
    // runs.
    LibraryModel result = new LibraryModel(constructorSignalFactoryBinding.get(), authenticationProviderBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryModel object) {
    object._persistenceManager = persistenceManagerBinding.get();
    object._operationFactory = operationFactoryBinding.get();
    object._executor = executorBinding.get();
    object._signalFactory = signalFactoryBinding.get();
    object._folioFactory = folioFactoryBinding.get();
    object._assetUtils = assetUtilsBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }
}
