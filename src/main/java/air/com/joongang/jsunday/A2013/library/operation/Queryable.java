/*
 * Looks up one stored object by its ID for PersistenceUtils readers.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import java.sql.SQLException;

public interface Queryable<T>
{
	public T queryForId(String id) throws SQLException;
}
