/*
 * Builds NativeLibraryFragment instances and fills their sixteen injected fields through the
 * Dagger runtime. The runtime first calls attach, which looks up one Binding per field type. It
 * then reads getDependencies to learn which bindings member injection relies on. Finally it calls
 * get or injectMembers, which copy a value from each Binding into the matching package-visible
 * field of the fragment. attach must run before get or injectMembers, because the Binding fields
 * stay null until it does, and each get call yields a new fragment because the binding is
 * registered as not a singleton.
 */
package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.analytics.TrackerServiceUtils;
import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.library.PreviewCachingStrategyFactory;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.model.LibraryViewModel;
import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory;
import air.com.joongang.jsunday.A2013.utils.AlertUtils;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;
import air.com.joongang.jsunday.A2013.utils.PreferencesService;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<NativeLibraryFragment>} implementation which satisfies
 * JIT bindings for types with {@link javax.inject.Inject @Inject} annotations.
 */
public final class NativeLibraryFragment$$InjectAdapter extends Binding<NativeLibraryFragment>
    implements MembersInjector<NativeLibraryFragment>, Provider<NativeLibraryFragment> {

  /**
   * Registers two keys: the fully qualified class name for providing instances, and the same name
   * prefixed with "members/" for injecting an existing instance. It also marks the binding
   * NOT_SINGLETON, so get never reuses a fragment.
   */
  public NativeLibraryFragment$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.NativeLibraryFragment", "members/air.com.joongang.jsunday.A2013.NativeLibraryFragment", NOT_SINGLETON, NativeLibraryFragment.class);
  }

  private Binding<PreviewCachingStrategyFactory> _cachingStrategyFactory;
  private Binding<LibraryModel> _libraryModel;
  private Binding<LibraryViewModel> _libraryViewModel;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<FolioPreviewProvider> _previewProvider;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<BackgroundExecutor> _executor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<TrackerServiceUtils> _trackerServiceUtils;
  private Binding<AlertUtils> _alertUtils;

  /*
   * Get the bindings that this injectable type requires. Injectable
   * types should enumerate the bindings they require in their
   * constructor. These are flags passed to getBinding needed in order
   * to create the injectable type.
   *
   * @param one map to populate with the necessary linkages.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each request uses the dependency's fully qualified type name as its key and passes the
    // fragment class as the requesting type. A key must match the name under which the graph
    // provides that type, or linking fails for this binding.
    _cachingStrategyFactory = (Binding<PreviewCachingStrategyFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.PreviewCachingStrategyFactory", NativeLibraryFragment.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", NativeLibraryFragment.class);
    _libraryViewModel = (Binding<LibraryViewModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryViewModel", NativeLibraryFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler", NativeLibraryFragment.class);
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", NativeLibraryFragment.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", NativeLibraryFragment.class);
    _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory", NativeLibraryFragment.class);
    _previewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider", NativeLibraryFragment.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("air.com.joongang.jsunday.A2013.auth.AuthenticationProvider", NativeLibraryFragment.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", NativeLibraryFragment.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.NetworkUtils", NativeLibraryFragment.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.image.BitmapFactory", NativeLibraryFragment.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", NativeLibraryFragment.class);
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.PreferencesService", NativeLibraryFragment.class);
    _trackerServiceUtils = (Binding<TrackerServiceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.analytics.TrackerServiceUtils", NativeLibraryFragment.class);
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.AlertUtils", NativeLibraryFragment.class);
  }

  /*
   * Get the bindings that need to be included in injection of the injectable type.
   *
   * @param one map to populate with the injection linkages.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the member-injection set is filled, and getBindings is left untouched. The fragment is
    // built with its no-argument constructor, so every dependency arrives through fields rather
    // than constructor parameters.
    injectMembersBindings.add(_cachingStrategyFactory);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_libraryViewModel);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_purchasingServiceFactory);
    injectMembersBindings.add(_previewProvider);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_trackerServiceUtils);
    injectMembersBindings.add(_alertUtils);
  }

  /*
   * Return an instance of the Injectable class with all its
   * dependencies satisfied.
   *
   * @return the injectable instance.
   */
  @Override public NativeLibraryFragment get() {
    // Creates the fragment and then injects its fields. The fragment's own constructor also calls
    // inject on the application graph, and it runs before injectMembers is reached here.
    NativeLibraryFragment result = new NativeLibraryFragment();
    injectMembers(result);
    return result;
  }

  /*
   * Inject dependencies on the fields and methods of the instance
   * satisfying all of its injectable dependencies.
   *
   * @param instance whose members should be injected.
   */
  @Override public void injectMembers(NativeLibraryFragment object) {
    // Each value comes from its Binding's get, and that binding's own scoping decides whether the
    // instance is shared or new. If attach has not run, the first dereference throws
    // NullPointerException.
    object._cachingStrategyFactory = _cachingStrategyFactory.get();
    object._libraryModel = _libraryModel.get();
    object._libraryViewModel = _libraryViewModel.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._purchasingServiceFactory = _purchasingServiceFactory.get();
    object._previewProvider = _previewProvider.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._executor = _executor.get();
    object._networkUtils = _networkUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
    object._preferencesService = _preferencesService.get();
    object._trackerServiceUtils = _trackerServiceUtils.get();
    object._alertUtils = _alertUtils.get();
  }

}
