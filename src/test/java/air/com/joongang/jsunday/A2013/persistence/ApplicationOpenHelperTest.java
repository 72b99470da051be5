/*
 * Builds a database file by hand at the path the app's open helper uses, in the first version's
 * layout with one article row and version 1. It then reads that file back through the article DAO
 * and checks that the row's values survived and that the folio table can be counted.
 */
package air.com.joongang.jsunday.A2013.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApplicationOpenHelperTest extends AppTestBase {
	/**
	 * A database of the first version, whose article table had another primary key and lacked
	 * the later columns, is brought up to date when the app first reads it.
	 */
	@Test
	public void aFirstVersionDatabaseIsUpgradedAndItsArticlesRead() throws Exception {
		File file = RuntimeEnvironment.getApplication().getDatabasePath(ApplicationOpenHelper.DATABASE_NAME);
		// The databases folder may not exist yet in a fresh test application, and opening a file
		// in a missing folder fails.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE `article` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , `description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , `hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , `hideFromToc` SMALLINT , `portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , `landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion` BLOB , `targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail` VARCHAR , `tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` SMALLINT , `enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , `id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`id`) );");
		// One installed article: isInstalled 1 reads back as isInstalled() true, and downloadSize
		// 1000 reads back as 1000L.
		db.execSQL("INSERT INTO `article` (`title`, `index`, `id`, `downloadSize`, `currentServerVersion`, `installedVersion`, `isInstalled`, `localStorageId`) VALUES (?, ?, ?, ?, ?, ?, ?, ?);",
				new Object[] { "Cover", 0, "a0", 1000, 2, 2, 1, "local-a0" });
		// Stores 1 as the SQLite user version, so the file counts as a first-version database when
		// the app opens it.
		db.setVersion(1);
		db.close();

		// This first read opens the database through the app, after the hand-made file has been
		// closed.
		List<Article> articles = Article.getDao().queryForAll();
		assertEquals(1, articles.size());
		Article article = articles.get(0);
		assertEquals("local-a0", article.getLocalStorageId());
		assertEquals("Cover", article.getTitle());
		assertEquals(1000L, article.getDownloadSize());
		assertTrue(article.isInstalled());
		assertTrue(article.shouldPersist());
		// Counting folios needs a folio table, which the hand-made file never had, and no rows are
		// expected in it.
		assertEquals(0, Folio.getDao().countOf());
	}
}
