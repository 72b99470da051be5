package air.com.joongang.jsunday.A2013.analytics;

import air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.com.joongang.jsunday.A2013.analytics.AnalyticsAppStartCloseMonitor}.  This binding
 * specifies how an instance of {@code AnalyticsAppStartCloseMonitor} should be
 * created, including its dependencies and how they should be created. It can
 * be used for constructing instances and satisfying member injections.
 *
 */
public final class AnalyticsAppStartCloseMonitor$$InjectAdapter
    extends Binding<AnalyticsAppStartCloseMonitor>
    implements MembersInjector<AnalyticsAppStartCloseMonitor>, Provider<AnalyticsAppStartCloseMonitor> {
  /**
   * Filled by attach() before injectMembers() or get() can use it.
   */
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;

  public AnalyticsAppStartCloseMonitor$$InjectAdapter() {
    // The first key is the provides key, the second the members-injection key; true marks the
    // binding as singleton.
    super("air.com.joongang.jsunday.A2013.analytics.AnalyticsAppStartCloseMonitor", "members/air.com.joongang.jsunday.A2013.analytics.AnalyticsAppStartCloseMonitor", true, AnalyticsAppStartCloseMonitor.class);
  }
  /**
   * Requests the bindings this binding depends on from the linker.
   */
  @Override public void attach(Linker linker) {
    // Must run before injectMembers; until then the field is null and get() would fail.
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory", AnalyticsAppStartCloseMonitor.class);
  }
  /**
   * Collects other bindings that this binding depends on.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Added only to the members set because the constructor takes no arguments and the dependency
    // is a field.
    injectMembersBindings.add(_sharedPreferencesFactory);
  }
  /**
   * Injects the member fields of the given instance.
   */
  @Override public void injectMembers(AnalyticsAppStartCloseMonitor object) {
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
  }
  /**
   * Constructs an instance and injects its members.
   */
  @Override public AnalyticsAppStartCloseMonitor get() {
    // The no-argument constructor does no injection, so members are set right after.
    AnalyticsAppStartCloseMonitor result = new AnalyticsAppStartCloseMonitor();
    injectMembers(result);
    return result;
  }
}
