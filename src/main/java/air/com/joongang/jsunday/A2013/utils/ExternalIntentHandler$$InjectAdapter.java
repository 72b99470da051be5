/*
 * Lets the dependency graph build ExternalIntentHandler and fill its tracker field. attach looks
 * up the TrackerService binding by key and stores it, get creates an instance and hands it to
 * injectMembers, and injectMembers copies the tracker into the field. attach must run first, since
 * get and injectMembers both read the binding it stores.
 */
package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} for {@link ExternalIntentHandler}.
 *
 */
public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler> implements MembersInjector<ExternalIntentHandler>, Provider<ExternalIntentHandler> {
  private Binding<TrackerService> _trackerService;

  /**
   * The keys name the provided type and its members injection; true makes the graph keep one
   * shared instance.
   */
  public ExternalIntentHandler$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler", "members/air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler", true, ExternalIntentHandler.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("air.com.joongang.jsunday.A2013.analytics.TrackerService", ExternalIntentHandler.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reported as a members dependency because the tracker is set on a field, not passed to the
    // constructor.
    injectMembersBindings.add(_trackerService);
  }

  @Override
  public ExternalIntentHandler get() {
    ExternalIntentHandler result = new ExternalIntentHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ExternalIntentHandler object) {
    object._trackerService = _trackerService.get();
  }
}
