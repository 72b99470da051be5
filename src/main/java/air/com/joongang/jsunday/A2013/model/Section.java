package air.com.joongang.jsunday.A2013.model;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingHashMap;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingMap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * A part of a folio that is downloaded and updated as a unit. Its articles and other parts are
 * kept by id in the parts map, read from the database on first use.
 */
@DatabaseTable
public class Section extends ContentImpl<Section>
{
	@Inject
	static PersistenceManager _staticPersistenceManager;

	public static Dao<Section, String> getDao() throws SQLException
	{
		return _staticPersistenceManager.createDao(Section.class);
	}

	/**
	 * The name articles give in ArticleDescriptor.section; null for the one section of a folio
	 * that has none.
	 */
	@DatabaseField(columnName = "name")
	protected String _name;
	@DatabaseField(columnName = "folioId", foreign = true)
	protected Folio _folio;

	private final AtomicBoolean _haveLoadedParts = new AtomicBoolean(false);
	private final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();

	Section()
	{
		// for ORMLite
	}

	Section(NewInstanceKey key, String name, Folio folio)
	{
		super(key);
		_name = name;
		_folio = folio;
		// A new section has no stored parts, so its map counts as already loaded and is never read
		// from the database.
		_haveLoadedParts.set(true);
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		addToCache(Section.class);
	}

	String getName()
	{
		_readLock.lock();
		try { return _name; }
		finally{ _readLock.unlock(); }
	}

	/**
	 * A section read on its own first holds a folio that carries only its id; the folio is then
	 * read (from the object cache if it is loaded).
	 */
	public Folio getFolio()
	{
		_writeLock.lock();
		try
		{
			if(_folio != null && _folio.shouldPostConstruct())
			{
				_folio = Folio.getDao().queryForId(_folio.getLocalStorageId());
			}
		}
		catch(SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the folio of section [%s]", this);
		}
		finally
		{
			_writeLock.unlock();
		}
		return _folio;
	}

	public SignalingMap<String, FolioPart<?>> getPartsMap()
	{ return _getPartsMap(); }

	/**
	 * Reads the articles and other parts of this section on first use; the flag is set first, so a
	 * failed read is not retried.
	 */
	SignalingHashMap<String, FolioPart<?>> _getPartsMap()
	{
		// Locking on the flag keeps two threads from loading the parts at the same time. getAndSet
		// claims the load before the query runs.
		synchronized(_haveLoadedParts)
		{
			if(!_haveLoadedParts.getAndSet(true))
			{
				try
				{
					List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>();
					parts.addAll(Article.getDao().queryForEq("section", this));
					parts.addAll(OtherFolioPart.getDao().queryForEq("section", this));
					for(FolioPart<?> part : parts)
					{
						// If an article and another part share an id, the other part wins, because
						// it was added later.
						_partsMap.put(part.getId(), part);
					}
				}
				catch(SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the parts of section [%s]", this);
				}
			}
		}
		return _partsMap;
	}

	/**
	 * The sum of the parts' download sizes.
	 */
	@Override
	public long getDownloadSize()
	{
		// This may trigger the first read of the parts.
		long size = 0;
		for(FolioPart<?> part : _getPartsMap().values())
		{
			size += part.getDownloadSize();
		}
		return size;
	}

	/**
	 * Returns true if the version changed; the change is signalled.
	 */
	boolean setCurrentServerVersion(int currentServerVersion)
	{
		List<PropertyChange<Section>> changes = new ArrayList<PropertyChange<Section>>();
		Queue<Object> oldValues = this.getCalculatedPropertyValues();

		_writeLock.lock();
		// The signalling works as in FolioPart.updateFromDescriptor: nothing is signalled if the
		// version is unchanged, and the dispatch happens outside the lock.
		try { _currentServerVersion = changeValue(changes, "currentServerVersion", _currentServerVersion, currentServerVersion); }
		finally{ _writeLock.unlock(); }

		if(changes.size() > 0)
		{
			changes.addAll(this.getCalculatedChanges(oldValues));
			_changedSignal.dispatch(changes);
		}
		return changes.size() > 0;
	}

	/**
	 * Also resets the parts.
	 */
	@Override
	void reset()
	{
		// The parts are reset before the section itself.
		for(FolioPart<?> part : _getPartsMap().values())
		{
			part.reset();
		}
		super.reset();
	}

	// ** Persistence **

	/**
	 * Also writes the parts, if they have been read.
	 */
	@Override
	public void persist() throws SQLException
	{
		super.persist();

		// Parts that were never read cannot have changed in memory, so they are not loaded just to
		// be written. The copy lets the map change while the parts persist.
		if(_haveLoadedParts.get())
		{
			for(FolioPart<?> part : new ArrayList<FolioPart<?>>(_partsMap.values()))
			{
				part.persist();
			}
		}
	}

	/**
	 * Also deletes the parts.
	 */
	@Override
	public void unpersist() throws SQLException
	{
		// The parts are collected, and read if needed, before the section's row is deleted. They
		// are deleted after it.
		List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>(_getPartsMap().values());

		super.unpersist();

		for(FolioPart<?> part : parts)
		{
			part.unpersist();
		}
	}

	@Override
	protected Dao<Section, String> getInternalDao() throws SQLException
	{
		return getDao();
	}
}
