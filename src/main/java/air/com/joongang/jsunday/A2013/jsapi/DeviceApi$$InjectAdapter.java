/*
 * Lets Dagger 1 create and inject DeviceApi. attach resolves bindings for DeviceUtils,
 * NetworkUtils, PurchasingServiceFactory and the JsApiService members. get feeds the first three
 * to the constructor in that order and then injects the superclass members. getDependencies
 * reports all four bindings to the graph. Calling get before attach would dereference null
 * bindings, so the linker's attach step has to come first.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements Provider<DeviceApi>, MembersInjector<DeviceApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<NetworkUtils> networkUtils;
  private Binding<PurchasingServiceFactory> purchasingServiceFactory;
  private Binding<JsApiService> supertype;

  public DeviceApi$$InjectAdapter() {
    // true marks a singleton binding, consistent with @Singleton on DeviceApi, so only one
    // instance registers the network-change handler through the graph.
    super("air.com.joongang.jsunday.A2013.jsapi.DeviceApi", "members/air.com.joongang.jsunday.A2013.jsapi.DeviceApi", true, DeviceApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", DeviceApi.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.NetworkUtils", DeviceApi.class);
    purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory", DeviceApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.jsapi.JsApiService", DeviceApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectTypeBindings) {
    injectMembersBindings.add(deviceUtils);
    injectMembersBindings.add(networkUtils);
    injectMembersBindings.add(purchasingServiceFactory);
    injectTypeBindings.add(supertype);
  }

  @Override
  public DeviceApi get() {
    // The argument order must match the DeviceApi constructor: device utilities, network
    // utilities, then the purchasing factory.
    DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DeviceApi object) {
    supertype.injectMembers(object);
  }

}
