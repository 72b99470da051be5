package air.com.joongang.jsunday.A2013.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out the data access objects of the app's database. Every DAO shares the one
 * ModelObjectCache.
 */
@Singleton
public class PersistenceManager
{
	private final ApplicationOpenHelper _openHelper;
	private final ModelObjectCache _objectCache;

	@Inject
	public PersistenceManager(ApplicationOpenHelper openHelper, ModelObjectCache objectCache)
	{
		_openHelper = openHelper;
		_objectCache = objectCache;
	}

	/**
	 * DaoManager keeps one DAO per class for the helper's connection source, so repeated calls are
	 * cheap and return the same DAO.
	 */
	public <T> Dao<T, String> createDao(Class<T> clazz) throws SQLException
	{
		Dao<T, String> dao = DaoManager.createDao(_openHelper.getConnectionSource(), clazz);
		// This is set on every call, so even a DAO that DaoManager already had uses the shared
		// cache.
		dao.setObjectCache(_objectCache);
		return dao;
	}
}
