package air.com.joongang.jsunday.A2013.persistence;

import java.sql.SQLException;

/**
 * An object that stores itself in the database and can remove itself from it again.
 */
public interface Persistable
{
	/**
	 * Writes the object to the database.
	 */
	void persist() throws SQLException;

	/**
	 * Removes the object from the database.
	 */
	void unpersist() throws SQLException;
}
