/*
 * Dagger binding that builds the singleton LocalSettingsReader by passing the resolved Android
 * Context to its constructor. attach must resolve the Context binding before get can call it, and
 * getDependencies reports it as the only constructor dependency.
 */
package air.com.joongang.jsunday.A2013.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
  private Binding<Context> context;

  public LocalSettingsReader$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.configuration.LocalSettingsReader", "members/air.com.joongang.jsunday.A2013.configuration.LocalSettingsReader", true, air.com.joongang.jsunday.A2013.configuration.LocalSettingsReader.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", air.com.joongang.jsunday.A2013.configuration.LocalSettingsReader.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context goes into getBindings because it is a constructor argument and the reader has no
    // injected fields.
    getBindings.add(context);
  }

  @Override public air.com.joongang.jsunday.A2013.configuration.LocalSettingsReader get() {
    air.com.joongang.jsunday.A2013.configuration.LocalSettingsReader result = new air.com.joongang.jsunday.A2013.configuration.LocalSettingsReader(context.get());
    return result;
  }

}
