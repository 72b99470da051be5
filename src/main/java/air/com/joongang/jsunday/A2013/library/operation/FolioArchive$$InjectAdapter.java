/*
 * Wires FolioArchive into a Dagger 1 object graph. attach looks up one binding per dependency,
 * getDependencies reports those bindings to the linker, and get or injectMembers then fills the
 * target's fields from them. A FolioArchive is built with its no-argument constructor, so every
 * dependency arrives through field injection, ending with the members binding of the Operation
 * superclass. attach must run before get or injectMembers, because until then every binding field
 * is null.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<FolioArchive>} implementation which handles members
 * injection of the {@code @Inject}-annotated fields of {@code FolioArchive}
 * and returns injected instances from {@link javax.inject.Provider#get()}.
 *
 * @see MembersInjector#injectMembers
 * @see javax.inject.Provider
 */
public final class FolioArchive$$InjectAdapter extends Binding<FolioArchive> implements MembersInjector<FolioArchive>, Provider<FolioArchive> {
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<LibraryModel> _libraryModel;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DownloadManager> _downloadManager;
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  /**
   * Members binding for the Operation superclass, so fields declared there are injected too; it is
   * only used through injectMembers, never as a provider.
   */
  private Binding<Operation> supertype;

  public FolioArchive$$InjectAdapter() {
    // Registers the provide key (the plain class name) and the members key (the "members/"
    // prefixed name) for FolioArchive; the false flag leaves it unscoped.
    super("air.com.joongang.jsunday.A2013.library.operation.FolioArchive", "members/air.com.joongang.jsunday.A2013.library.operation.FolioArchive", false, air.com.joongang.jsunday.A2013.library.operation.FolioArchive.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each lookup uses the dependency's fully qualified class name as its key and names
    // FolioArchive as the requester, which the linker uses when it reports a missing binding.
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.FileUtils", air.com.joongang.jsunday.A2013.library.operation.FolioArchive.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", air.com.joongang.jsunday.A2013.library.operation.FolioArchive.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("air.com.joongang.jsunday.A2013.auth.AuthenticationProvider", air.com.joongang.jsunday.A2013.library.operation.FolioArchive.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", air.com.joongang.jsunday.A2013.library.operation.FolioArchive.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", air.com.joongang.jsunday.A2013.library.operation.FolioArchive.class);
    _downloadManager = (Binding<DownloadManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.operation.DownloadManager", air.com.joongang.jsunday.A2013.library.operation.FolioArchive.class);
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.MediaPlaybackManager", air.com.joongang.jsunday.A2013.library.operation.FolioArchive.class);
    // The superclass is requested by its members key with mustHaveInjections set to false, so
    // linking does not fail if Operation declares no injectable fields.
    supertype = (Binding<Operation>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.library.operation.Operation", air.com.joongang.jsunday.A2013.library.operation.FolioArchive.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical graphs.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and none into getBindings, because the
    // constructor takes no arguments and each dependency is a field.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_downloadManager);
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an instance created and injected according to the facts passed
   * to the constructor.
   */
  @Override
  public air.com.joongang.jsunday.A2013.library.operation.FolioArchive get() {
    // The protected constructor is reachable because this class shares FolioArchive's package.
    air.com.joongang.jsunday.A2013.library.operation.FolioArchive result = new air.com.joongang.jsunday.A2013.library.operation.FolioArchive();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(air.com.joongang.jsunday.A2013.library.operation.FolioArchive object) {
    // Subclass fields are assigned first and the Operation fields last, through supertype; whether
    // each get() returns a shared or a new object depends on how that dependency is bound.
    object._fileUtils = _fileUtils.get();
    object._settingsService = _settingsService.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._libraryModel = _libraryModel.get();
    object._executor = _executor.get();
    object._downloadManager = _downloadManager.get();
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    supertype.injectMembers(object);
  }

}
