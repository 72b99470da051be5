/*
 * Updates an already installed section to its newest server version and keeps track of which parts
 * it replaced and which it installs. When run while ACTIVE, createQueuesAndProgress sorts every
 * part into orphaned and new lists, builds replacement objects for outdated parts, queues the new
 * ones, and seeds the progress with the bytes already up to date. On persist both lists are
 * serialized into one database column. The first time either list is requested, that column is
 * read back once per instance. getSectionBackupInfo hands both lists to callers.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.FolioFactory;
import air.com.joongang.jsunday.A2013.model.FolioPart;
import air.com.joongang.jsunday.A2013.model.OtherFolioPart;
import air.com.joongang.jsunday.A2013.model.vo.ArticleInstallationDescriptor;
import air.com.joongang.jsunday.A2013.persistence.ModelObjectCache;
import air.com.joongang.jsunday.A2013.persistence.Persistable;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingMap;

import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class SectionUpdate extends BaseSectionDownload<SectionUpdate>
{
	// /////////////// Injected Fields ////////////
	@Inject
	FolioFactory _folioFactory;
	// /////////////// end Injected Fields ////////////

	/*****************************************************/
	public static class SectionBackupInfo
	{
		/**
		 * Stores the given lists directly rather than copying them, so the getters return the
		 * update's own live lists.
		 */
		SectionBackupInfo(ArrayList<FolioPart<?>> orphanedParts, ArrayList<FolioPart<?>> newParts)
		{
			_orphanedParts = orphanedParts;
			_newParts = newParts;
		}

		private ArrayList<FolioPart<?>> _orphanedParts;
		private ArrayList<FolioPart<?>> _newParts;

		public ArrayList<FolioPart<?>> getOrphanedParts()
		{
			return _orphanedParts;
		}

		public ArrayList<FolioPart<?>> getNewParts()
		{
			return _newParts;
		}
	}

	//////////// persisted parameters ///////////////
	private static Dao<SectionUpdate, String> _dao = null;

	public static Dao<SectionUpdate, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			_dao = _persistenceManager.createDao(SectionUpdate.class);
		}
		return _dao;
	}

	/**
	 * Base64 text holding the orphaned collection followed by the new collection; written by
	 * persist and decoded by loadSerializedData.
	 */
	@DatabaseField(columnName = "serializedUpdatedParts")
	protected String _serializedUpdatedParts;

	// ///////////// private parameters ////////////////

	private AtomicBoolean _haveLoadedSerializedData = new AtomicBoolean(false);

	/**
	 * Other methods reach these lists only through the _get accessors, which load any persisted
	 * data first.
	 */
	private ArrayList<FolioPart<?>> _orphanedParts = new ArrayList<FolioPart<?>>();
	private ArrayList<FolioPart<?>> _newParts = new ArrayList<FolioPart<?>>();

	SectionUpdate()
	{
		// necessary for ORMLite
	}

	@Override
	public void postConstruct()
	{
		// Registers this record in the ORMLite object cache under its id, if it has one, before
		// the base setup runs.
		if (getId() != null)
		{
			try
			{
				ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
				cache.silentPut(SectionUpdate.class, getId(), this);
			}
			catch (SQLException x)
			{
				DpsLog.e(DpsLogCategory.DATABASE,
						"The was a problem adding a SectionUpdate to the database cache", x);
			}
		}
		super.postConstruct();
	}

	@Override
	public void persist() throws SQLException
	{
		// The accessors load any persisted lists first, so an instance restored from the database
		// re-serializes its old contents instead of losing them; with both lists empty, the column
		// keeps its previous value.
		if (_getOrphanedParts().size() > 0 || _getNewParts().size() > 0)
		{
			DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting SectionDownload w/id: %s and section: %s",
					getId(), getSection());

			ArrayList<Collection<? extends Persistable>> list = new ArrayList<Collection<? extends Persistable>>(
					2);
			// The order matters: loadSerializedData reads the orphaned collection first and the
			// new collection second.
			list.add(0, _getOrphanedParts());
			list.add(1, _getNewParts());

			try
			{
				_serializedUpdatedParts = _persistenceUtils
						.writeObjectCollectionsForPersistence((Iterable) list);
			}
			catch (IOException x)
			{
				// A serialization failure is only logged; the base persist still runs with
				// whatever the column held before.
				DpsLog.e(DpsLogCategory.DOWNLOAD, x,
						"There was a problem serializing the FolioPart collections for sectionupdate [%s]",
						this);
			}
		}

		super.persist();
	}

	public SectionBackupInfo getSectionBackupInfo()
	{
		return new SectionBackupInfo(_getOrphanedParts(), _getNewParts());
	}

	@Override
	public Dao<SectionUpdate, String> getInternalDao() throws SQLException
	{
		return SectionUpdate.getDao();
	}

	@Override
	protected void createQueuesAndProgress()
	{
		DpsLog.d(DpsLogCategory.DOWNLOAD, "SectionUpdate.createQueuesAndProgress: getState=%s",
				getState().toString());

		// Outside the ACTIVE state the base class builds the queue and progress; the update split
		// below runs only while active.
		if (getState() != OperationState.ACTIVE)
		{
			super.createQueuesAndProgress();
		}
		else
		{
			long totalBytes = 0;
			long downloadedBytes = 0;
			long validatedBytes = 0;
			long extractedBytes = 0;

			// split the section parts into 2 lists:
			// 1: orphanedParts (newer versions are available)
			// 2: newParts (article not installed or installed w/older version)
			// and sum up totalSize, downloadedSize, validatedSize, extractedSize

			SignalingMap<String, FolioPart<?>> partsMap = this.getSection().getPartsMap();

			synchronized (_downloadQueue)
			{
				/*
				 * Populate download queue with up-to-date parts, orphan parts that have been updated but not persisted,
				 * create new up-to-date Article objects for any orphan parts that have been updated and both persisted
				 * and applied to _downloadQueue
				 */
				ArrayList<FolioPart<?>> orphanedParts = new ArrayList<FolioPart<?>>();
				ArrayList<FolioPart<?>> newParts = new ArrayList<FolioPart<?>>();

				for (FolioPart<?> part : partsMap.values())
				{
					// A server version of -1 means the part is no longer offered, so it is
					// orphaned and its size stays out of totalBytes.
					if (part.getCurrentServerVersion() == -1)
					{
						orphanedParts.add(part);
					}
					else
					{
						totalBytes += part.getDownloadSize();
						// Worked example: part A (10 bytes, installed and current), part B (20
						// bytes, installed, newer version available) and part C (server version
						// -1) give totalBytes 30 and 10 bytes downloaded, validated and extracted;
						// B is orphaned with a fresh copy queued, and C is only orphaned.
						if (part.isInstalled() && !part.canUpdate())
						{
							downloadedBytes += part.getDownloadSize();

							// this state is assumed b/c of the
							// way the update process happens. if
							// we determine a use case in which this
							// isn't valid, the constructor for Progress
							// allows setting intermediate stages to true as well.
							validatedBytes += part.getDownloadSize();
							extractedBytes += part.getDownloadSize();
						}
						else if (part.getInstalledVersion() > -1)// installed but
						// there is newer
						// version
						{
							// 폴더는 하나지만 DB에서 새로 아티클을 만드는 아이임
							Progress._partProgressMap.remove(part);

							// create a new article w/updated
							// metadata
							FolioPart<?> newPart = null;

							// The replacement is created from the old part's installation
							// descriptor, and the old object goes to the orphaned list instead of
							// being modified.
							ArticleInstallationDescriptor descriptor = part
									.createArticleInstallationDescriptor(false);

							if (part instanceof Article)
							{
								newPart = _folioFactory.createArticle(descriptor, _getSection()
										.getFolio());
							}
							else if (part instanceof OtherFolioPart)
							{
								// change 'directory' name for avoid to changing current filename
								backupOtherFolioPartDir(part);

								newPart = _folioFactory.createOtherFolioPart(descriptor, _getSection()
										.getFolio());
							}

							DpsLog.d(DpsLogCategory.DOWNLOAD,
									"FolioUpdate.createQueuesAndProgress: replace article, old=%s, new=%s",
									part.getLocalStorageId(), newPart.getLocalStorageId());

							orphanedParts.add(part);
							newParts.add(newPart);
						}
						else
						{
							//not installed yet so add to download queue
							newParts.add(part);
						}
					}
				}

				// Each orphan is marked, persisted and dropped from the progress map; a failed
				// persist is logged and the loop goes on.
				for (FolioPart<?> part : orphanedParts)
				{
					part.orphan();
					try
					{
						part.persist();
					}
					catch (SQLException x)
					{
						DpsLog.e(DpsLogCategory.DATABASE, x);
					}

					Progress._partProgressMap.remove(part);
				}

				// Appended rather than replaced, so orphans restored from the column from an
				// earlier run are kept.
				_getOrphanedParts().addAll(orphanedParts);

				for (FolioPart<?> newPart : newParts)
				{
					// Each new part is tied to this section and its folio before it is queued or
					// persisted.
					newPart.associateSection(_getSection(), true);

					newPart.associateFolio(_getSection().getFolio());

					// Parts already queued or downloading are skipped so they aren't fetched
					// twice.
					if (!_getDownloadQueue().contains(newPart) && !_activeDownloads.contains(newPart))
					{
						_getDownloadQueue().add(newPart);
					}

					try
					{
						newPart.persist();
					}
					catch (SQLException e)
					{
						DpsLog.e(DpsLogCategory.DATABASE, e);
					}
					Progress._partProgressMap.remove(newPart);
				}

				_getNewParts().addAll(newParts);

				// The folio's article list is re-sorted by index, with the order depending on
				// whether the folio uses right binding.
				Collections.sort(_getSection().getFolio().getArticles(),
						new Folio.ArticleComparatorByIndex(_getSection().getFolio().isRightBinding()));
			}

			// Progress starts from the totals computed above rather than from zero.
			Progress progress = new Progress(this._getSection(), totalBytes);
			progress._bytesDownloaded = downloadedBytes;
			progress._bytesValidated = validatedBytes;
			progress._bytesExtracted = extractedBytes;

			updateProgress(progress);
		}
	}

	@Override
	protected void preDownloadSection()
	{
		try
		{
			// make sure we're still persisted
			persist();

			// Only persists and records the server version as installed; this class fills its
			// queue in createQueuesAndProgress instead.
			_getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());
		}
		catch (SQLException x)
		{
			DpsLog.e(DpsLogCategory.DOWNLOAD, "SQLException in SectionDownload.preDownloadSection, err=%s",
					x.toString());
		}
	}

	//////////////////// Private Methods ///////////////////

	private void loadSerializedData()
	{
		// The flag is set before the attempt, so decoding runs at most once per instance even if
		// it fails, and later calls return at once.
		synchronized (_haveLoadedSerializedData)
		{
			if (!_haveLoadedSerializedData.getAndSet(true))
			{
				try
				{
					synchronized (_orphanedParts)
					{
						synchronized (_newParts)
						{
							// Lists that already hold parts are never overwritten by persisted
							// data, and a null or empty column loads nothing.
							if (_serializedUpdatedParts != null && _serializedUpdatedParts.length() > 0
									&& _orphanedParts.size() == 0 && _newParts.size() == 0)
							{
								byte[] bytes = Base64.decode(_serializedUpdatedParts, Base64.DEFAULT);

								ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
										bytes));

								// Ids read from the stream are turned back into FolioPart objects
								// through FolioPart.queryForId.
								Queryable<FolioPart<?>> fpq = new Queryable<FolioPart<?>>()
								{
									@Override
									public FolioPart<?> queryForId(String id) throws SQLException
									{
										return FolioPart.queryForId(id);
									}
								};
								// Must mirror the write order in persist: orphaned parts first,
								// then new parts.
								_persistenceUtils.readPersistedObjectCollection(ois, _orphanedParts, fpq);
								_persistenceUtils.readPersistedObjectCollection(ois, _newParts, fpq);
								ois.close();
							}
						}
					}

				}
				catch (SQLException x)
				{
					DpsLog.w(DpsLogCategory.DATABASE, x,
							"Unable to read persisted data for sectionupdate [%s]", this);
				}
				catch (IOException x)
				{
					DpsLog.w(DpsLogCategory.DOWNLOAD, x,
							"Unable to read persisted data for sectionupdate [%s]", this);
				}
			}
		}
	}

	// change 'directory' name for none article part for avoid to overwriting current part file
	private void backupOtherFolioPartDir(FolioPart<?> otherFolioPart)
	{
		// Only an OtherFolioPart whose root exists and is a directory is moved; anything else is
		// left untouched.
		if (otherFolioPart instanceof OtherFolioPart)
		{
			File currentFile = otherFolioPart.getRoot();
			if (currentFile != null)
			{
				try
				{
					if (currentFile.isDirectory())
					{
						// rename current directory
						String newFilename = currentFile.getAbsolutePath() + "TEMP_BACKUP";
						// The suffix is appended straight onto the path with no separator, so
						// …/part becomes …/partTEMP_BACKUP in the same parent directory.
						File newFile = new File(newFilename);
						DpsLog.d(DpsLogCategory.DOWNLOAD,
								"create new directory for non artilce. old filename=%s, new filename=%s",
								otherFolioPart.getRoot().getAbsolutePath(), newFile.getAbsolutePath());

						// The part's root is repointed only when the rename succeeds; on failure
						// the event is logged and the part keeps its old root.
						if (currentFile.renameTo(newFile))
						{
							((OtherFolioPart) otherFolioPart).setRoot(_key, newFile);
						}
						else
						{
							DpsLog.w(DpsLogCategory.DOWNLOAD, "rename part to new file[%s] failed",
									newFile.getAbsolutePath());
						}
					}
				}
				catch (SecurityException error)
				{
					DpsLog.w(DpsLogCategory.DOWNLOAD,
							"rename file [%s] to new file failed because of SecurityException",
							currentFile.getAbsolutePath());
				}
				catch (NullPointerException error)
				{
					DpsLog.w(DpsLogCategory.DOWNLOAD,
							"rename file [%s] to new file failed because of NullPointerException",
							currentFile.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Both accessors trigger the one-time load, so callers see any persisted parts before they
	 * read or extend a list.
	 */
	private ArrayList<FolioPart<?>> _getOrphanedParts()
	{
		loadSerializedData();

		return _orphanedParts;
	}

	private ArrayList<FolioPart<?>> _getNewParts()
	{
		loadSerializedData();

		return _newParts;
	}
}
