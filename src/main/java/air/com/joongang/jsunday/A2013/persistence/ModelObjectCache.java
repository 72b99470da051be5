package air.com.joongang.jsunday.A2013.persistence;

import com.j256.ormlite.dao.ObjectCache;

import dagger.ObjectGraph;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The one object cache of every model DAO, so a row is always read back as the same live object.
 * Entries are held strongly until removed or cleared. put is called by ORMLite when it has read or
 * created a row: an object the ORM has just built from a row is then finished here, with its
 * injected fields set and postConstruct called. silentPut only stores the object.
 */
@Singleton
public class ModelObjectCache implements ObjectCache
{
	private final ObjectGraph _applicationGraph;
	/**
	 * Keyed by class, then by id. Both levels are concurrent maps, so DAOs on different threads
	 * read and write without a lock.
	 */
	private final Map<Class<?>, Map<Object, Object>> _classMaps = new ConcurrentHashMap<Class<?>, Map<Object, Object>>();

	@Inject
	public ModelObjectCache(ObjectGraph applicationGraph)
	{
		_applicationGraph = applicationGraph;
	}

	@Override
	public <T> void registerClass(Class<T> clazz)
	{
		getMap(clazz);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T, ID> T get(Class<T> clazz, ID id)
	{
		return (T) getMap(clazz).get(id);
	}

	/**
	 * Objects that still need their post-construct step (those just read from the database) are
	 * injected from the application graph and post-constructed after they are stored, so their own
	 * postConstruct finds them in the cache.
	 */
	@Override
	public <T, ID> void put(Class<T> clazz, ID id, T data)
	{
		getMap(clazz).put(id, data);

		// shouldPostConstruct keeps an object that is already finished from being injected and
		// post-constructed again when ORMLite puts it back.
		if (data instanceof PostConstruct && ((PostConstruct) data).shouldPostConstruct())
		{
			_applicationGraph.inject(data);
			((PostConstruct) data).postConstruct();
		}
	}

	/**
	 * Stores the object under its id without the post-construct step; used by objects that put
	 * themselves in the cache.
	 */
	public void silentPut(Class<?> clazz, String id, Object obj)
	{
		getMap(clazz).put(id, obj);
	}

	@Override
	public <T, ID> void remove(Class<T> clazz, ID id)
	{
		getMap(clazz).remove(id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T, ID> T updateId(Class<T> clazz, ID oldId, ID newId)
	{
		Map<Object, Object> map = getMap(clazz);
		// A missing old id returns null and changes nothing. An object already stored under newId
		// is replaced.
		Object obj = map.remove(oldId);
		if (obj != null)
		{
			map.put(newId, obj);
		}
		return (T) obj;
	}

	@Override
	public <T> void clear(Class<T> clazz)
	{
		getMap(clazz).clear();
	}

	@Override
	public void clearAll()
	{
		// The per-class maps stay registered and are only emptied.
		for (Map<Object, Object> map : _classMaps.values())
		{
			map.clear();
		}
	}

	@Override
	public <T> int size(Class<T> clazz)
	{
		return getMap(clazz).size();
	}

	@Override
	public int sizeAll()
	{
		int size = 0;
		// The maps are summed one by one, so while others write, the total is not a count taken at
		// one moment.
		for (Map<Object, Object> map : _classMaps.values())
		{
			size += map.size();
		}
		return size;
	}

	/**
	 * A class gets its map when its DAO registers it, or on first use.
	 */
	private Map<Object, Object> getMap(Class<?> clazz)
	{
		// The lock is taken only the first time a class is seen. The second get under the lock
		// keeps two threads from each installing a map and losing what was put into the other.
		Map<Object, Object> map = _classMaps.get(clazz);
		if (map == null)
		{
			synchronized (_classMaps)
			{
				map = _classMaps.get(clazz);
				if (map == null)
				{
					map = new ConcurrentHashMap<Object, Object>();
					_classMaps.put(clazz, map);
				}
			}
		}
		return map;
	}
}
