/*
 * Dagger binding that builds DirectEntitlementService through constructor injection. attach looks
 * up five bindings by provide key, and getDependencies reports all of them as get dependencies.
 * get then asks each binding for an instance and passes them to the constructor. The class has no
 * members-injection step, so it does not implement MembersInjector, and attach must run before
 * get.
 */
package air.com.joongang.jsunday.A2013.entitlement;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<DirectEntitlementService>} implementation which satisfies
 * JIT bindings by delegating to the default implementation.
 */
public final class DirectEntitlementService$$InjectAdapter 
  extends Binding<DirectEntitlementService>
  implements Provider<DirectEntitlementService> {

  /**
   * All five fields are null until attach fills them in.
   */
  private Binding<SignalFactory> signalFactory;
  private Binding<HttpUtils> httpUtils;
  private Binding<SettingsService> settingsService;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<DirectEntitlementParser> xmlParser;

  public DirectEntitlementService$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.entitlement.DirectEntitlementService", "members/air.com.joongang.jsunday.A2013.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  @Override
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>) linker.requestBinding(
        "air.com.joongang.jsunday.A2013.signal.SignalFactory", DirectEntitlementService.class);
    httpUtils = (Binding<HttpUtils>) linker.requestBinding(
        "air.com.joongang.jsunday.A2013.utils.HttpUtils", DirectEntitlementService.class);
    settingsService = (Binding<SettingsService>) linker.requestBinding(
        "air.com.joongang.jsunday.A2013.configuration.SettingsService", DirectEntitlementService.class);
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
        "air.com.joongang.jsunday.A2013.utils.DeviceUtils", DirectEntitlementService.class);
    // The parser is requested by its provide key, so it is built by the parser's own inject
    // adapter in this package.
    xmlParser = (Binding<DirectEntitlementParser>) linker.requestBinding(
        "air.com.joongang.jsunday.A2013.entitlement.DirectEntitlementParser", DirectEntitlementService.class);
  }

  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five dependencies are constructor arguments, so every one goes in getBindings and none
    // in injectMembersBindings.
    getBindings.add(signalFactory);
    getBindings.add(httpUtils);
    getBindings.add(settingsService);
    getBindings.add(deviceUtils);
    getBindings.add(xmlParser);
  }

  @Override
  public DirectEntitlementService get() {
    // The arguments must follow the constructor's parameter order; the types differ, so a swap in
    // this line would not compile.
    DirectEntitlementService result = new DirectEntitlementService(signalFactory.get(), httpUtils.get(), settingsService.get(), deviceUtils.get(), xmlParser.get());
    return result;
  }

}
