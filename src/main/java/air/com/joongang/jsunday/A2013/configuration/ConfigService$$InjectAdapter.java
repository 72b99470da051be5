/*
 * Dagger binding that builds the singleton ConfigService through its constructor. attach resolves
 * the ConfigXmlParser and HttpUtils bindings, and getDependencies reports both as constructor
 * dependencies. get passes their current instances to the constructor, so attach must have run
 * before get.
 */
package air.com.joongang.jsunday.A2013.configuration;

import air.com.joongang.jsunday.A2013.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigService$$InjectAdapter extends Binding<ConfigService> implements Provider<ConfigService> {
  private Binding<ConfigXmlParser> configParser;
  private Binding<HttpUtils> httpUtils;

  public ConfigService$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.configuration.ConfigService", "members/air.com.joongang.jsunday.A2013.configuration.ConfigService", true, air.com.joongang.jsunday.A2013.configuration.ConfigService.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    configParser = (Binding<ConfigXmlParser>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.ConfigXmlParser", air.com.joongang.jsunday.A2013.configuration.ConfigService.class);
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.HttpUtils", air.com.joongang.jsunday.A2013.configuration.ConfigService.class);
  }

  /**
   * Both go into getBindings because ConfigService takes them as constructor arguments and has no
   * injected fields, so there is no members injector.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(configParser);
    getBindings.add(httpUtils);
  }

  @Override public air.com.joongang.jsunday.A2013.configuration.ConfigService get() {
    air.com.joongang.jsunday.A2013.configuration.ConfigService result = new air.com.joongang.jsunday.A2013.configuration.ConfigService(configParser.get(), httpUtils.get());
    return result;
  }

}
