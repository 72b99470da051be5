/*
 * Lets the dependency graph create HttpUtils and fill its HttpUrlConnectionFactory field: attach
 * stores the factory binding looked up by key, and get builds the object and passes it to
 * injectMembers, which pulls the factory from that binding.
 */
package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.net.HttpUrlConnectionFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} for {@link HttpUtils}.
 *
 */
public final class HttpUtils$$InjectAdapter extends Binding<HttpUtils> implements MembersInjector<HttpUtils>, Provider<HttpUtils> {
  private Binding<HttpUrlConnectionFactory> _httpFactory;

  public HttpUtils$$InjectAdapter() {
    // Passing true marks the binding as a singleton, so the graph hands out one shared HttpUtils.
    super("air.com.joongang.jsunday.A2013.utils.HttpUtils", "members/air.com.joongang.jsunday.A2013.utils.HttpUtils", true, HttpUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _httpFactory = (Binding<HttpUrlConnectionFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.net.HttpUrlConnectionFactory", HttpUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpFactory);
  }

  @Override
  public HttpUtils get() {
    HttpUtils result = new HttpUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HttpUtils object) {
    // Requires attach to have run; before that the stored binding is null.
    object._httpFactory = _httpFactory.get();
  }
}
