/*
 * Dagger singleton binding that builds AssetUtils by constructor injection. attach() resolves the
 * Context binding, getDependencies() reports it as a construction dependency, and get() passes its
 * value to the constructor.
 */
package air.com.joongang.jsunday.A2013.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils> implements Provider<AssetUtils> {
  private Binding<Context> context;

  public AssetUtils$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.utils.AssetUtils", "members/air.com.joongang.jsunday.A2013.utils.AssetUtils", true, AssetUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key is the plain Context type name, so the graph must provide a binding for exactly that
    // type.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", AssetUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public AssetUtils get() {
     return new AssetUtils(context.get()); 
  }
}
