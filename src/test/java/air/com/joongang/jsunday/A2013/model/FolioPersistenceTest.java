/*
 * Builds folios with FolioFactory from FolioDescriptor values, persists them, and reads them back
 * through the DAO once the object cache is cleared. updateWith takes the folio's own
 * modificationKey and reports property changes through its changed signal. unpersist removes the
 * folio together with its sections and parts. A subscription made from a store receipt survives a
 * round trip. A newer descriptor adds parts and marks dropped ones with version -1 instead of
 * removing them. A library update prices the folios it lists from the store.
 */
package air.com.joongang.jsunday.A2013.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.LibraryUpdate;
import air.com.joongang.jsunday.A2013.library.operation.OperationState;
import air.com.joongang.jsunday.A2013.model.vo.ArticleDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.SectionDescriptor;
import air.com.joongang.jsunday.A2013.persistence.ModelObjectCache;
import air.com.joongang.jsunday.A2013.purchasing.Receipt;
import air.com.joongang.jsunday.A2013.signal.Signal;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * The folio model stored in the app's database, through the app's graph: what FolioFactory makes
 * is written, read back as new objects once the object cache is cleared, changed and deleted.
 */
public class FolioPersistenceTest extends AppTestBase {
	private FolioFactory _folioFactory;

	@Before
	public void setUp() {
		_folioFactory = fromGraph(FolioFactory.class);
	}

	/**
	 * Each part is in section "main" at version 3, with downloadSize 1000 plus its index; index 1
	 * gives 1001, and a null index gives 1009.
	 */
	private static ArticleDescriptor part(String id, Integer index, String title) {
		ArticleDescriptor descriptor = new ArticleDescriptor();
		descriptor.id = id;
		descriptor.index = index;
		descriptor.title = title;
		descriptor.section = "main";
		descriptor.serverVersion = 3;
		descriptor.downloadSize = 1000L + (index != null ? index : 9);
		descriptor.md5 = "md5-" + id;
		return descriptor;
	}

	/**
	 * A folio at server version 3 with one section "main", whose parts are added in the order
	 * given.
	 */
	private static FolioDescriptor folioDescriptor(ArticleDescriptor... parts) {
		FolioDescriptor descriptor = new FolioDescriptor();
		descriptor.id = "folio-1";
		descriptor.productId = "com.example.issue1";
		descriptor.magazineTitle = "Sunday";
		descriptor.folioNumber = "No. 1";
		descriptor.date = new Date(1400000000000L);
		descriptor.isFree = false;
		descriptor.price = "$1.99";
		descriptor.serverVersion = 3;
		SectionDescriptor section = new SectionDescriptor();
		section.name = "main";
		section.serverVersion = 3;
		descriptor.sectionDescriptors.add(section);
		for(ArticleDescriptor part : parts) descriptor.articleDescriptors.add(part);
		return descriptor;
	}

	private static Folio readBack(Folio folio) throws Exception {
		((ModelObjectCache) Folio.getDao().getObjectCache()).clearAll();
		return Folio.getDao().queryForId(folio.getLocalStorageId());
	}

	@Test
	public void folioIsPersistedReadBackChangedAndUnpersisted() throws Exception {
		// The parts are given out of index order, and "res" has no index.
		Folio folio = _folioFactory.createFolio(folioDescriptor(part("a1", 1, "Second"), part("a0", 0, "Cover"), part("res", null, null)));
		folio.persist();

		Folio loaded = readBack(folio);
		assertNotSame(folio, loaded);
		assertEquals("folio-1", loaded.getId());
		assertEquals("com.example.issue1", loaded.getProductId());
		assertEquals("Sunday", loaded.getMagazineTitle());
		assertEquals(new Date(1400000000000L), loaded.getDate());
		assertEquals("$1.99", loaded.getPrice());
		assertEquals(3, loaded.getCurrentServerVersion());

		List<Article> articles = loaded.getArticles();
		// Two articles: the part with no index is not counted as one.
		assertEquals(2, articles.size());
		// Articles are ordered by index, so Cover at 0 comes before Second at 1.
		assertEquals("Cover", articles.get(0).getTitle());
		assertEquals("Second", articles.get(1).getTitle());
		assertEquals(1001L, articles.get(1).getDownloadSize());
		Section section = articles.get(0).getSection();
		// Both articles share one Section instance, which points back to the loaded folio.
		assertSame(section, articles.get(1).getSection());
		assertSame(loaded, section.getFolio());
		assertSame(loaded, articles.get(0).getFolio());
		// The parts map holds all three parts, including "res" as an OtherFolioPart.
		assertEquals(3, section.getPartsMap().size());
		assertSame(articles.get(0), section.getPartsMap().get("a0"));
		assertTrue(section.getPartsMap().get("res") instanceof OtherFolioPart);
		assertEquals(3, section.getCurrentServerVersion());

		// A descriptor carrying only the id and a price changes that one property.
		final List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		// Collects every change the folio dispatches.
		Signal.Handler<List<PropertyChange<Folio>>> handler = new Signal.Handler<List<PropertyChange<Folio>>>() {
			@Override
			public void onDispatch(List<PropertyChange<Folio>> data) { changes.addAll(data); }
		};
		loaded.getChangedSignal().add(handler);
		FolioDescriptor update = new FolioDescriptor();
		update.id = "folio-1";
		update.price = "$2.99";
		// Returns true because a property changed.
		assertTrue(loaded.updateWith(loaded.modificationKey, update));
		// Only price changes; the fields the update leaves null keep their values, as
		// magazineTitle does below.
		assertEquals(1, changes.size());
		assertEquals("price", changes.get(0).getPropertyName());
		assertEquals("$2.99", changes.get(0).getNewValue());
		loaded.persist();
		Folio changed = readBack(loaded);
		assertEquals("$2.99", changed.getPrice());
		assertEquals("Sunday", changed.getMagazineTitle());

		// Deleting the folio also deletes its sections, articles and other parts.
		changed.unpersist();
		assertNull(Folio.getDao().queryForId(folio.getLocalStorageId()));
		assertEquals(0, Section.getDao().countOf());
		assertEquals(0, Article.getDao().countOf());
		assertEquals(0, OtherFolioPart.getDao().countOf());
		// Once unpersisted, persist writes nothing back, and the count stays 0.
		changed.persist();
		assertEquals(0, Folio.getDao().countOf());
	}

	@Test
	public void subscriptionFromReceiptIsPersistedAndReadBack() throws Exception {
		// The period has a start and no end date.
		SubscriptionPeriod period = new SubscriptionPeriod(new Date(1400000000000L), null);
		// The store's receipt is wrapped with a user id in the app's Receipt type.
		Receipt receipt = new Receipt(new com.amazon.inapp.purchasing.Receipt("com.example.monthly", Item.ItemType.SUBSCRIPTION, "token-1", period), "user-1");
		Subscription subscription = _folioFactory.createSubscription(receipt);
		subscription.persist();

		((ModelObjectCache) Subscription.getDao().getObjectCache()).clearAll();
		List<Subscription> loaded = Subscription.getDao().queryForAll();
		assertEquals(1, loaded.size());
		assertNotSame(subscription, loaded.get(0));
		assertEquals(subscription.getHashKey(), loaded.get(0).getHashKey());
		// The null end date survives the round trip.
		assertNull(loaded.get(0).getEndDate());
	}

	@Test
	public void aNewerDescriptorAddsPartsAndMarksDroppedOnesForDeletion() throws Exception {
		Folio folio = _folioFactory.createFolio(folioDescriptor(part("a0", 0, "Cover"), part("a1", 1, "Old")));
		folio.persist();
		// a1 is the part the newer descriptor drops.
		Article dropped = folio.getArticles().get(1);

		FolioDescriptor newer = folioDescriptor(part("a0", 0, "Cover"), part("a2", 2, "New"));
		// Version 4 is set for the folio, its section and a0; a2 is new.
		newer.serverVersion = 4;
		newer.sectionDescriptors.get(0).serverVersion = 4;
		newer.articleDescriptors.get(0).serverVersion = 4;
		assertTrue(folio.updateWith(folio.modificationKey, newer));

		// The dropped article is kept with version -1 instead of being removed.
		assertEquals(-1, dropped.getCurrentServerVersion());
		assertEquals(4, folio.getArticles().get(0).getCurrentServerVersion());
		// a2 comes third because the dropped a1 keeps its place at 1.
		assertEquals("New", folio.getArticles().get(2).getTitle());
		assertEquals(4, dropped.getSection().getCurrentServerVersion());
		folio.persist();

		Folio loaded = readBack(folio);
		// All three articles are stored, including the dropped one.
		assertEquals(3, loaded.getArticles().size());
		assertEquals(-1, loaded.getArticles().get(1).getCurrentServerVersion());
	}

	/**
	 * A library update changes the folios it lists with the library model's key: it prices them
	 * from the store.
	 */
	@Test
	public void aLibraryUpdateChangesTheFoliosItLists() throws Exception {
		goOnline();
		LibraryModel libraryModel = fromGraph(LibraryModel.class);
		LibraryUpdate update = libraryModel.update();
		// Polls up to 100 times at 100 ms, idling the main looper each time so work posted to the
		// main thread runs.
		for(int i = 0; i < 100 && !update.isDone(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}

		assertNull(update.getThrowable());
		assertEquals(OperationState.COMPLETED, update.getState());
		// The folio's price now comes from the store.
		assertEquals("$2.99", libraryModel.getFolios().get("2013-01").getPrice());
	}
}
