package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.com.joongang.jsunday.A2013.jsapi.DialogApi}
 * and it's members supertype {@code air.com.joongang.jsunday.A2013.jsapi.JsApiService}.
 *
 * Note that this adapter only performs injections on the members supertype.
 */
public final class DialogApi$$InjectAdapter extends Binding<DialogApi> implements MembersInjector<DialogApi>, Provider<DialogApi> {
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public DialogApi$$InjectAdapter() {
    // The third argument marks this binding as a singleton, matching @Singleton on DialogApi.
    super("air.com.joongang.jsunday.A2013.jsapi.DialogApi", "members/air.com.joongang.jsunday.A2013.jsapi.DialogApi", true, DialogApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler", DialogApi.class);
    // Requests members injection for the JsApiService supertype, so fields it declares are filled
    // after construction.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.jsapi.JsApiService", DialogApi.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DialogApi get() {
    // The constructor must run first, because member injection needs the instance it creates.
    DialogApi result = new DialogApi(externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DialogApi object) {
    supertype.injectMembers(object);
  }
}
