/*
 * Fills the two injected static fields of ARApp from a Dagger linker. attach asks the linker for
 * one binding per dependency, keyed by the type's fully qualified name with ARApp as the
 * requester. inject then copies each binding's value into the matching ARApp static field, so
 * attach must run before inject.
 */
package com.adobe.reader;

import air.com.joongang.jsunday.A2013.image.BitmapPool;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A manager of compile-time generated components for obtaining dependency
 * lookups of static injections similar to reflective field injection.
 */
public final class ARApp$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BitmapPool> _bitmapPool;

  public ARApp$$StaticInjection() {
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", ARApp.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("air.com.joongang.jsunday.A2013.image.BitmapPool", ARApp.class);
  }

  @Override public void inject() {
    // Both fields are assigned here, so ARApp.init must not run before this point if it is to wrap
    // a non-null pool.
    ARApp._deviceUtils = _deviceUtils.get();
    ARApp._bitmapPool = _bitmapPool.get();
  }
}
