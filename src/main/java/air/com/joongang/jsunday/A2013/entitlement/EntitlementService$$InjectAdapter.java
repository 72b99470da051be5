/*
 * Dagger binding that builds and fills an EntitlementService. attach asks the linker for one
 * binding per dependency, and getDependencies reports those bindings split into a constructor
 * group and a members group. get builds the service from the three constructor bindings, then
 * calls injectMembers to assign the six field bindings. attach must run before get or
 * injectMembers, because until then every binding field is null.
 */
package air.com.joongang.jsunday.A2013.entitlement;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.logging.LoggingService;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.HttpUtils;
import air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.com.joongang.jsunday.A2013.entitlement.EntitlementService}
 *
 */
public final class EntitlementService$$InjectAdapter extends Binding<EntitlementService> implements MembersInjector<EntitlementService>, Provider<EntitlementService> {
  /**
   * Constructor dependencies; get passes these three to the EntitlementService constructor.
   */
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<BackgroundExecutor> backgroundExecutorBinding;
  private Binding<SharedPreferencesFactory> sharedPreferencesFactoryBinding;
  /**
   * Field dependencies, assigned by injectMembers only after the object has been constructed.
   */
  private Binding<HttpUtils> httpUtilsBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<EntitlementXmlParser> xmlParserBinding;
  private Binding<DeviceUtils> deviceUtilsBinding;
  private Binding<DirectEntitlementService> directEntitlementServiceBinding;
  private Binding<LoggingService> loggingServiceBinding;

  public EntitlementService$$InjectAdapter() {
    // The first key is the provides key and the second the members-injection key. The true flag
    // marks the binding as singleton, which matches the @Singleton on the class. The class is
    // passed as the type that requires the binding.
    super("air.com.joongang.jsunday.A2013.entitlement.EntitlementService", "members/air.com.joongang.jsunday.A2013.entitlement.EntitlementService", true, EntitlementService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is a fully qualified type name. EntitlementService.class is given as the requester,
    // so the linker can report which type needed a binding it could not find.
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", EntitlementService.class);
    backgroundExecutorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", EntitlementService.class);
    sharedPreferencesFactoryBinding = (Binding<SharedPreferencesFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory", EntitlementService.class);
    httpUtilsBinding = (Binding<HttpUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.HttpUtils", EntitlementService.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", EntitlementService.class);
    xmlParserBinding = (Binding<EntitlementXmlParser>) linker.requestBinding("air.com.joongang.jsunday.A2013.entitlement.EntitlementXmlParser", EntitlementService.class);
    deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", EntitlementService.class);
    directEntitlementServiceBinding = (Binding<DirectEntitlementService>) linker.requestBinding("air.com.joongang.jsunday.A2013.entitlement.DirectEntitlementService", EntitlementService.class);
    loggingServiceBinding = (Binding<LoggingService>) linker.requestBinding("air.com.joongang.jsunday.A2013.logging.LoggingService", EntitlementService.class);
  }

  /**
   * Used internally to get dependencies according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor bindings go in the first set and field bindings in the second, which mirrors how
    // get and injectMembers use them.
    getBindings.add(signalFactoryBinding);
    getBindings.add(backgroundExecutorBinding);
    getBindings.add(sharedPreferencesFactoryBinding);
    injectMembersBindings.add(httpUtilsBinding);
    injectMembersBindings.add(settingsServiceBinding);
    injectMembersBindings.add(xmlParserBinding);
    injectMembersBindings.add(deviceUtilsBinding);
    injectMembersBindings.add(directEntitlementServiceBinding);
    injectMembersBindings.add(loggingServiceBinding);
  }

  /**
   * Injects any {@code @Inject} annotated constructor dependencies.
   */
  @Override
  public EntitlementService get() {
    // The arguments must follow the constructor's order: signal factory, executor, preferences
    // factory. Members are injected only after the constructor returns, so the constructor can use
    // only these three.
    EntitlementService result = new EntitlementService(signalFactoryBinding.get(), backgroundExecutorBinding.get(), sharedPreferencesFactoryBinding.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields and methods in the given
   * instance, and any supertypes.
   */
  @Override
  public void injectMembers(EntitlementService object) {
    // Assigns the package-private fields directly, which only works because the adapter is in the
    // same package as the service.
    object._httpUtils = httpUtilsBinding.get();
    object._settingsService = settingsServiceBinding.get();
    object._xmlParser = xmlParserBinding.get();
    object._deviceUtils = deviceUtilsBinding.get();
    object._directEntitlementService = directEntitlementServiceBinding.get();
    object._loggingService = loggingServiceBinding.get();
  }
}
