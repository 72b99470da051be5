/*
 * Wires LoadPreview's injected fields through Dagger. attach asks the linker for ImageLoader,
 * DistributionService, LibraryModel and FolioViewUtils, plus the members binding of Operation.
 * getDependencies reports all five as members-injection dependencies. injectMembers copies each
 * resolved value into the object, then passes it to the Operation binding so the superclass fields
 * are filled too. attach must run before injectMembers, because the binding fields stay null until
 * then.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.distribution.DistributionService;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LoadPreview$$InjectAdapter extends Binding<LoadPreview> implements MembersInjector<LoadPreview> {
  private Binding<ImageLoader> _imageLoader;
  private Binding<DistributionService> _distributionService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<Operation> supertype;

  public LoadPreview$$InjectAdapter() {
    // The provide key is null, so this binding cannot create a LoadPreview and only injects fields
    // of one built elsewhere. The false marks it as not a singleton.
    super(null, "members/air.com.joongang.jsunday.A2013.library.operation.LoadPreview", false, LoadPreview.class);
  }

  @Override public void attach(Linker linker) {
    _imageLoader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", LoadPreview.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("air.com.joongang.jsunday.A2013.distribution.DistributionService", LoadPreview.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", LoadPreview.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", LoadPreview.class);
    // Requested by its members key, so only Operation's field injection is reused and no separate
    // Operation is created.
    supertype = (Binding<Operation>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.library.operation.Operation", LoadPreview.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_imageLoader);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(LoadPreview object) {
    object._imageLoader = _imageLoader.get();
    object._distributionService = _distributionService.get();
    object._libraryModel = _libraryModel.get();
    object._folioViewUtils = _folioViewUtils.get();
    // Subclass fields are set first, then the superclass fills _operationManager, _signalFactory
    // and _executor.
    supertype.injectMembers(object);
  }
}
