package air.com.joongang.jsunday.A2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.LibraryUpdate;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.library.operation.OperationFactory;
import air.com.joongang.jsunday.A2013.library.operation.OperationState;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The free sample folio of the stand-in server (stubs/server/data/folios/sample), brought into the
 * library by a library update and downloaded through the app's operations. Runs in an AppTestBase.
 */
public final class SampleFolio {

	private SampleFolio() {
	}

	/**
	 * Mounts the device's storage, takes the app online and updates the library; the sample is then
	 * in it, not downloaded.
	 */
	public static Folio inLibrary() throws Exception {
		// Set before the update, which runs after it and would otherwise see the storage in the
		// shadow's default state.
		ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		AppTestBase.goOnline();
		LibraryModel libraryModel = AppTestBase.fromGraph(LibraryModel.class);
		LibraryUpdate update = libraryModel.update();
		awaitEnd(update, libraryModel);
		// Checked here because awaitEnd also returns on FAILED.
		assertEquals(OperationState.COMPLETED, update.getState());
		return libraryModel.getFolios().get("sample");
	}

	/**
	 * The sample in the library, downloaded and installed.
	 */
	public static Folio downloaded() throws Exception {
		Folio folio = inLibrary();
		// The folio is the owner, so the download only counts as ended once the folio no longer
		// holds it as its current operation.
		awaitEnd(start(AppTestBase.fromGraph(OperationFactory.class).createFolioDownload(folio)), folio);
		assertTrue(folio.isInstalled());
		return folio;
	}

	/**
	 * Starts the operation on the app's background executor.
	 */
	public static <O extends Operation<?>> O start(O operation) throws Operation.DoubleStartException {
		operation.start(AppTestBase.fromGraph(BackgroundExecutor.class));
		return operation;
	}

	/**
	 * Waits until the operation has ended: completed and let go by its owner (a Folio or the
	 * LibraryModel), or failed.
	 */
	public static void awaitEnd(Operation<?> operation, Object owner) throws InterruptedException {
		// 600 polls of 25 ms wait about 15 seconds, plus the time each check takes, before
		// failing.
		for (int i = 0; i < 600; i++) {
			// A failed operation ends the wait at once. A done one must also have been dropped by
			// its owner as its current state-changing operation.
			if (operation.getState() == OperationState.FAILED
					|| operation.isDone() && currentOperation(owner) != operation) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError(operation + " did not end: " + operation.getState());
	}

	private static Operation<?> currentOperation(Object owner) {
		// Any owner that is not a Folio is cast to LibraryModel, so another type throws
		// ClassCastException.
		return owner instanceof Folio ? ((Folio) owner).getCurrentStateChangingOperation() : ((LibraryModel) owner).getCurrentStateChangingOperation();
	}
}
