package air.com.joongang.jsunday.A2013.model;

import air.com.joongang.jsunday.A2013.model.vo.ArticleDescriptor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * A part of a folio that is not an article, such as resources the articles share. The catalog
 * lists it like an article but without an index.
 */
@DatabaseTable
public class OtherFolioPart extends FolioPart<OtherFolioPart>
{
	/**
	 * The static persistence manager must have been injected before this is called. Otherwise,
	 * this throws a NullPointerException.
	 */
	public static Dao<OtherFolioPart, String> getDao() throws SQLException
	{
		return _staticPersistenceManager.createDao(OtherFolioPart.class);
	}

	OtherFolioPart()
	{
		// for ORMLite
	}

	OtherFolioPart(ArticleDescriptor descriptor, Folio folio)
	{
		super(NEW_INSTANCE, folio);
		// This runs last, after the superclass has set the folio, as initialize requires.
		initialize(descriptor);
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		// The part is registered in the cache only once its superclass post-construction is done.
		addToCache(OtherFolioPart.class);
	}

	@Override
	protected Dao<OtherFolioPart, String> getInternalDao() throws SQLException
	{
		return getDao();
	}
}
