/*
 * Supplies SignOut instances to the Dagger object graph. attach looks up one binding for each
 * injected SignOut field plus one for the members of the Operation superclass, and getDependencies
 * reports all seven to the graph. get builds a SignOut with its no-argument constructor and fills
 * it through injectMembers. attach must run before get or injectMembers, because until then every
 * binding field is null.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SignOut$$InjectAdapter extends Binding<SignOut> implements Provider<SignOut>, MembersInjector<SignOut> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<EntitlementService> _entitlementService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<SettingsService> _settingsService;
  private Binding<Operation> supertype;

  public SignOut$$InjectAdapter() {
    // The arguments are the key for providing a SignOut, the key for injecting its members, false
    // so that each get call builds a new instance rather than a singleton, and SignOut.class as
    // the requirer named in linking errors.
    super("air.com.joongang.jsunday.A2013.library.operation.SignOut", "members/air.com.joongang.jsunday.A2013.library.operation.SignOut", false, SignOut.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("air.com.joongang.jsunday.A2013.auth.AuthenticationProvider", SignOut.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("air.com.joongang.jsunday.A2013.entitlement.EntitlementService", SignOut.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", SignOut.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.NetworkUtils", SignOut.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.persistence.PersistenceManager", SignOut.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", SignOut.class);
    // Operation is requested by its members key, so this binding only fills the superclass's
    // injected fields and never constructs an Operation.
    supertype = (Binding<Operation>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.library.operation.Operation", SignOut.class, false, true);
  }

  /**
   * Every binding goes into the members set and none into the injectables set, because SignOut is
   * built with a no-argument constructor and all its dependencies arrive as fields.
   */
  @Override public void getDependencies(Set<Binding<?>> b_injectables, Set<Binding<?>> b_injectableMembers) {
    b_injectableMembers.add(_authenticationProvider);
    b_injectableMembers.add(_entitlementService);
    b_injectableMembers.add(_libraryModel);
    b_injectableMembers.add(_networkUtils);
    b_injectableMembers.add(_persistenceManager);
    b_injectableMembers.add(_settingsService);
    b_injectableMembers.add(supertype);
  }

  @Override public SignOut get() {
    SignOut result = new SignOut();
    injectMembers(result);
    return result;
  }

  /**
   * SignOut's own fields are filled first and the superclass's injected fields last, each value
   * taken from the binding resolved in attach.
   */
  @Override public void injectMembers(SignOut object) {
    object._authenticationProvider = _authenticationProvider.get();
    object._entitlementService = _entitlementService.get();
    object._libraryModel = _libraryModel.get();
    object._networkUtils = _networkUtils.get();
    object._persistenceManager = _persistenceManager.get();
    object._settingsService = _settingsService.get();
    supertype.injectMembers(object);
  }
}
