/*
 * Lets Dagger 1 create ConfigurationApi. attach looks up the DeviceUtils, ExternalIntentHandler
 * and JsApiService members bindings. get passes the first two to the constructor and then runs
 * injectMembers for the superclass. getDependencies adds the two constructor bindings to the first
 * set and the superclass binding to the second. attach must precede get, because get dereferences
 * the stored bindings.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi> implements Provider<ConfigurationApi>, MembersInjector<ConfigurationApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public ConfigurationApi$$InjectAdapter() {
    // false leaves this binding unscoped, matching the absence of @Singleton on ConfigurationApi,
    // so each get builds a fresh instance.
    super("air.com.joongang.jsunday.A2013.jsapi.ConfigurationApi", "members/air.com.joongang.jsunday.A2013.jsapi.ConfigurationApi", false, ConfigurationApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", ConfigurationApi.class);
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler", ConfigurationApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.jsapi.JsApiService", ConfigurationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectTypeBindings) {
    injectMembersBindings.add(deviceUtils);
    injectMembersBindings.add(externalIntentHandler);
    injectTypeBindings.add(supertype);
  }

  @Override
  public ConfigurationApi get() {
    // Arguments follow the constructor's order, DeviceUtils then ExternalIntentHandler, before the
    // superclass members are injected.
    ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigurationApi object) {
    supertype.injectMembers(object);
  }

}
