/*
 * Dagger singleton binding that builds ActivityLifecycleService by constructor injection. attach()
 * looks up the MainApplication and SignalFactory bindings by key. getDependencies() reports both
 * as construction dependencies, and get() passes their values to the constructor.
 */
package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {
  private Binding<MainApplication> app;
  private Binding<SignalFactory> signalFactory;

  public ActivityLifecycleService$$InjectAdapter() {
    // The third argument marks the binding as a singleton, matching @Singleton on the class.
    super("air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService", "members/air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
  }

  @Override
  public void attach(Linker linker) {
    app = (Binding<MainApplication>) linker.requestBinding("air.com.joongang.jsunday.A2013.MainApplication", ActivityLifecycleService.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", ActivityLifecycleService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(app);
    getBindings.add(signalFactory);
  }

  @Override
  public ActivityLifecycleService get() {
     // The argument order must match the constructor's (app, signalFactory).
     return new ActivityLifecycleService(app.get(), signalFactory.get()); 
  }
}
