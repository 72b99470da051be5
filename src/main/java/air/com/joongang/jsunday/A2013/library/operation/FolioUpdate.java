package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.model.FolioPart;
import air.com.joongang.jsunday.A2013.model.Section;
import air.com.joongang.jsunday.A2013.persistence.ModelObjectCache;
import air.com.joongang.jsunday.A2013.utils.FileUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Brings an installed folio to the newer version on the server: each section whose server version
 * differs from the installed one gets a SectionUpdate, which downloads the parts that are new or
 * changed. The replaced parts are removed once their section is updated.
 */
@DatabaseTable
public class FolioUpdate extends BaseFolioDownload<FolioUpdate>
{
	private static Dao<FolioUpdate, String> _dao = null;

	public static Dao<FolioUpdate, String> getDao() throws SQLException
	{
		if (_dao == null)
			_dao = _persistenceManager.createDao(FolioUpdate.class);

		return _dao;
	}

	@Inject
	FileUtils _fileUtils;

	/**
	 * Left without a body; the ORM needs a no-argument constructor.
	 */
	FolioUpdate()
	{
		// necessary for ORMLite
	}

	@Override
	public void postConstruct()
	{
		// Registers a restored instance in the DAO object cache under its id, like FolioDownload.
		if (this.getId() != null)
		{
			try
			{
				((ModelObjectCache) getDao().getObjectCache()).silentPut(FolioUpdate.class, this.getId(), this);
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a FolioUpdate to the database cache", e);
			}
		}
		super.postConstruct();
	}

	@Override
	public Dao<FolioUpdate, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	/**
	 * A section still on the server that is not installed at its server version.
	 */
	@Override
	protected boolean shouldDownloadSection(Section section)
	{
		return section.getCurrentServerVersion() != -1
				&& (!section.isInstalled() || section.getInstalledVersion() != section.getCurrentServerVersion());
	}

	@Override
	protected void downloadSection(Section section)
	{
		Operation<?> sectionOp = _operationFactory.createSectionUpdate(section);
		// watchOperation looks the operation up through the section, so it must already exist.
		// Watching before start means a section that ends at once is still seen.
		watchOperation(section);
		try
		{
			sectionOp.start(_executor);
		}
		catch (DoubleStartException e)
		{
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
		}
	}

	/**
	 * Deletes the replaced parts: their rows, and their folders unless a new part uses the same one
	 * (an article keeps its folder, another part's old folder was renamed for the update).
	 */
	@Override
	protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> downloadOperation)
	{
		if (downloadOperation instanceof SectionUpdate)
		{
			SectionUpdate.SectionBackupInfo backupInfo = ((SectionUpdate) downloadOperation).getSectionBackupInfo();

			Set<File> newRoots = new HashSet<File>();
			for (FolioPart<?> part : backupInfo.getNewParts())
			{
				// Roots are compared as File objects, that is, by path.
				newRoots.add(part.getRoot());
			}

			for (FolioPart<?> part : backupInfo.getOrphanedParts())
			{
				File root = part.getRoot();
				// A folder is deleted only if it exists and no new part uses it; the row is
				// removed either way.
				if (root != null && root.exists() && !newRoots.contains(root))
				{
					_fileUtils.recursiveDelete(root, null);
				}

				try
				{
					part.unpersist();
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove the replaced part [%s]", part);
				}
			}
		}
	}
}
