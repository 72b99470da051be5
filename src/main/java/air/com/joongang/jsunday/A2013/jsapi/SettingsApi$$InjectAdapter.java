/*
 * Builds SettingsApi instances for the object graph. get constructs one with a TrackerService
 * taken from the graph, then runs member injection. That injection only delegates to the
 * JsApiService binding, because SettingsApi declares no injected fields of its own. attach must
 * run before get or injectMembers so that both bindings are resolved.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code
 * SettingsApi}
 */
public final class SettingsApi$$InjectAdapter
    extends
      Binding<SettingsApi>
    implements
      MembersInjector<SettingsApi>,
      Provider<SettingsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public SettingsApi$$InjectAdapter() {
    // Both a provide key and a members key are given, so the graph can create SettingsApi as well
    // as inject an existing one.
    super("air.com.joongang.jsunday.A2013.jsapi.SettingsApi", "members/air.com.joongang.jsunday.A2013.jsapi.SettingsApi", false, SettingsApi.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("air.com.joongang.jsunday.A2013.analytics.TrackerService", SettingsApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.jsapi.JsApiService", SettingsApi.class, false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // TrackerService goes in getBindings because the constructor needs it, while the parent's
    // binding is needed only for member injection.
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SettingsApi get() {
    SettingsApi result = new SettingsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(SettingsApi object) {
    supertype.injectMembers(object);
  }

}
