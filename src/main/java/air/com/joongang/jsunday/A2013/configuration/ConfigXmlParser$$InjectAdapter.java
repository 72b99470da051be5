/*
 * Dagger binding that creates the singleton ConfigXmlParser with its no-arg constructor and then
 * runs member injection. ConfigXmlParser declares no injected fields of its own, so its only
 * dependency is the members binding of its superclass BaseXmlParser, and injectMembers delegates
 * to that binding.
 */
package air.com.joongang.jsunday.A2013.configuration;

import air.com.joongang.jsunday.A2013.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigXmlParser$$InjectAdapter extends Binding<ConfigXmlParser> implements MembersInjector<ConfigXmlParser>, Provider<ConfigXmlParser> {
  private Binding<BaseXmlParser> supertype;

  public ConfigXmlParser$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.configuration.ConfigXmlParser", "members/air.com.joongang.jsunday.A2013.configuration.ConfigXmlParser", true, air.com.joongang.jsunday.A2013.configuration.ConfigXmlParser.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Requests the members key rather than the provide key, so only BaseXmlParser's field
    // injection is looked up, not a way to construct it.
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.utils.BaseXmlParser", air.com.joongang.jsunday.A2013.configuration.ConfigXmlParser.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override public air.com.joongang.jsunday.A2013.configuration.ConfigXmlParser get() {
    air.com.joongang.jsunday.A2013.configuration.ConfigXmlParser result = new air.com.joongang.jsunday.A2013.configuration.ConfigXmlParser();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(air.com.joongang.jsunday.A2013.configuration.ConfigXmlParser object) {
    supertype.injectMembers(object);
  }

}
