package air.com.joongang.jsunday.A2013.persistence;

import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that creates instances of {@code UpgradeHelper} with their
 * dependencies injected. This adapter will implement both {@link MembersInjector} and
 * {@link Provider} for the same type, which adds subtle complexity to
 * structured bindings and other containers. Most applications should prefer
 * to always use the Provider interface.
 */
public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper>
    implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<FileUtils> _fileUtils;
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public UpgradeHelper$$InjectAdapter() {
    // Passes the provider key, the members key, singleton = true to match @Singleton, and the
    // class to construct.
    super("air.com.joongang.jsunday.A2013.persistence.UpgradeHelper", "members/air.com.joongang.jsunday.A2013.persistence.UpgradeHelper", true, UpgradeHelper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Looks up each injected field's binding by fully qualified type name. The binding has to
    // exist in the graph, or linking fails.
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory", UpgradeHelper.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("air.com.joongang.jsunday.A2013.entitlement.EntitlementService", UpgradeHelper.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.FileUtils", UpgradeHelper.class);
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", UpgradeHelper.class);
  }

  /**
   * Adds the bindings needed for member injection to
   * {@code injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four dependencies are needed only for field injection. None of them are constructor
    // arguments, because UpgradeHelper is built with its no-arg constructor.
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_backgroundExecutor);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public UpgradeHelper get() {
    UpgradeHelper result = new UpgradeHelper();
    // The fields are filled straight after construction. Until then every @Inject field is null,
    // so no UpgradeHelper method can run before injectMembers.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(UpgradeHelper object) {
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._entitlementService = _entitlementService.get();
    object._fileUtils = _fileUtils.get();
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
