/*
 * Fills the static DeviceUtils field shared by all BitmapFactory instances: attach looks up its
 * binding, and inject, which needs attach first, writes its value there.
 */
package air.com.joongang.jsunday.A2013.image;

import air.com.joongang.jsunday.A2013.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injection adapter that allows Dagger to inject static injections into
 * <code>BitmapFactory</code>.
 */
public final class BitmapFactory$$StaticInjection extends StaticInjection {
	private Binding<DeviceUtils> _deviceUtils;

	@Override
	@SuppressWarnings("unchecked") public void attach(final Linker linker) {
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", BitmapFactory.class);
	}

	@Override
	public void inject() {
		BitmapFactory._deviceUtils = _deviceUtils.get();
	}
}
