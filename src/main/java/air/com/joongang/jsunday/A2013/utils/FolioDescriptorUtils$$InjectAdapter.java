/*
 * Supplies FolioDescriptorUtils to the dependency graph with its LibraryModel field filled in.
 * attach resolves the LibraryModel binding by key and stores it; get and injectMembers both read
 * that stored binding, so the linker must call attach before either of them.
 */
package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} for {@link FolioDescriptorUtils}.
 *
 */
public final class FolioDescriptorUtils$$InjectAdapter extends Binding<FolioDescriptorUtils> implements MembersInjector<FolioDescriptorUtils>, Provider<FolioDescriptorUtils> {
  private Binding<LibraryModel> _libraryModel;

  public FolioDescriptorUtils$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.utils.FolioDescriptorUtils", "members/air.com.joongang.jsunday.A2013.utils.FolioDescriptorUtils", true, FolioDescriptorUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", FolioDescriptorUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reported under members bindings because the model is set on a field after construction.
    injectMembersBindings.add(_libraryModel);
  }

  @Override
  public FolioDescriptorUtils get() {
    FolioDescriptorUtils result = new FolioDescriptorUtils();
    // get runs the no-argument constructor and then injectMembers, so each returned instance
    // already holds its LibraryModel.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioDescriptorUtils object) {
    object._libraryModel = _libraryModel.get();
  }
}
