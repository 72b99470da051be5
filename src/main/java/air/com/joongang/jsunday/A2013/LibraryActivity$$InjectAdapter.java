/*
 * A Dagger 1 binding that injects the eight fields of LibraryActivity and then hands off to the
 * members binding of its superclass, PurchasingActivity. attach must run first. It requests each
 * service by its fully qualified key, plus the superclass's members key. getDependencies gives all
 * nine bindings to the linker as members-injection dependencies. injectMembers sets the activity's
 * own fields and then lets the supertype binding fill the inherited ones. get() builds and injects
 * a new activity.
 */
package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.auth.AuthProgressDialogFactory;
import air.com.joongang.jsunday.A2013.auth.AuthenticationHandlerFactory;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingActivity;
import air.com.joongang.jsunday.A2013.utils.AssetUtils;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of LibraryActivity to its dependencies.
 */
public final class LibraryActivity$$InjectAdapter extends Binding<LibraryActivity> implements MembersInjector<LibraryActivity>, Provider<LibraryActivity> {

  private Binding<DeviceUtils> _deviceUtils;
  private Binding<LibraryModel> _libraryModel;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
  private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AssetUtils> _assetUtils;
  /**
   * This binding covers PurchasingActivity's own injected fields. It is requested under the
   * members/ key, not a provider key, because only field injection is needed.
   */
  private Binding<PurchasingActivity> supertype;

  /**
   * new 方法调用,构造方法初始化
   */
  public LibraryActivity$$InjectAdapter() {
    // The "members/" prefix on the second key is what the supertype request in a subclass adapter
    // would ask for.
    super("air.com.joongang.jsunday.A2013.LibraryActivity", "members/air.com.joongang.jsunday.A2013.LibraryActivity", false, LibraryActivity.class);
  }

  /**
   * 属性依赖的request
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", LibraryActivity.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", LibraryActivity.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler", LibraryActivity.class);
    _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.auth.AuthenticationHandlerFactory", LibraryActivity.class);
    _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.auth.AuthProgressDialogFactory", LibraryActivity.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.NetworkUtils", LibraryActivity.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", LibraryActivity.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.AssetUtils", LibraryActivity.class);
    // The two flags are mustHaveInjections and library. false lets PurchasingActivity declare no
    // injected fields without an error, and true treats the binding as a library binding.
    supertype = (Binding<PurchasingActivity>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.purchasing.PurchasingActivity", LibraryActivity.class, false, true);
  }

  /**
   * 成员注入所需的依赖(包括父类)
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listing the supertype binding here makes the linker resolve the superclass's dependencies as
    // part of linking this class.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_authenticationHandlerFactory);
    injectMembersBindings.add(_authProgressDialogFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_assetUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public LibraryActivity get() {
    // The LibraryActivity constructor also injects itself through the application graph, so the
    // fields are set there and then assigned again by injectMembers below.
    LibraryActivity result = new LibraryActivity();
    injectMembers(result);
    return result;
  }

  /**
   * 设置注入的成员属性
   */
  @Override public void injectMembers(LibraryActivity object) {
    // Each field receives whatever its linked binding provides at this moment.
    object._deviceUtils = _deviceUtils.get();
    object._libraryModel = _libraryModel.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
    object._authProgressDialogFactory = _authProgressDialogFactory.get();
    object._networkUtils = _networkUtils.get();
    object._settingsService = _settingsService.get();
    object._assetUtils = _assetUtils.get();
    // Superclass members are injected last, after this class's own fields are set.
    supertype.injectMembers(object);
  }

}
