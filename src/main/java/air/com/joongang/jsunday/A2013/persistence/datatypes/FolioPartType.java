/*
 * Maps a field of type FolioPart to a single string column holding the part's local storage id,
 * for ORMLite persistence. Writing stores the id from getLocalStorageId. Reading takes the column
 * with resultToSqlArg and then resolves it to an object in sqlArgToJava by querying the Article
 * DAO first and the OtherFolioPart DAO second. One shared instance is handed out by getSingleton.
 */
package air.com.joongang.jsunday.A2013.persistence.datatypes;

import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.FolioPart;
import air.com.joongang.jsunday.A2013.model.OtherFolioPart;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Field;
import java.sql.SQLException;

public class FolioPartType extends BaseDataType {

	private static final FolioPartType _singleton = new FolioPartType();

	private static final String[] _associatedClassNames = new String[] { FolioPart.class
			.getName() };

	private FolioPartType() {
		super(SqlType.STRING, new Class<?>[0]);
	}

	protected FolioPartType(SqlType sqlType, Class<?>[] classes) {
		super(sqlType, classes);
	}

	public static FolioPartType getSingleton() {
		return _singleton;
	}

	@Override
	public String[] getAssociatedClassNames() {
		return _associatedClassNames;
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos)
			throws SQLException {

		String localStorageId = (String) sqlArg;

		// Articles are searched first, so an id present in both tables resolves to the Article.
		FolioPart folioPart = Article.getDao().queryForId(
				localStorageId);
		if (folioPart == null) {
			folioPart = OtherFolioPart.getDao().queryForId(
					localStorageId);
			if (folioPart == null) {
				// An id found in neither table fails the whole read instead of leaving the field
				// null.
				throw new SQLException("Could not find FolioPart for id: "
						+ localStorageId);
			}
		}

		return folioPart;

	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject)
			throws SQLException {

		try {
			FolioPart part = (FolioPart) javaObject;
			// A null field is stored as a null column, and reading that column back is left to
			// ORMLite.
			if (part == null) {
				return null;
			} else {
				return part.getLocalStorageId();
			}
		} catch (Exception e) {
			throw SqlExceptionUtil.create("Could not serialize FolioPart: "
					+ javaObject, e);
		}

	}

	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr)
			throws SQLException {

		// A default value on such a column makes setup fail, since there is no way to turn text
		// into a stored part.
		throw new SQLException(
				"Default values for FolioPart types are not supported");
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType, DatabaseResults results,
			int columnPos) throws SQLException {
		return results.getString(columnPos);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean isValidForField(Field field) {
		// Accepts any field whose declared type is FolioPart or a subtype of it.
		return FolioPart.class.isAssignableFrom(field.getType());
	}

	@Override
	public boolean isComparable() {
		return true;
	}

	@Override
	public boolean isAppropriateId() {
		return false;
	}

	@Override
	public Class<?> getPrimaryClass() {
		return FolioPart.class;
	}

}
