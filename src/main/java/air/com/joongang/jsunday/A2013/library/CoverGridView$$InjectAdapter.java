/*
 * Fills the four injected fields of CoverGridView from the object graph. attach resolves each type
 * to a binding, getDependencies reports them as member-injection needs, and injectMembers assigns
 * each binding's value to its field. The adapter has no provide key and no parent binding. It
 * injects views the framework has already built and sets no superclass fields.
 */
package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.utils.AssetUtils;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code
 * CoverGridView}
 */
public final class CoverGridView$$InjectAdapter
    extends
      Binding<CoverGridView>
    implements
      MembersInjector<CoverGridView> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
    // With a null provide key the graph cannot construct a CoverGridView, only inject one passed
    // to it, as the view's own constructors do.
    super(null, "members/air.com.joongang.jsunday.A2013.library.CoverGridView", false, CoverGridView.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", CoverGridView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.model.LibraryModel", CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.AssetUtils", CoverGridView.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_assetUtils);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(CoverGridView object) {
    // The view reads these fields in its constructor right after injection, so each binding has to
    // yield a usable value at that point.
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }

}
