/*
 * Runs one-time migrations when the viewer version or the SQLite schema changes. upgradeViewer
 * compares the version saved in the "UpgradePrefs" preferences with
 * MainApplication.VIEWER_VERSION, queues entitlement work for older versions, then saves the
 * current version. upgradeDatabase applies schema steps cumulatively for an integer schema
 * version. Both check for a "cleanDataOnFirstUpgrade" marker in the bundled "library" assets
 * folder, which leads to wiping stored files or dropping content tables. File cleanup runs on the
 * injected BackgroundExecutor and sets a boolean in the same preferences once it finishes, so
 * later calls skip it. The four @Inject fields must be set before any method runs.
 */
package air.com.joongang.jsunday.A2013.persistence;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory;
import air.com.joongang.jsunday.A2013.utils.Version;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Performs cleanup or other upgrade logic on a conditional basis depending on the version of the viewer.
 *
 * We try to auto-detect upgrades based on installed preferences. If we have old preferences but we're a newly installed viewer (default version), then a
 * previous version of the client must have existed that didn't store this value and we therefore need to run any fixups for that version. Once we're
 * finished we'll save the current version.
 */
@Singleton
public class UpgradeHelper {
    /**
     * The two thresholds are separate ifs, not else-if, so one run can queue both tasks. A stored
     * 31.2.0, which orders below both 31.3 and 31.4, queues re-registration and authentication. A
     * stored 31.3.0 queues only authentication.
     */
    public void upgradeViewer() {
        final Version currentVersion = MainApplication.VIEWER_VERSION;
        final Version oldVersion = getOldVersion();

        // Not tied to the version check: every call queues the legacy cleanup until its done-flag
        // has been saved.
        cleanUpLegacyViewerFoliosIfNeeded();

        boolean cleanDataOnFirstUpgrade = false;
        try {
            // Lists the asset names under "library". An IOException leaves the marker off, so no
            // wipe happens.
            String[] filesInLibrary = MainApplication.getAppContext().getAssets().list("library");
            cleanDataOnFirstUpgrade = Arrays.asList(filesInLibrary).contains("cleanDataOnFirstUpgrade");
        } catch (IOException e) {
            // do nothing
        }
        if (cleanDataOnFirstUpgrade) {
            cleanUpAbrilFoliosIfNeeded();
        }

        // When the stored version equals the current one, nothing more runs and the preferences
        // are not rewritten.
        if (!oldVersion.equals(currentVersion)) {
            // A missing key reads as "0.0.0". If an old entitlement ticket exists, this falls to
            // the else branch, and 0.0.0 is below both thresholds, so both entitlement tasks are
            // queued.
            if (oldVersion.equals(new Version(0, 0, 0)) && !oldPreferencesFound()) {
                // New install
                setCurrentVersion();
            } else {
                if (oldVersion.compareTo(new Version(31, 3)) < 0) {
                    _entitlementService.queueReregisterDevice();
                }
                if (oldVersion.compareTo(new Version(31, 4)) < 0) {
                    _entitlementService.queueAuthenticate();
                }
                // Insert upgrades here as needed
                // Will be compared using the semantic versioning compareTo()
                setCurrentVersion();
            }
        }
    }

    /**
     * Each block tests oldVersion independently rather than with else-if, so an old schema passes
     * through every later step in order. For example, oldVersion 3 runs the <4, <5 and <6 blocks,
     * and also the <7 drop when the asset marker is present. The tableExists guards skip steps for
     * tables that were never created.
     */
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Primary keys changed for Article and OtherFolioPart - need to recreate the tables
            if (tableExists(db, "article")) {
                // SQLite's ALTER TABLE cannot change a primary key, so the table is rebuilt under
                // localStorageId. The column order must match the old table exactly, because the
                // copy below uses SELECT * and maps columns by position.
                db.execSQL("CREATE TABLE `article_temp` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , `description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , `hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , `hideFromToc` SMALLINT , `portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , `landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion` BLOB , `targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail` VARCHAR , `tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` SMALLINT , `enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , `id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");

                // 여기에는 컬럼명 입력하지 말자..
                db.execSQL("INSERT INTO `article_temp` SELECT * FROM `article`;");
                // The original must be dropped before the rename, because the rename needs the
                // name to be free.
                db.execSQL("DROP TABLE `article`;");
                db.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
            }
            if (tableExists(db, "otherfoliopart")) {
                // Same copy-and-rename rebuild as article, and it also depends on matching column
                // order.
                db.execSQL("CREATE TABLE `otherfoliopart_temp` (`id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
                db.execSQL("INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;");
                db.execSQL("DROP TABLE `otherfoliopart`;");
                db.execSQL("ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;");
            }
            // PartDownload has been removed
            db.execSQL("DROP TABLE IF EXISTS `partdownload`;");
        }
        // ALTER TABLE ADD COLUMN leaves existing rows NULL in the new columns. Nothing backfills
        // them here.
        if (oldVersion < 3) {
            // Folio.isInstantViewable and Folio.storeDescription has been added
            if (tableExists(db, "folio")) {
                db.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");
                db.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
            }
        }
        if (oldVersion < 4) {
            // Article.isTrustedContent has been added
            if (tableExists(db, "article")) {
                db.execSQL("ALTER TABLE `article` ADD COLUMN `isTrustedContent` SMALLINT;");
            }

            // Folio.downloadEntitlementType has been added
            // folio에 downloadEntitlementType 추가
            if (tableExists(db, "folio")) {
                db.execSQL("ALTER TABLE `folio` ADD `downloadEntitlementType` VARCHAR;");
                // Backfills only installed rows (installedVersion > -1). isFree 1 gives 'free' and
                // 0 copies entitlementType. Any other isFree value, including NULL, gives NULL
                // because the CASE has no ELSE. Rows that are not installed keep NULL.
                db.execSQL("UPDATE `folio` SET `downloadEntitlementType` = " +
                        "CASE `isFree` " +
                        "WHEN 1 THEN 'free' " +
                        "WHEN 0 THEN `entitlementType` " +
                        "END " +
                        "WHERE `installedVersion` > -1;");
            }
        }

        if (oldVersion < 5) {
            // Folio.priceAmountMicros has been added
            if (tableExists(db, "folio")) {
                // Both price fields are stored as VARCHAR, so they are kept as text rather than
                // numbers.
                db.execSQL("ALTER TABLE `folio` ADD `priceAmountMicros` VARCHAR;");
                db.execSQL("ALTER TABLE `folio` ADD `priceCurrencyCode` VARCHAR;");
            }
        }
        if (oldVersion < 6) {
            // Folio.shouldPersist has been added
            if (tableExists(db, "folio")) {
                // Every existing row is marked shouldPersist = 1, so data saved before this step
                // stays kept.
                db.execSQL("ALTER TABLE `folio` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `folio` SET `shouldPersist` = 1;");

                db.execSQL("ALTER TABLE `folio` ADD `volumeId` VARCHAR;");

                // Set localRoot to null for every attempted-but-not-installed folio
                db.execSQL("UPDATE `folio` SET `localRoot` = NULL WHERE `installedVersion` == -1;");

                // Only installed folios are assigned the 'internal' volume. Rows with
                // installedVersion -1 had localRoot cleared on the line above and keep a NULL
                // volumeId.
                db.execSQL("UPDATE `folio` SET `volumeId` = 'internal' WHERE `installedVersion` > -1;");
            }
            // For article, section and otherfoliopart, the new volumeId column is added but not
            // backfilled, so it stays NULL.
            if (tableExists(db, "article")) {
                db.execSQL("ALTER TABLE `article` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `article` SET `shouldPersist` = 1;");

                db.execSQL("ALTER TABLE `article` ADD `volumeId` VARCHAR;");
            }
            if (tableExists(db, "section")) {
                db.execSQL("ALTER TABLE `section` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `section` SET `shouldPersist` = 1;");

                db.execSQL("ALTER TABLE `section` ADD `volumeId` VARCHAR;");
            }
            if (tableExists(db, "otherfoliopart")) {
                db.execSQL("ALTER TABLE `otherfoliopart` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `otherfoliopart` SET `shouldPersist` = 1;");

                db.execSQL("ALTER TABLE `otherfoliopart` ADD `volumeId` VARCHAR;");
            }
        }
        // Repeats the asset-marker check from upgradeViewer, because this method can run on its
        // own during database open.
        boolean cleanDataOnFirstUpgrade = false;
        try {
            String[] filesInLibrary = MainApplication.getAppContext().getAssets().list("library");
            cleanDataOnFirstUpgrade = Arrays.asList(filesInLibrary).contains("cleanDataOnFirstUpgrade");
        } catch (IOException e) {
            // do nothing
        }
        // Drop all content tables when the bundled library asks for a clean start
        if(oldVersion < 7 && cleanDataOnFirstUpgrade) {
            // Runs after the earlier blocks, so an oldVersion of 5 first applies the <6 changes
            // and then drops those same tables. IF EXISTS keeps the statements from failing on
            // tables that are already gone.
            db.execSQL("DROP TABLE IF EXISTS `folio`;");
            db.execSQL("DROP TABLE IF EXISTS `article`;");
            db.execSQL("DROP TABLE IF EXISTS `otherfoliopart`;");
            db.execSQL("DROP TABLE IF EXISTS `section`;");
            db.execSQL("DROP TABLE IF EXISTS `foliodownload`;");
            db.execSQL("DROP TABLE IF EXISTS `sectiondownload`;");
            db.execSQL("DROP TABLE IF EXISTS `folioupdate`;");
            db.execSQL("DROP TABLE IF EXISTS `folioarchive`;");
            db.execSQL("DROP TABLE IF EXISTS `sectionupdate`;");
            db.execSQL("DROP TABLE IF EXISTS `subscription`;");
            db.execSQL("DROP TABLE IF EXISTS `foliopreviewrecord`;");
        }
    }

    /**
     * Any non-null ticket string counts, including an empty one.
     */
    private boolean oldPreferencesFound() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(OLD_ENTITLEMENT_PREFERENCES_FILE, Context.MODE_PRIVATE);
        return prefs.getString(OLD_PREFERENCE_ENTITLEMENT_TICKET, null) != null;
    }

    /**
     * "0.0.0" is the sentinel for "never recorded" that upgradeViewer tests against.
     */
    private Version getOldVersion() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        return Version.fromString(prefs.getString(PREFERENCES_VERSION, "0.0.0"));
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk asynchronously.
     */
    private void setCurrentVersion() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCES_VERSION, MainApplication.VIEWER_VERSION.toString());
        editor.apply();
    }

    private boolean tableExists(SQLiteDatabase db, String tableName) {
        // Matches any sqlite_master entry with that name, not only tables. The name is passed as a
        // bound argument. The cursor is closed on both paths, and a null cursor counts as absent.
        Cursor cursor = db.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = ?;", new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * The flag defaults to false, so a fresh install queues the cleanup once. After the runnable
     * saves true, later calls do nothing.
     */
    protected void cleanUpLegacyViewerFoliosIfNeeded() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        boolean cleanUpLegacyViewerFolios = prefs.getBoolean(PREFERENCES_LEGACY_FOLIO_CLEANUP, false);
        if (!cleanUpLegacyViewerFolios) {
            _backgroundExecutor.execute(_cleanUpLegacyFolios);
        }
    }

    /**
     * Deletes only the three listed folders under the external files directory, and only if they
     * exist as directories. The done-flag is saved after all deletions, so if the process stops
     * midway the cleanup runs again on the next upgradeViewer call.
     */
    protected Runnable _cleanUpLegacyFolios = new Runnable() {
        @Override
        public void run() {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            File rootPath = MainApplication.getAppContext().getExternalFilesDir(null);
            String[] baseFolders = {".library", ".previews", ".temp"};
            for (int i = 0; i < baseFolders.length; ++i) {
                String folderName = baseFolders[i];
                File folderPath = _fileUtils.createFile(rootPath, folderName);
                if (folderPath.exists() && folderPath.isDirectory()) {
                    _fileUtils.recursiveDelete(folderPath, null);
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREFERENCES_LEGACY_FOLIO_CLEANUP, true);
            editor.apply();
        }
    };

    /**
     * Called from upgradeViewer only when the asset marker is present, and guarded by its own
     * done-flag.
     */
    protected void cleanUpAbrilFoliosIfNeeded() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        boolean cleanUpAbrilFolios = prefs.getBoolean(PREFERENCES_ABRIL_FOLIO_CLEANUP, false);
        if (!cleanUpAbrilFolios) {
            _backgroundExecutor.execute(_cleanUpAbrilFolios);
        }
    }

    /**
     * Wider than the legacy cleanup: it recursively deletes the whole external files directory and
     * the cache directory, then records completion.
     */
    protected Runnable _cleanUpAbrilFolios = new Runnable() {
        @Override
        public void run() {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            File filesDir = MainApplication.getAppContext().getExternalFilesDir(null);
            File cacheDir = MainApplication.getAppContext().getCacheDir();
            _fileUtils.recursiveDelete(filesDir, null);
            _fileUtils.recursiveDelete(cacheDir, null);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREFERENCES_ABRIL_FOLIO_CLEANUP, true);
            editor.apply();
        }
    };

    /**
     * Package-private so UpgradeHelper$$InjectAdapter can assign these fields directly in
     * injectMembers.
     */
    @Inject
    BackgroundExecutor _backgroundExecutor;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    FileUtils _fileUtils;
    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;

    /**
     * All version and cleanup flags share this one preferences file.
     */
    private static final String PREFERENCES_FILE = "UpgradePrefs";
    private static final String PREFERENCES_VERSION = "oldViewerVersion";
    private static final String PREFERENCES_LEGACY_FOLIO_CLEANUP = "cleanUpLegacyFoliosDone";
    private static final String PREFERENCES_ABRIL_FOLIO_CLEANUP = "cleanUpAbrilFoliosDone";

    /**
     * Read only in oldPreferencesFound, to recognise installs from a client that did not store a
     * version.
     */
    private static final String OLD_ENTITLEMENT_PREFERENCES_FILE = "EntitlementPrefs";
    private static final String OLD_PREFERENCE_ENTITLEMENT_TICKET = "entitlementTicket";
}
