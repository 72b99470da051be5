/*
 * Fills the static DeviceUtils field of FolioViewUtils through Dagger. attach must run first to
 * resolve the binding, and inject then copies its value into the field.
 */
package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class FolioViewUtils$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", FolioViewUtils.class);
  }

  @Override
  public void inject() {
    // Until this runs, FolioViewUtils._deviceUtils stays null, and querying a folio that supports
    // both orientations would throw a NullPointerException.
    FolioViewUtils._deviceUtils = _deviceUtils.get();
  }
}
