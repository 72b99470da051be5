/*
 * Dagger binding that creates and fills in AuthenticationFragment instances. attach looks up one
 * binding for each injected field, keyed by that field type's full class name, and getDependencies
 * reports those bindings to the graph. injectMembers copies each resolved instance into the
 * fragment's package-private fields, and get builds a fresh fragment and runs the same injection
 * on it. attach must run before get or injectMembers, because both read the bindings it stores.
 * The members key also lets an already existing fragment be injected.
 */
package air.com.joongang.jsunday.A2013.auth;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationFragment$$InjectAdapter extends Binding<AuthenticationFragment> implements MembersInjector<AuthenticationFragment>, Provider<AuthenticationFragment> {
  private Binding<LibraryModel> _libraryModel;
  private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
  private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<ExternalIntentHandler> _externalIntentHandler;

  public AuthenticationFragment$$InjectAdapter() {
    // false means this binding is not a singleton, so every get returns a new fragment.
    super("air.com.joongang.jsunday.A2013.auth.AuthenticationFragment", "members/air.com.joongang.jsunday.A2013.auth.AuthenticationFragment", false, AuthenticationFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", AuthenticationFragment.class);
    _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.auth.AuthenticationHandlerFactory", AuthenticationFragment.class);
    _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.auth.AuthProgressDialogFactory", AuthenticationFragment.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.NetworkUtils", AuthenticationFragment.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", AuthenticationFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler", AuthenticationFragment.class);
  }

  /**
   * All six go into getBindings and none into injectedBindings, because injectMembers only calls
   * get() on them.
   */
  @Override public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> getBindings) {
    getBindings.add(_libraryModel);
    getBindings.add(_authenticationHandlerFactory);
    getBindings.add(_authProgressDialogFactory);
    getBindings.add(_networkUtils);
    getBindings.add(_settingsService);
    getBindings.add(_externalIntentHandler);
  }

  @Override public AuthenticationFragment get() {
    AuthenticationFragment result = new AuthenticationFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Each field is assigned directly, so the fragment's fields must stay visible to this package; a
   * field left out here stays null in the fragment.
   */
  @Override public void injectMembers(AuthenticationFragment object) {
    object._libraryModel = _libraryModel.get();
    object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
    object._authProgressDialogFactory = _authProgressDialogFactory.get();
    object._networkUtils = _networkUtils.get();
    object._settingsService = _settingsService.get();
    object._externalIntentHandler = _externalIntentHandler.get();
  }
}
