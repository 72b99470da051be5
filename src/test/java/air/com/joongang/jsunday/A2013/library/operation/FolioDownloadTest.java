/*
 * Runs FolioDownload, FolioUpdate and FolioArchive, made by OperationFactory, against
 * StandInServer's sample folio. It checks the installed files, the folio's flags and what the
 * database keeps. CatalogHandlers switches make the server send parts slowly, corrupt one part, or
 * list a newer version. The @Before method puts the folio in the library and clears the recorded
 * requests, so each test sees only its own. The @After method turns every switch off so a setting
 * does not leak into the next test. Recorded requests are strings such as "GET
 * /fulfillment/folios/sample/parts/cover Range: bytes=0-", and the tests match them as text.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import static air.com.joongang.jsunday.A2013.SampleFolio.awaitEnd;
import static air.com.joongang.jsunday.A2013.SampleFolio.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.SampleFolio;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.SectionDownloadException;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.persistence.ModelObjectCache;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.CatalogHandlers;
import standin.StandInServer;

/**
 * The free sample folio of the stand-in server (stubs/server/data/folios/sample), brought into the
 * library by a library update and downloaded, updated and archived through the app's operations.
 */
public class FolioDownloadTest extends AppTestBase {

	/**
	 * Part folders sit under articles, and the files a newer version brings sit under updates.
	 */
	private static final Path SERVER_FOLIO = Paths.get("stubs/server/data/folios/sample");
	/**
	 * Each name is a folder under the folio root, compared file by file with articles/<name> on
	 * the server.
	 */
	private static final String[] PARTS = { "HTMLResources", "cover", "guide", "media", "broken" };

	/**
	 * Set anew before each test by SampleFolio.inLibrary.
	 */
	private Folio _folio;

	@Before
	public void bringTheSampleIntoTheLibrary() throws Exception {
		_folio = SampleFolio.inLibrary();
		// Drops the requests made while bringing the folio in, so later request checks see only
		// the test's own.
		StandInServer.requests().clear();
	}

	@After
	public void turnTheSwitchesOff() {
		// A null argument turns each switch off.
		CatalogHandlers.corruptPart(null, null);
		CatalogHandlers.newerVersion(null);
		CatalogHandlers.slowParts(null);
	}

	@Test
	public void downloadsAFolioToInstalledWithItsFilesInStorageAndItsStatePersisted() throws Exception {
		FolioDownload download = start(fromGraph(OperationFactory.class).createFolioDownload(_folio));
		awaitEnd(download, _folio);

		assertEquals(OperationState.COMPLETED, download.getState());
		assertTrue(_folio.isInstalled());
		assertTrue(_folio.isViewable());
		for (String part : PARTS) {
			assertSameFiles(SERVER_FOLIO.resolve("articles").resolve(part), new File(_folio.getRoot(), part).toPath());
		}

		((ModelObjectCache) Folio.getDao().getObjectCache()).clearAll();
		// The object cache is cleared first so queryForId builds a new Folio from the stored rows,
		// and the asserts check what was persisted, not the live object.
		Folio stored = Folio.getDao().queryForId(_folio.getLocalStorageId());
		assertTrue(stored.isInstalled());
		assertEquals(1, stored.getInstalledVersion());
		assertEquals(4, stored.getArticles().size());
		for (Article article : stored.getArticles()) {
			assertTrue(article.getId(), article.isInstalled());
		}
	}

	@Test
	public void aPausedDownloadResumesToTheEnd() throws Exception {
		// The sample's parts arrive slowly, so the download can be paused partway through.
		CatalogHandlers.slowParts("sample");
		FolioDownload download = start(fromGraph(OperationFactory.class).createFolioDownload(_folio));
		// More than the small parts that come first, so parts are paused halfway.
		for (int i = 0; i < 300 && download.getProgress().getBytesDownloaded() < 1024; i++) {
			// Polls up to 300 times at 10 ms, about three seconds, until more than 1024 bytes have
			// arrived.
			Thread.sleep(10);
		}

		assertTrue(download.pause());
		// Each part download stops after its next read, keeping what it has.
		Thread.sleep(300);
		assertTrue(download.isPaused());
		assertFalse(_folio.isInstalled());
		// Fewer bytes than the total shows that the pause stopped the transfer before the end.
		assertTrue(download.getProgress().getBytesDownloaded() < download.getProgress().getTotalBytes());

		CatalogHandlers.slowParts(null);
		// Only requests made after the resume are checked below.
		StandInServer.requests().clear();
		assertTrue(download.resume());
		awaitEnd(download, _folio);

		assertEquals(OperationState.COMPLETED, download.getState());
		assertTrue(_folio.isInstalled());
		assertSameFiles(SERVER_FOLIO.resolve("articles/media"), new File(_folio.getRoot(), "media").toPath());
		boolean resumedInTheMiddle = false;
		for (String request : StandInServer.requests()) {
			// Matches a part request whose range starts past zero, such as "Range: bytes=2048-",
			// so the resume continued from the bytes kept instead of starting again at 0.
			resumedInTheMiddle |= request.matches("GET /fulfillment/folios/sample/parts/\\w+ Range: bytes=[1-9]\\d*-");
		}
		assertTrue(StandInServer.requests().toString(), resumedInTheMiddle);
	}

	@Test
	public void aPartNotMatchingItsMd5FailsTheDownloadWhichResumesLater() throws Exception {
		// The cover part the server sends will not match its md5.
		CatalogHandlers.corruptPart("sample", "cover");
		FolioDownload download = start(fromGraph(OperationFactory.class).createFolioDownload(_folio));
		awaitEnd(download, _folio);

		assertEquals(OperationState.FAILED, download.getState());
		assertTrue(download.getThrowable() instanceof SectionDownloadException);
		assertEquals(ViewerExceptionCode.INVALID_MD5, ((SectionDownloadException) download.getThrowable()).getErrorCode());
		// A failure that is not terminal lets resume below start the download again.
		assertFalse(download.isFailureTerminal());
		assertFalse(_folio.isInstalled());
		assertFalse(article("cover").isInstalled());
		// Guide stays installed while cover is not, so one bad part does not undo the parts that
		// passed.
		assertTrue(article("guide").isInstalled());
		// No files of the rejected cover part are left under the root.
		assertFalse(new File(_folio.getRoot(), "cover/Folio.xml").exists());

		CatalogHandlers.corruptPart(null, null);
		assertTrue(download.resume());
		awaitEnd(download, _folio);
		assertEquals(OperationState.COMPLETED, download.getState());
		assertTrue(_folio.isInstalled());
	}

	@Test
	public void aFolioAtANewerVersionOnTheServerUpdates() throws Exception {
		// The first install, at version 1, so there is something to update.
		awaitEnd(start(fromGraph(OperationFactory.class).createFolioDownload(_folio)), _folio);
		assertTrue(_folio.isInstalled());

		// The server now lists the sample at version 2, and the library update reads it into the
		// folio.
		CatalogHandlers.newerVersion("sample");
		LibraryModel libraryModel = fromGraph(LibraryModel.class);
		awaitEnd(libraryModel.update(), libraryModel);
		assertEquals(2, _folio.getCurrentServerVersion());
		assertTrue(_folio.canUpdate());

		// Cleared so partRequests sees only what the update fetches.
		StandInServer.requests().clear();
		FolioUpdate update = start(fromGraph(OperationFactory.class).createFolioUpdate(_folio));
		awaitEnd(update, _folio);

		assertEquals(OperationState.COMPLETED, update.getState());
		assertEquals(2, _folio.getInstalledVersion());
		assertFalse(_folio.canUpdate());
		assertEquals(2, article("cover").getInstalledVersion());
		assertTrue(article("cover").isInstalled());
		assertArrayEquals(Files.readAllBytes(SERVER_FOLIO.resolve("updates/cover/page.png")),
				Files.readAllBytes(new File(_folio.getRoot(), "cover/page.png").toPath()));
		assertTrue(new File(_folio.getRoot(), "cover/Folio.xml").exists());
		// Only the cover part is fetched, and from its first byte; it is the part whose new file
		// was checked above.
		assertEquals(List.of("GET /fulfillment/folios/sample/parts/cover Range: bytes=0-"), partRequests());
	}

	@Test
	public void anArchivedFolioLosesItsContentAndKeepsItsLibraryEntry() throws Exception {
		awaitEnd(start(fromGraph(OperationFactory.class).createFolioDownload(_folio)), _folio);
		// Taken before archiving, because the archive removes this folder.
		File root = _folio.getRoot();
		assertTrue(new File(root, "cover/Folio.xml").exists());

		FolioArchive archive = start(fromGraph(OperationFactory.class).createFolioArchive(_folio));
		awaitEnd(archive, _folio);

		assertEquals(OperationState.COMPLETED, archive.getState());
		assertFalse(root.exists());
		assertFalse(_folio.isInstalled());
		assertFalse(_folio.isViewable());
		assertFalse(article("cover").isInstalled());
		// The archived folio can be downloaded again.
		assertTrue(_folio.canDownload());
		// The library map still holds this same instance under its id.
		assertSame(_folio, fromGraph(LibraryModel.class).getFolios().get("sample"));
		((ModelObjectCache) Folio.getDao().getObjectCache()).clearAll();
		Folio stored = Folio.getDao().queryForId(_folio.getLocalStorageId());
		assertFalse(stored.isInstalled());
		assertEquals(4, stored.getArticles().size());
	}

	@Test
	public void theDownloadNotificationShowsProgressAndCompletion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The shadow exposes the notifications the app posted.
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Slow parts keep the progress notification up long enough for the loop to see it.
		CatalogHandlers.slowParts("sample");
		FolioDownload download = start(fromGraph(OperationFactory.class).createFolioDownload(_folio));

		boolean showedProgress = false;
		// Polls up to 1000 times at 10 ms while the download runs.
		for (int i = 0; i < 1000 && !download.isDone(); i++) {
			Notification notification = notifications.getNotification(0);
			if (notification != null) {
				int progress = notification.extras.getInt(Notification.EXTRA_PROGRESS);
				// Counts only a determinate, ongoing bar strictly between 0 and 1000 on a 1000
				// scale: 500 of 1000 passes, while 0 or 1000 does not.
				showedProgress |= progress > 0 && progress < 1000 && (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0
						&& notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 1000
						&& !notification.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE);
			}
			Thread.sleep(10);
		}
		awaitEnd(download, _folio);
		assertTrue(showedProgress);

		Notification done = notifications.getNotification(0);
		assertNotNull(done);
		assertEquals(app.getString(R.string.download_notification_complete), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A max of 0 means the progress bar is gone from the finished notification.
		assertEquals(0, done.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
		assertEquals(Notification.FLAG_AUTO_CANCEL, done.flags & Notification.FLAG_AUTO_CANCEL);
		// The notification's tap intent carries the folio id under the extra "folioId".
		assertEquals(_folio.getId(), shadowOf(done.contentIntent).getSavedIntent().getStringExtra("folioId"));
	}

	/**
	 * Throws AssertionError, so a missing id fails the test with the id named instead of returning
	 * null.
	 */
	private Article article(String id) {
		for (Article article : _folio.getArticles()) {
			if (article.getId().equals(id)) {
				return article;
			}
		}
		throw new AssertionError("No article " + id);
	}

	/**
	 * Keeps only part downloads in their order, leaving out catalog and other requests.
	 */
	private static List<String> partRequests() {
		List<String> parts = new ArrayList<String>();
		for (String request : StandInServer.requests()) {
			if (request.contains("/parts/")) {
				parts.add(request);
			}
		}
		return parts;
	}

	/**
	 * The installed folder holds the server's files of the part, byte for byte.
	 */
	private static void assertSameFiles(Path server, Path installed) throws Exception {
		List<Path> files;
		// Files.walk holds directory handles, so try-with-resources closes the stream.
		try (Stream<Path> paths = Files.walk(server)) {
			// Relative paths can be resolved against both the server root and the installed root.
			files = paths.filter(Files::isRegularFile).map(server::relativize).collect(Collectors.toList());
		}
		// An empty or wrong server folder would otherwise pass with no comparisons made.
		assertFalse(files.isEmpty());
		for (Path file : files) {
			assertArrayEquals(file.toString(), Files.readAllBytes(server.resolve(file)), Files.readAllBytes(installed.resolve(file)));
		}
	}
}
