/*
 * Checks how FolioPreviewProvider loads folio covers. Each request is made with getPreviewFuture,
 * handed to submit and awaited with get for up to ten seconds. A cover comes from StandInServer
 * the first time, then from the memory cache or the disk cache, whose FolioPreviewRecord rows are
 * polled in the database. A newer preview version is fetched from the server again. A preview the
 * server lacks yields null. When both remote load places are busy, a request with higher priority
 * goes out before a lower one submitted earlier.
 */
package air.com.joongang.jsunday.A2013.library.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.distribution.DistributionService;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.library.preview.PreviewLoadPriority.LoadReason;
import air.com.joongang.jsunday.A2013.library.preview.PreviewLoadPriority.PreviewLoadPriorityGenerator;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.FolioFactory;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.persistence.ApplicationOpenHelper;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolioPreviewProviderTest extends AppTestBase {

	/** The width the library shows covers at; the height follows the image. */
	private static final Dimension COVER = new Dimension(96, 0);
	/** The stand-in server holds the preview replies of the folios this system property lists. */
	private static final String HELD_PREVIEWS = "standin.heldPreviews";

	private FolioPreviewProvider _provider;
	/**
	 * Each next() call gives a new IN_VIEW priority for one request.
	 */
	private final PreviewLoadPriorityGenerator _inView = new PreviewLoadPriorityGenerator(LoadReason.IN_VIEW);

	@Before
	public void takeTheProvider() {
		goOnline();
		// goOnline runs first, so the provider can reach the server.
		_provider = fromGraph(FolioPreviewProvider.class);
	}

	@Test
	public void aCoverComesFromTheServerThenFromTheCachesAndFromTheServerAgainForANewVersion() throws Exception {
		FolioDescriptor entry = catalogEntry("2013-01");
		Folio folio = fromGraph(FolioFactory.class).createFolio(entry);
		// Covers are cached at the same 96 width that COVER requests.
		_provider.setPortraitWidthToCache(COVER.width);
		_provider.setFoliosToCacheOnDisk(new ArrayList<Folio>(Collections.singletonList(folio)));
		_provider.setFoliosToCacheInMemory(new ArrayList<Folio>(Collections.singletonList(folio)));

		RefCountedBitmap fromServer = load(folio, Orientation.PORTRAIT, _inView.next());
		assertEquals(96, fromServer.getBitmap().getWidth());
		// 96 wide by 128 high: the height keeps the image's 3:4 shape.
		assertEquals(128, fromServer.getBitmap().getHeight());
		// Kept to compare with the copy read back from disk.
		int colour = fromServer.getBitmap().getPixel(10, 10);
		// The disk record must exist before memory is cleared, or the next load would go to the
		// server.
		awaitRecord(folio, entry.portraitPreviewVersion);
		// The same object comes back, so it was served from memory.
		assertSame(fromServer, load(folio, Orientation.PORTRAIT, _inView.next()));

		_provider.stopCachingAndClearMemoryCache();
		RefCountedBitmap fromDisk = load(folio, Orientation.PORTRAIT, _inView.next());
		assertEquals(colour, fromDisk.getBitmap().getPixel(10, 10));
		// Still one server request, so the load after clearing memory came from disk.
		assertEquals(1, previewRequests("2013-01"));

		// The catalog lists a newer preview, so the folio the library keeps has its version.
		entry.portraitPreviewVersion++;
		Folio updated = fromGraph(FolioFactory.class).createFolio(entry);
		// Only the updated folio is cached on disk, so its newer version gets a record.
		_provider.setFoliosToCacheOnDisk(new ArrayList<Folio>(Collections.singletonList(updated)));
		assertNotNull(load(updated, Orientation.PORTRAIT, _inView.next()));
		// A second server request, because the disk copy is of the older version.
		assertEquals(2, previewRequests("2013-01"));
		// The older record is replaced, leaving only the new version.
		awaitRecord(updated, entry.portraitPreviewVersion);
	}

	@Test
	public void aPreviewMissingOnTheServerEndsTheRequestWithoutACoverAndIsAskedForAgain() throws Exception {
		FolioDescriptor entry = catalogEntry("2013-01");
		// The same entry under an id the server has no preview for.
		entry.id = "2013-03";
		Folio missing = fromGraph(FolioFactory.class).createFolio(entry);

		assertNull(load(missing, Orientation.PORTRAIT, _inView.next()));
		assertNull(load(missing, Orientation.PORTRAIT, _inView.next()));
		// Two requests, so a missing preview is not remembered and each load asks the server
		// again.
		assertEquals(2, previewRequests("2013-03"));
	}

	@Test
	public void aHigherPriorityRequestIsServedBeforeAnEarlierLowerOne() throws Exception {
		// The first two requests take both places of the remote loads while the server holds them.
		System.setProperty(HELD_PREVIEWS, "2013-01,2013-02");
		// The finally clause clears the property even when an assert fails, so later tests get
		// their previews.
		try {
			submit(folio("2013-01"), Orientation.PORTRAIT, _inView.next());
			FolioPreviewProvider.RequestFuture held = submit(folio("2013-02"), Orientation.PORTRAIT, _inView.next());
			// Both held requests have reached the server before the sample's requests are
			// submitted.
			assertNotNull(StandInServer.awaitRequest("GET /fulfillment/folios/2013-01/preview"));
			assertNotNull(StandInServer.awaitRequest("GET /fulfillment/folios/2013-02/preview"));
			Folio sample = folio("sample");
			// Landscape at DISK_PRE_CACHE priority, submitted before the portrait IN_VIEW request
			// for the same folio.
			FolioPreviewProvider.RequestFuture low = submit(sample, Orientation.LANDSCAPE,
					new PreviewLoadPriorityGenerator(LoadReason.DISK_PRE_CACHE).next());
			FolioPreviewProvider.RequestFuture high = submit(sample, Orientation.PORTRAIT, _inView.next());
			// Both miss the disk cache and wait for a place; then one place frees.
			Thread.sleep(1000);
			// Releasing 2013-01 frees one place, while 2013-02 stays held.
			System.setProperty(HELD_PREVIEWS, "2013-02");

			assertNotNull(low.get(10, TimeUnit.SECONDS));
			// The low request is already done, and the high one has finished as well.
			assertTrue(high.isDone());
			List<String> requests = StandInServer.requests();
			// The portrait request is logged before the landscape one, though it was submitted
			// second.
			assertTrue(indexOf(requests, "GET /fulfillment/folios/sample/preview/portrait")
					< indexOf(requests, "GET /fulfillment/folios/sample/preview/landscape"));
			// Releasing 2013-02 lets the held request finish.
			System.clearProperty(HELD_PREVIEWS);
			assertNotNull(held.get(10, TimeUnit.SECONDS));
		} finally {
			System.clearProperty(HELD_PREVIEWS);
		}
	}

	/**
	 * The folio's entry in the server's catalog, as a library update reads it.
	 */
	private static FolioDescriptor catalogEntry(String id) {
		// getFolios with null arguments returns the catalog the library update reads.
		for (FolioDescriptor descriptor : fromGraph(DistributionService.class).getFolios(null, null).descriptors) {
			if (descriptor.id.equals(id)) {
				return descriptor;
			}
		}
		throw new AssertionError("No folio " + id + " in the catalog");
	}

	private static Folio folio(String id) {
		return fromGraph(FolioFactory.class).createFolio(catalogEntry(id));
	}

	private FolioPreviewProvider.RequestFuture submit(Folio folio, Orientation orientation, PreviewLoadPriority priority) {
		FolioPreviewProvider.RequestFuture future = _provider.getPreviewFuture(new PreviewDescriptor(folio, orientation, COVER), priority);
		_provider.submit(future);
		return future;
	}

	private RefCountedBitmap load(Folio folio, Orientation orientation, PreviewLoadPriority priority) throws Exception {
		return submit(folio, orientation, priority).get(10, TimeUnit.SECONDS);
	}

	/**
	 * Waits until the disk cache keeps the folio's cover in that version, and in no other.
	 */
	private static void awaitRecord(Folio folio, int version) throws Exception {
		Dao<FolioPreviewRecord, Integer> records = fromGraph(ApplicationOpenHelper.class).getDao(FolioPreviewRecord.class);
		// Polls up to 500 times at 20 ms, about ten seconds.
		for (int i = 0; i < 500; i++) {
			List<FolioPreviewRecord> kept = records.queryForEq("folioId", folio.getId());
			// Exactly one record, at this version, with its image file present on disk.
			if (kept.size() == 1 && kept.get(0).version == version && kept.get(0).cachedImageFile.isFile()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("The disk cache did not keep version " + version + " of " + folio.getId());
	}

	private static int previewRequests(String folioId) {
		int count = 0;
		for (String request : StandInServer.requests()) {
			// The trailing slash after "preview" counts both orientations but no other folio whose
			// id starts the same way.
			count += request.startsWith("GET /fulfillment/folios/" + folioId + "/preview/") ? 1 : 0;
		}
		return count;
	}

	private static int indexOf(List<String> requests, String start) {
		for (int i = 0; i < requests.size(); i++) {
			if (requests.get(i).startsWith(start)) {
				return i;
			}
		}
		// Returned when no request starts with the prefix.
		return Integer.MAX_VALUE;
	}
}
