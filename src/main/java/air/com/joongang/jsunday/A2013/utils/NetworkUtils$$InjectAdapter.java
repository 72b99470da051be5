/*
 * Dagger binding for NetworkUtils: attach looks up the SignalFactory, ConnectivityManager and
 * Application bindings by key, getDependencies reports them, and get passes their current values
 * to the NetworkUtils constructor.
 */
package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import android.app.Application;
import android.net.ConnectivityManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.com.joongang.jsunday.A2013.utils.NetworkUtils}.
 */
public final class NetworkUtils$$InjectAdapter extends Binding<NetworkUtils>
                                                 implements Provider<NetworkUtils> {
  private Binding<SignalFactory> signalFactory;
  private Binding<ConnectivityManager> connectivityManager;
  private Binding<Application> app;

  public NetworkUtils$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.utils.NetworkUtils", "members/air.com.joongang.jsunday.A2013.utils.NetworkUtils", true, NetworkUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // attach must run before get; until then all three fields are null and get would fail.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", NetworkUtils.class);
    connectivityManager = (Binding<ConnectivityManager>) linker.requestBinding("android.net.ConnectivityManager", NetworkUtils.class);
    app = (Binding<Application>) linker.requestBinding("android.app.Application", NetworkUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into getBindings because they feed the constructor; nothing is added to
    // injectMembersBindings since NetworkUtils takes no injected fields.
    getBindings.add(signalFactory);
    getBindings.add(connectivityManager);
    getBindings.add(app);
  }

  @Override
  public NetworkUtils get() {
    // Argument order must match the NetworkUtils constructor: signal factory, connectivity
    // manager, then application.
    return new NetworkUtils(signalFactory.get(), connectivityManager.get(), app.get());
  }



}
