package air.com.joongang.jsunday.A2013.library.settings;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.StorageUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's members dependencies.
 */
public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment> implements MembersInjector<SettingsFragment>, Provider<SettingsFragment> {
  /**
   * Each binding is resolved in attach and must be linked before injectMembers or get is called.
   */
  private Binding<SettingsService> _settingsService;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;

  public SettingsFragment$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, a non-singleton flag, and the
    // class whose members this adapter injects.
    super("air.com.joongang.jsunday.A2013.library.settings.SettingsFragment", "members/air.com.joongang.jsunday.A2013.library.settings.SettingsFragment", false, SettingsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", SettingsFragment.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.StorageUtils", SettingsFragment.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.FileUtils", SettingsFragment.class);
  }


  /**
   * Adds the bindings needed to inject the members of this binding's type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override
  public SettingsFragment get() {
    // The new instance injects itself in its constructor, and injectMembers then assigns the same
    // fields again.
    SettingsFragment result = new SettingsFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields on the given object that are dependencies of
   * this binding.
   *
   * @param object object to inject.
   */
  @Override
  public void injectMembers(SettingsFragment object) {
    object._settingsService = _settingsService.get();
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
  }
}
