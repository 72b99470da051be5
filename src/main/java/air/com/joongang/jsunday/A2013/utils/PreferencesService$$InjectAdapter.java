/*
 * Dagger binding that builds PreferencesService from a SharedPreferencesFactory it looks up by key
 * during attach.
 */
package air.com.joongang.jsunday.A2013.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.com.joongang.jsunday.A2013.utils.PreferencesService}.
 */
public final class PreferencesService$$InjectAdapter extends Binding<PreferencesService>
                                                       implements Provider<PreferencesService> {
  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

  public PreferencesService$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.utils.PreferencesService", "members/air.com.joongang.jsunday.A2013.utils.PreferencesService", true, PreferencesService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // attach must run before get, since get reads this field and it stays null until then.
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory", PreferencesService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reported as a get dependency so the factory is resolved before this binding provides an
    // instance.
    getBindings.add(sharedPreferencesFactory);
  }

  @Override
  public PreferencesService get() {
    // Each call creates a new PreferencesService; reuse of one instance comes from the singleton
    // flag in the constructor.
    return new PreferencesService(sharedPreferencesFactory.get());
  }



}
