/*
 * A Dagger 1 binding that fills the three injected fields of HtmlLibraryFragment. The linker calls
 * attach first, which looks up the preferences, settings and tracker bindings by fully qualified
 * key. getDependencies then reports those bindings as members-injection dependencies so the graph
 * links them. injectMembers copies each binding's get() into the fragment's package-visible
 * fields, and get() builds a new fragment and injects it.
 */
package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.analytics.TrackerServiceUtils;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of HtmlLibraryFragment to its dependencies.
 */
public final class HtmlLibraryFragment$$InjectAdapter extends Binding<HtmlLibraryFragment> implements MembersInjector<HtmlLibraryFragment>, Provider<HtmlLibraryFragment> {

  /**
   * These fields stay null until attach runs, so calling injectMembers or getDependencies before
   * attach fails.
   */
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<TrackerServiceUtils> _trackerServiceUtils;

  /**
   * new 方法调用,构造方法初始化
   */
  public HtmlLibraryFragment$$InjectAdapter() {
    // The first key is the provider key and the second is the members-injection key. false marks
    // the binding as not a singleton.
    super("air.com.joongang.jsunday.A2013.HtmlLibraryFragment", "members/air.com.joongang.jsunday.A2013.HtmlLibraryFragment", false, HtmlLibraryFragment.class);
  }

  /**
   * 属性依赖的request
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The second argument names the class asking for the binding, so a missing key can be traced
    // back to this fragment.
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.PreferencesService", HtmlLibraryFragment.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", HtmlLibraryFragment.class);
    _trackerServiceUtils = (Binding<TrackerServiceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.analytics.TrackerServiceUtils", HtmlLibraryFragment.class);
  }

  /**
   * 成员注入所需的依赖
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only injectMembersBindings is filled. The fragment uses its no-argument constructor, so it
    // has no constructor dependencies for getBindings.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_trackerServiceUtils);
  }

  @Override public HtmlLibraryFragment get() {
    HtmlLibraryFragment result = new HtmlLibraryFragment();
    injectMembers(result);
    return result;
  }

  /**
   * 设置注入的成员属性
   */
  @Override public void injectMembers(HtmlLibraryFragment object) {
    // No field depends on another, so these assignments can run in any order.
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._trackerServiceUtils = _trackerServiceUtils.get();
  }

}
