/*
 * Dagger binding that builds the SettingsService singleton from four injected dependencies. The
 * linker first calls attach to resolve each dependency key into a Binding, then getDependencies so
 * the object graph can check them. After that, get() pulls an instance from each binding and
 * passes them to the SettingsService constructor. The attach step has to finish before get is
 * called, or the binding fields are still null.
 */
package air.com.joongang.jsunday.A2013.configuration;

import air.com.joongang.jsunday.A2013.utils.NetworkUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsService$$InjectAdapter extends Binding<SettingsService> implements Provider<SettingsService> {
  private Binding<ConfigService> configService;
  private Binding<LocalSettingsReader> localSettingsReader;
  private Binding<BackgroundExecutor> backgroundExecutor;
  private Binding<NetworkUtils> networkUtils;

  public SettingsService$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag and the
    // requesting class; the flag is true to match the @Singleton annotation.
    super("air.com.joongang.jsunday.A2013.configuration.SettingsService", "members/air.com.joongang.jsunday.A2013.configuration.SettingsService", true, SettingsService.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the fully qualified class name; passing SettingsService.class lets the linker
    // name the requester if a binding is missing.
    configService = (Binding<ConfigService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.ConfigService", SettingsService.class);
    localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.LocalSettingsReader", SettingsService.class);
    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", SettingsService.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.NetworkUtils", SettingsService.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies are reported; injectMembersBindings stays empty because
    // SettingsService is built through its constructor alone.
    getBindings.add(configService);
    getBindings.add(localSettingsReader);
    getBindings.add(backgroundExecutor);
    getBindings.add(networkUtils);
  }

  @Override public SettingsService get() {
    // The argument order must match the constructor's parameter order: config service, settings
    // reader, executor, network utilities.
    return new SettingsService(configService.get(), localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get());
  }

}
