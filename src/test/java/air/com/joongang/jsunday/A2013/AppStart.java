package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.library.model.LibraryModel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would, on Wi-Fi and with its storage mounted, with the stand-in server up: Robolectric creates the
 * app from its manifest and launches the launcher's MAIN intent. Once the library update has
 * finished and the covers have come, it prints the screen's visible texts and those of any dialog
 * over it (such as the analytics opt-in asked at the first start), and saves the activity's window
 * as target/screen.png. Not part of the test run; started with {@code mvn test -Dtest=AppStart}.
 */
@RunWith(HtmlPagesTestRunner.WhenAsked.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w600dp-h960dp")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Wi-Fi, so the first update runs without the metered-connection question that a mobile
		// network brings.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With storage mounted the app can use its external files directory.
		ShadowEnvironment.setExternalStorageState(app.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);

		// The activity class is looked up from the manifest's launcher entry, so whichever
		// activity it names is started.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		View screen = activity.getWindow().getDecorView();

		LibraryModel libraryModel = fromGraph(LibraryModel.class);
		// At most 120 rounds of 250 ms, about 30 s; on timeout it goes on and shows whatever state
		// was reached, without failing.
		for (int i = 0; i < 120 && !(libraryModel.getFolios().size() > 0 && libraryModel.getCurrentStateChangingOperation() == null
				&& allCoversShown(screen)); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(250);
		}
		// Runs what the last round posted before the screen is read.
		ShadowLooper.idleMainLooper();

		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
		printTexts(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Dialogs are windows of their own, outside the decor view drawn above, so they appear
		// only as printed texts, not in the PNG.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("Dialog over it:");
				printTexts(dialog.getWindow().getDecorView());
			}
		}
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	private static boolean allCoversShown(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			// A hidden subtree counts as done, so covers that are not on screen never hold up the
			// wait.
			return true;
		}
		if (view instanceof ImageView && view.getId() == R.id.cover_view_image) {
			return ((ImageView) view).getDrawable() != null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (!allCoversShown(((ViewGroup) view).getChildAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines become spaces so each text prints on one line.
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
