/*
 * Lets Dagger 1 build and inject AnalyticsApi. attach looks up the TrackerService binding and the
 * members binding of JsApiService. get builds the object with the tracker and then injects the
 * superclass's members through injectMembers. getDependencies reports both bindings to the graph.
 * The linker must call attach before get or injectMembers, because both read the bindings that
 * attach stores.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi> implements Provider<AnalyticsApi>, MembersInjector<AnalyticsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public AnalyticsApi$$InjectAdapter() {
    // Passing true makes this a singleton binding, which matches @Singleton on AnalyticsApi, so
    // the graph hands out one shared instance.
    super("air.com.joongang.jsunday.A2013.jsapi.AnalyticsApi", "members/air.com.joongang.jsunday.A2013.jsapi.AnalyticsApi", true, AnalyticsApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("air.com.joongang.jsunday.A2013.analytics.TrackerService", AnalyticsApi.class);
    // The false flag lets JsApiService have no injectable members of its own without the lookup
    // failing.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.jsapi.JsApiService", AnalyticsApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectTypeBindings) {
    injectMembersBindings.add(trackerService);
    injectTypeBindings.add(supertype);
  }

  @Override
  public AnalyticsApi get() {
    AnalyticsApi result = new AnalyticsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsApi object) {
    supertype.injectMembers(object);
  }

}
