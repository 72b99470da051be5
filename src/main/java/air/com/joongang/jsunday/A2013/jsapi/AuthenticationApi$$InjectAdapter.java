/*
 * Lets Dagger 1 build and inject AuthenticationApi. attach resolves the AuthenticationProvider
 * binding and the members binding of JsApiService. get constructs the object with the provider and
 * then injects the superclass's members through injectMembers. getDependencies exposes both
 * bindings to the graph. attach must run first, because get and injectMembers read the bindings it
 * stores.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi> implements Provider<AuthenticationApi>, MembersInjector<AuthenticationApi> {
  private Binding<AuthenticationProvider> authenticationProvider;
  private Binding<JsApiService> supertype;

  public AuthenticationApi$$InjectAdapter() {
    // true makes this a singleton binding, in line with @Singleton on AuthenticationApi, so every
    // request shares one instance and the signal handlers it registers.
    super("air.com.joongang.jsunday.A2013.jsapi.AuthenticationApi", "members/air.com.joongang.jsunday.A2013.jsapi.AuthenticationApi", true, AuthenticationApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("air.com.joongang.jsunday.A2013.auth.AuthenticationProvider", AuthenticationApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.jsapi.JsApiService", AuthenticationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectTypeBindings) {
    injectMembersBindings.add(authenticationProvider);
    injectTypeBindings.add(supertype);
  }

  @Override
  public AuthenticationApi get() {
    AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationApi object) {
    supertype.injectMembers(object);
  }

}
