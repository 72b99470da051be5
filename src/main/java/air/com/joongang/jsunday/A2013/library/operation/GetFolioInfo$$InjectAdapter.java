/*
 * Dagger members-injection adapter that fills the injected fields of GetFolioInfo. attach looks up
 * one binding per injected field, plus one for the Operation supertype, by its key string.
 * getDependencies reports these bindings to the object graph. injectMembers then asks each binding
 * for an instance and assigns the fields directly. attach must run before injectMembers, because
 * the binding fields stay null until the linker fills them.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.distribution.DistributionService;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.model.FolioFactory;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory;
import air.com.joongang.jsunday.A2013.utils.RenditionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<GetFolioInfo>} implementation which injects dependencies
 * into {@code @Inject} annotated fields on {@code GetFolioInfo}.
 */
public final class GetFolioInfo$$InjectAdapter extends Binding<GetFolioInfo> implements MembersInjector<GetFolioInfo> {
  /**
   * Each field holds the linker-resolved binding for the GetFolioInfo field of the same name.
   */
  private Binding<DistributionService> _distributionService;
  private Binding<EntitlementService> _entitlementService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<RenditionUtils> _renditionUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<Operation> supertype;

  public GetFolioInfo$$InjectAdapter() {
    // The provide key is null and the key starts with "members/", so this adapter only injects
    // fields into an existing GetFolioInfo and never constructs one; NOT_SINGLETON makes every
    // injection fetch fresh instances from the bindings.
    super(null, "members/air.com.joongang.jsunday.A2013.library.operation.GetFolioInfo", NOT_SINGLETON, GetFolioInfo.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("air.com.joongang.jsunday.A2013.persistence.PersistenceManager", GetFolioInfo.class);
    _purchasingServiceFactory = (Binding<PurchasingServiceFactory>)linker.requestBinding("air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory", GetFolioInfo.class);
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("air.com.joongang.jsunday.A2013.entitlement.EntitlementService", GetFolioInfo.class);
    _renditionUtils = (Binding<RenditionUtils>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.RenditionUtils", GetFolioInfo.class);
    _distributionService = (Binding<DistributionService>)linker.requestBinding("air.com.joongang.jsunday.A2013.distribution.DistributionService", GetFolioInfo.class);
    _folioFactory = (Binding<FolioFactory>)linker.requestBinding("air.com.joongang.jsunday.A2013.model.FolioFactory", GetFolioInfo.class);
    _settingsService = (Binding<SettingsService>)linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", GetFolioInfo.class);
    // The supertype is requested with mustHaveInjections false and library true, so linking does
    // not fail when Operation has no injectable members of its own.
    supertype = (Binding<Operation>)linker.requestBinding("members/air.com.joongang.jsunday.A2013.library.operation.Operation", GetFolioInfo.class, /* mustHaveInjections= */ false, /* library= */ true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding is listed under members injection and none under get, because this adapter
    // never provides a GetFolioInfo instance itself.
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_purchasingServiceFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_renditionUtils);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_folioFactory);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(GetFolioInfo object) {
    object._persistenceManager = _persistenceManager.get();
    object._purchasingServiceFactory = _purchasingServiceFactory.get();
    object._entitlementService = _entitlementService.get();
    object._renditionUtils = _renditionUtils.get();
    object._distributionService = _distributionService.get();
    object._folioFactory = _folioFactory.get();
    object._settingsService = _settingsService.get();
    // The supertype injects last, so Operation's own injected members are filled after the
    // subclass fields.
    supertype.injectMembers(object);
  }
}
