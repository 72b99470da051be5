/*
 * Dagger binding that both creates and field-injects LibraryApi. attach looks up the LibraryModel
 * binding and the members binding of the superclass FolioApiService. get passes the model to the
 * constructor, then runs the superclass injection.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi>
    implements Provider<LibraryApi>, MembersInjector<LibraryApi> {
  private Binding<LibraryModel> libraryModel;
  private Binding<FolioApiService> supertype;

  public LibraryApi$$InjectAdapter() {
    // The true flag makes this binding a singleton, matching @Singleton on LibraryApi, so every
    // mediator gets the same instance.
    super("air.com.joongang.jsunday.A2013.jsapi.LibraryApi", "members/air.com.joongang.jsunday.A2013.jsapi.LibraryApi", true, LibraryApi.class);
  }

  @Override
  public void attach(Linker linker) {
    libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", LibraryApi.class);
    // Uses a "members/" key because FolioApiService's own @Inject fields must be filled on the new
    // object.
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.jsapi.FolioApiService", LibraryApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(libraryModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LibraryApi get() {
    // Constructor injection comes first and field injection second, so inherited fields are set
    // before the instance is returned.
    LibraryApi result = new LibraryApi(libraryModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryApi object) {
    supertype.injectMembers(object);
  }

}
