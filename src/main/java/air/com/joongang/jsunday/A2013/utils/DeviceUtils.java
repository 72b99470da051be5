/*
 * Reads device and installation facts through the application context: package and version
 * identity, orientation, display sizes, heap limit and the Android ID. The class holds no state,
 * so every call reads live values. Every display query goes through getDisplay, which asks the
 * window service for the default display anew each time. The portrait and landscape spaces and the
 * natural orientation are all derived from the current display size and rotation.
 */
package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.model.Orientation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about the device and this installation of the app.
 */
@Singleton
public class DeviceUtils {

	/**
	 * The injectable constructor lets the graph build the single shared instance.
	 */
	@Inject
	public DeviceUtils() { }

	/**
	 * The package name of the app.
	 */
	public String getApplicationId() {
		return MainApplication.getAppContext().getPackageName();
	}

	/**
	 * The version of the viewer, e.g. "32.5.3".
	 */
	public String getClientVersion() {
		return MainApplication.VIEWER_VERSION.toString();
	}

	/**
	 * The version name from the manifest, or null if it can't be read.
	 */
	public String getMarketingVersion() {
		final Context context = MainApplication.getAppContext();
		try {
			// Flags 0 ask only for the basic package info, which is enough for versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DpsLog.e(DpsLogCategory.UTILS, e, "Can't read the version name");
			return null;
		}
	}

	public Orientation getCurrentOrientation() {
		// Any value other than landscape, including undefined or square, maps to PORTRAIT.
		final int orientation = MainApplication.getAppContext().getResources().getConfiguration().orientation;
		return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}

	/**
	 * The natural orientation of the device, the one it has at rotation 0: landscape for most
	 * tablets, portrait for phones.
	 */
	public Orientation getDefaultOrientation() {
		final int rotation = getDisplay().getRotation();
		final boolean isRotated = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
		final boolean isLandscape = (getCurrentOrientation() == Orientation.LANDSCAPE);
		// The current orientation is flipped once for a quarter turn. A phone held sideways has
		// rotation 90 (rotated) and is in landscape: the two agree, so the result is PORTRAIT. A
		// tablet in landscape at rotation 0 is not rotated but is in landscape, so the result is
		// LANDSCAPE.
		return (isLandscape != isRotated) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}

	/**
	 * The Android ID, which stays the same for this device and app signing key.
	 */
	public String getDeviceId() {
		// Read fresh from the secure settings on every call; nothing is cached here.
		return Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	/**
	 * The most memory the app's heap may take, in megabytes.
	 */
	public int getMaxMemory() {
		// Integer division truncates: a maxMemory of 268,435,456 bytes gives 256.
		return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
	}

	/**
	 * The space the app can use on screen when held in portrait: the short side is the width.
	 */
	public Dimension getPortraitDisplaySpace() {
		final Dimension size = getUsableScreenDimensions();
		// The sides are sorted rather than rotated, so the answer doesn't depend on how the device
		// is held: 1280×800 in landscape gives 800×1280.
		return new Dimension(Math.min(size.width, size.height), Math.max(size.width, size.height));
	}

	/**
	 * The space the app can use on screen when held in landscape: the long side is the width.
	 */
	public Dimension getLandscapeDisplaySpace() {
		final Dimension size = getUsableScreenDimensions();
		return new Dimension(Math.max(size.width, size.height), Math.min(size.width, size.height));
	}

	/**
	 * The height of the on-screen navigation bar below the app, 0 if there is none. Needs API 17;
	 * below that it is 0.
	 */
	@SuppressLint("NewApi")
	public int getSoftNavigationBarHeight() {
		// getRealSize only exists from API 17, so older devices report no bar.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return 0;
		}
		final Display display = getDisplay();
		final Point realSize = new Point();
		final Point size = new Point();
		display.getRealSize(realSize);
		display.getSize(size);
		// The real height includes the bar and the usable height does not: 1920 against 1794 gives
		// 126.
		return realSize.y - size.y;
	}

	/**
	 * The size of the screen in the current orientation, without the system bars.
	 */
	public Dimension getUsableScreenDimensions() {
		final Point size = new Point();
		getDisplay().getSize(size);
		return new Dimension(size.x, size.y);
	}

	/**
	 * Immersive mode exists from API 19 on.
	 */
	public boolean isImmersiveModeEnabled() {
		// Depends only on the API level, not on whether any window has actually entered immersive
		// mode.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Requests the screen orientation that the manifest declares for the activity.
	 */
	public void setOrientationFromManifestLock(Activity activity) {
		try {
			// Flags 0 are enough to read screenOrientation. Re-applying it replaces any
			// orientation requested at runtime.
			final ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
			activity.setRequestedOrientation(info.screenOrientation);
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the error is only logged and the activity keeps whatever orientation it
			// had requested.
			DpsLog.e(DpsLogCategory.UTILS, e, "Can't read the orientation of %s from the manifest", activity.getComponentName());
		}
	}

	private Display getDisplay() {
		// Fetched on each call so that rotation and size changes since the last call are seen.
		final WindowManager windowManager = (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay();
	}
}
