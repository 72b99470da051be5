package air.com.joongang.jsunday.A2013.model;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.model.vo.ArticleDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.ArticleInstallationDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.DownloadPriority;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.utils.ModificationKey;

import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import javax.inject.Inject;

/**
 * A downloadable piece of a folio that belongs to one section: an article or another part. The
 * id is the server's; the row is keyed by the local storage id.
 */
public abstract class FolioPart<T> extends ContentImpl<T>
{
	/**
	 * Gives Article and OtherFolioPart their DAOs.
	 */
	@Inject
	static PersistenceManager _staticPersistenceManager;

	/**
	 * Looks the local storage id up among the articles, then the other parts; null if neither has
	 * it.
	 */
	public static FolioPart<?> queryForId(String id) throws SQLException
	{
		// Articles are searched first, so an id found in both tables resolves to the article.
		FolioPart<?> part = Article.getDao().queryForId(id);
		if(part == null)
		{
			part = OtherFolioPart.getDao().queryForId(id);
		}
		return part;
	}

	@DatabaseField(columnName = "id")
	protected String _id;
	@DatabaseField(columnName = "folioId", foreign = true)
	protected Folio _folio;
	@DatabaseField(columnName = "section", foreign = true)
	protected Section _section;
	@DatabaseField(columnName = "downloadSize")
	protected long _downloadSize = 0;
	@DatabaseField(columnName = "uncompressedSize")
	protected long _uncompressedSize = 0;
	@DatabaseField(columnName = "md5")
	protected String _md5;
	@DatabaseField(columnName = "downloadPriority")
	protected DownloadPriority _downloadPriority = DownloadPriority.MEDIUM;

	FolioPart()
	{
		// for ORMLite
	}

	/**
	 * A new part; the folio is referenced, not yet associated (see associateFolio).
	 */
	FolioPart(NewInstanceKey key, Folio folio)
	{
		super(key);
		_folio = folio;
	}

	/**
	 * Gives a new part the descriptor's values; an installation descriptor also gives its
	 * installation state and local storage id where they are set. Called at the end of the
	 * subclass constructors, once their fields are initialized.
	 */
	final void initialize(ArticleDescriptor descriptor)
	{
		// The changes are collected into a list that is then dropped, so nothing is signalled
		// while the part is being constructed.
		applyDescriptor(new ArrayList<PropertyChange<T>>(), descriptor);

		if(descriptor.root != null) _root = descriptor.root;
		if(descriptor instanceof ArticleInstallationDescriptor)
		{
			ArticleInstallationDescriptor installation = (ArticleInstallationDescriptor) descriptor;
			if(installation.localStorageId != null) _localStorageId = installation.localStorageId;
			_isInstalled = safeAssign(installation.isInstalled);
			_installedVersion = safeAssign(installation.installedVersion);
		}
	}

	public String getId()
	{
		_readLock.lock();
		try { return _id; }
		finally{ _readLock.unlock(); }
	}

	@Override
	public long getDownloadSize()
	{
		_readLock.lock();
		try { return _downloadSize; }
		finally{ _readLock.unlock(); }
	}

	public DownloadPriority getDownloadPriority()
	{
		_readLock.lock();
		try { return _downloadPriority; }
		finally{ _readLock.unlock(); }
	}

	/**
	 * Moves the part to another folder: under its folio's folder when it is downloaded, or to where
	 * its folder was renamed.
	 */
	public void setRoot(ModificationKey key, File root)
	{
		// The key is checked before the lock is taken. A wrong key changes nothing.
		if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		_writeLock.lock();
		try
		{
			_root = root;
			// The part now counts as not persisted.
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	/**
	 * A part read on its own first holds a folio that carries only its id; the folio is then read
	 * (from the object cache if it is loaded). Null for an orphaned part.
	 */
	public Folio getFolio()
	{
		// This takes the write lock rather than the read lock, because _folio may be replaced
		// here.
		_writeLock.lock();
		try
		{
			if(_folio != null && _folio.shouldPostConstruct())
			{
				// Without a matching row, queryForId gives null, and the part holds no folio from
				// then on. On an SQLException, the id-only folio is kept and returned.
				_folio = Folio.getDao().queryForId(_folio.getLocalStorageId());
			}
		}
		catch(SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the folio of part [%s]", this);
		}
		finally
		{
			_writeLock.unlock();
		}
		return _folio;
	}

	/**
	 * As getFolio, for the section. Null for an orphaned part.
	 */
	public Section getSection()
	{
		_writeLock.lock();
		try
		{
			if(_section != null && _section.shouldPostConstruct())
			{
				_section = Section.getDao().queryForId(_section.getLocalStorageId());
			}
		}
		catch(SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the section of part [%s]", this);
		}
		finally
		{
			_writeLock.unlock();
		}
		return _section;
	}

	/**
	 * Makes this part one of the folio's: an article joins the folio's articles.
	 */
	public void associateFolio(Folio folio)
	{
		_writeLock.lock();
		try
		{
			_folio = folio;
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}

		// This runs after the part's lock is released, so the lock is not held while the folio is
		// updated.
		if(this instanceof Article)
		{
			folio.addArticle((Article) this);
		}
	}

	/**
	 * Makes this part one of the section's; with addToPartsMap it also takes its id's place in the
	 * section's parts map, replacing a part that had it.
	 */
	public void associateSection(Section section, boolean addToPartsMap)
	{
		_writeLock.lock();
		try
		{
			_section = section;
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}

		if(addToPartsMap)
		{
			section._getPartsMap().put(getId(), this);
		}
	}

	/**
	 * Detaches the part from its section and folio, as when a newer part replaces it; the row
	 * stays, holding neither.
	 */
	public void orphan()
	{
		// The section and folio are read before this part's lock is taken, because both getters
		// take the write lock themselves.
		Section section = getSection();
		Folio folio = getFolio();

		// The map entry is removed only if it is this part. A newer part already stored under the
		// same id stays.
		if(section != null && section._getPartsMap().get(getId()) == this)
		{
			section._getPartsMap().remove(getId());
		}
		if(folio != null && this instanceof Article)
		{
			folio.removeArticle((Article) this);
		}

		_writeLock.lock();
		try
		{
			_section = null;
			_folio = null;
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	/**
	 * A descriptor with this part's values, e.g. to create a newer part in its place; its root is
	 * this part's, so the newer part uses the same folder. The installation state and local
	 * storage id are included only if asked for.
	 */
	public ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean includeInstallationState)
	{
		ArticleInstallationDescriptor descriptor = new ArticleInstallationDescriptor();
		// getSection takes the write lock, so it is called before the read lock is taken here.
		Section section = getSection();
		File root = getRoot();

		_readLock.lock();
		try
		{
			fillDescriptor(descriptor);
			descriptor.section = section != null ? section.getName() : null;
			descriptor.root = root;
			if(includeInstallationState)
			{
				descriptor.isInstalled = _isInstalled;
				descriptor.installedVersion = _installedVersion;
				descriptor.localStorageId = _localStorageId;
			}
		}
		finally
		{
			_readLock.unlock();
		}
		return descriptor;
	}

	/**
	 * Takes the descriptor's set values and signals the changes; returns true if any.
	 */
	boolean updateFromDescriptor(ArticleDescriptor descriptor)
	{
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		// The calculated values are captured before the change, so getCalculatedChanges can
		// compare them with the values afterwards.
		Queue<Object> oldValues = this.getCalculatedPropertyValues();

		_writeLock.lock();
		try { applyDescriptor(changes, descriptor); }
		finally{ _writeLock.unlock(); }

		// Changes are dispatched only if there are any, and always after the write lock is
		// released.
		if(changes.size() > 0)
		{
			changes.addAll(this.getCalculatedChanges(oldValues));
			_changedSignal.dispatch(changes);
		}
		return changes.size() > 0;
	}

	/**
	 * Sets the descriptor's set values, recording the changes; called with the write lock held or
	 * while constructing. Subclasses add their own values.
	 */
	protected void applyDescriptor(List<PropertyChange<T>> changes, ArticleDescriptor descriptor)
	{
		_id = changeValue(changes, "id", _id, descriptor.id);
		_currentServerVersion = changeValue(changes, "currentServerVersion", _currentServerVersion, descriptor.serverVersion);
		_downloadSize = changeValue(changes, "downloadSize", _downloadSize, descriptor.downloadSize);
		_uncompressedSize = changeValue(changes, "uncompressedSize", _uncompressedSize, descriptor.uncompressedSize);
		_md5 = changeValue(changes, "md5", _md5, descriptor.md5);
		_downloadPriority = changeValue(changes, "downloadPriority", _downloadPriority, descriptor.downloadPriority);
	}

	/**
	 * The inverse of applyDescriptor, called with the read lock held.
	 */
	protected void fillDescriptor(ArticleDescriptor descriptor)
	{
		descriptor.id = _id;
		descriptor.serverVersion = _currentServerVersion;
		descriptor.downloadSize = _downloadSize;
		descriptor.uncompressedSize = _uncompressedSize;
		descriptor.md5 = _md5;
		descriptor.downloadPriority = _downloadPriority;
	}
}
