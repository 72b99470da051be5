/*
 * Supplies RenditionUtils instances to the Dagger graph and fills their three injected fields. The
 * linker calls attach first to resolve bindings for DeviceUtils, LibraryModel and
 * FolioDescriptorUtils, and getDependencies reports them as members-injection dependencies. get
 * builds a new instance and passes it to injectMembers, which reads each binding into its matching
 * field. get and injectMembers rely on attach having run, since the binding fields stay null until
 * then.
 */
package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** {@link Binding} for {@link RenditionUtils}. */
public final class RenditionUtils$$InjectAdapter extends Binding<RenditionUtils>
    implements MembersInjector<RenditionUtils>, Provider<RenditionUtils> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<LibraryModel> _libraryModel;
  private Binding<FolioDescriptorUtils> _folioDescriptorUtils;

  public RenditionUtils$$InjectAdapter() {
    // The first key lets the graph provide the type, the second keys members injection, and the
    // true flag marks the binding singleton, matching @Singleton on RenditionUtils.
    super("air.com.joongang.jsunday.A2013.utils.RenditionUtils", "members/air.com.joongang.jsunday.A2013.utils.RenditionUtils", true, RenditionUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", RenditionUtils.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", RenditionUtils.class);
    _folioDescriptorUtils = (Binding<FolioDescriptorUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.FolioDescriptorUtils", RenditionUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_folioDescriptorUtils);
  }

  @Override
  public RenditionUtils get() {
    // The constructor takes no arguments, so every dependency arrives through injectMembers.
    RenditionUtils result = new RenditionUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RenditionUtils object) {
    object._deviceUtils = _deviceUtils.get();
    object._libraryModel = _libraryModel.get();
    object._folioDescriptorUtils = _folioDescriptorUtils.get();
  }

}
