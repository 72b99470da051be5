package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.com.joongang.jsunday.A2013.jsapi.FolioDataApi}
 * and it's members supertype {@code air.com.joongang.jsunday.A2013.jsapi.JsApiService}.
 *
 * Note that this adapter only performs injections on the members supertype.
 */
public final class FolioDataApi$$InjectAdapter extends Binding<FolioDataApi> implements MembersInjector<FolioDataApi>, Provider<FolioDataApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioViewUtils> folioViewUtils;
  private Binding<JsApiService> supertype;

  public FolioDataApi$$InjectAdapter() {
    // The third argument marks this binding as a singleton, matching @Singleton on FolioDataApi.
    super("air.com.joongang.jsunday.A2013.jsapi.FolioDataApi", "members/air.com.joongang.jsunday.A2013.jsapi.FolioDataApi", true, FolioDataApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel", FolioDataApi.class);
    folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", FolioDataApi.class);
    // Requests members injection for the JsApiService supertype, so its fields are set after
    // construction.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.jsapi.JsApiService", FolioDataApi.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor dependencies are listed here, and the supertype under members bindings. Both
    // feed dependency-cycle detection.
    getBindings.add(folioViewModel);
    getBindings.add(folioViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FolioDataApi get() {
    // Construct first with the two resolved dependencies, then inject supertype members into the
    // new instance.
    FolioDataApi result = new FolioDataApi(folioViewModel.get(), folioViewUtils.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioDataApi object) {
    supertype.injectMembers(object);
  }
}
