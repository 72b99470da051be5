/*
 * A Dagger static injector that resolves the BitmapPool binding and assigns it to MuPdfLibrary's
 * static _bitmapPool field. attach must run before inject, because inject reads the binding that
 * attach stores.
 */
package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.image.BitmapPool;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class MuPdfLibrary$$StaticInjection extends StaticInjection {
  private Binding<BitmapPool> _bitmapPool;

  @Override
  public void attach(Linker linker) {
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("air.com.joongang.jsunday.A2013.image.BitmapPool", MuPdfLibrary.class);
  }

  @Override
  public void inject() {
    MuPdfLibrary._bitmapPool = _bitmapPool.get();
  }
}
