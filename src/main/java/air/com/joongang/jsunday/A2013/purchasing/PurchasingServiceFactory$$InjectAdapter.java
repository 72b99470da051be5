/*
 * Dagger binding that builds PurchasingServiceFactory objects and fills their two injected fields.
 * The linker calls attach first, which resolves the SettingsService and LoggingService bindings.
 * getDependencies reports both of them as members-injection dependencies. get then runs the
 * no-argument constructor and calls injectMembers, which copies each binding's current value into
 * the factory's package-visible fields. attach must run before get or injectMembers, or the two
 * binding fields are still null.
 */
package air.com.joongang.jsunday.A2013.purchasing;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing {@code air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory} jit bindings.
 */

public final class PurchasingServiceFactory$$InjectAdapter extends Binding<PurchasingServiceFactory> implements Provider<PurchasingServiceFactory>, MembersInjector<PurchasingServiceFactory> {
  private Binding<SettingsService> _settingsService;
  private Binding<LoggingService> _loggingService;

  /**
   * Creates a binding to {@code air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory}.
   */
  public PurchasingServiceFactory$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton annotation on
    // PurchasingServiceFactory.
    super("air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory", "members/air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory", true, PurchasingServiceFactory.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>)linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", PurchasingServiceFactory.class);
    _loggingService = (Binding<LoggingService>)linker.requestBinding("air.com.joongang.jsunday.A2013.logging.LoggingService", PurchasingServiceFactory.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_loggingService);
  }

  /**
   * {@inheritDoc}
   */
  @Override public PurchasingServiceFactory get() {
    PurchasingServiceFactory result = new PurchasingServiceFactory();
    // Fields are injected only after the constructor returns, so the constructor cannot use them.
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override public void injectMembers(PurchasingServiceFactory object) {
    object._settingsService = _settingsService.get();
    object._loggingService = _loggingService.get();
  }

}
