/*
 * Fills the StorageUtils and FileUtils fields of an already built StorageLocation and never
 * creates one. attach resolves both bindings, getDependencies reports them, and injectMembers
 * reads each binding into its field, so attach must run first.
 */
package air.com.joongang.jsunday.A2013.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** {@link Binding} for {@link StorageLocation}. */
public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation> implements MembersInjector<StorageLocation> {
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;

  public StorageLocation$$InjectAdapter() {
    // The null provide key means the graph can only inject members, not supply instances;
    // StorageLocation's constructors call inject(this) on themselves instead.
    super(null, "members/air.com.joongang.jsunday.A2013.utils.StorageLocation", false, StorageLocation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.StorageUtils", StorageLocation.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.FileUtils", StorageLocation.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override
  public void injectMembers(StorageLocation object) {
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
  }

}
