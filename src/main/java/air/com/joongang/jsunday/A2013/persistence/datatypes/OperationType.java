/*
 * Maps a field of type Operation to a string column holding the operation's id, for ORMLite.
 * Reading resolves the id by querying four DAOs in a fixed order: SectionDownload, SectionUpdate,
 * FolioDownload and then FolioUpdate. The first match is returned, and null is returned if none of
 * them matches. Writing stores the id only for operations that implement Persistable, and stores
 * null otherwise. One shared instance is handed out by getSingleton.
 */
package air.com.joongang.jsunday.A2013.persistence.datatypes;

import air.com.joongang.jsunday.A2013.library.operation.FolioDownload;
import air.com.joongang.jsunday.A2013.library.operation.FolioUpdate;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.library.operation.SectionDownload;
import air.com.joongang.jsunday.A2013.library.operation.SectionUpdate;
import air.com.joongang.jsunday.A2013.persistence.Persistable;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Field;
import java.sql.SQLException;

public class OperationType extends BaseDataType {

	private static final OperationType _singleton = new OperationType();

	private static final String[] _associatedClassNames = new String[] { "air.com.joongang.jsunday.A2013.utils.operation.Operation" };

	private OperationType() {
		super(SqlType.STRING, new Class<?>[0]);
	}

	protected OperationType(SqlType sqlType, Class<?>[] classes) {
		super(sqlType, classes);
	}

	public static OperationType getSingleton() {
		return _singleton;
	}

	@Override
	public String[] getAssociatedClassNames() {
		return _associatedClassNames;
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos)
			throws SQLException {

		String operationId = (String) sqlArg;

		// The first table that holds the id wins. An id that also exists in a later table is never
		// reached.
		Operation operation = SectionDownload.getDao()
				.queryForId(operationId);
		if (operation == null) {
			operation = SectionUpdate.getDao().queryForId(
					operationId);
			if (operation == null) {
				operation = FolioDownload.getDao().queryForId(
						operationId);
				if (operation == null) {
					operation = FolioUpdate.getDao().queryForId(
							operationId);
					if (operation == null) {
						// An unknown id leaves the field null rather than throwing. FolioPartType
						// behaves the other way for its missing ids.
						return null;
					}
				}
			}
		}

		return operation;

	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject)
			throws SQLException {

		try {
			Operation operation = (Operation) javaObject;
			// The instanceof test is false for null, so a null field is also stored as a null
			// column.
			if (operation instanceof Persistable) {
				return operation.getId();
			} else {
				return null;
			}
		} catch (Exception e) {
			throw SqlExceptionUtil.create("Could not serialize Operation: "
					+ javaObject, e);
		}

	}

	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr)
			throws SQLException {
		throw new SQLException(
				"Default values for Operation types are not supported");
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType, DatabaseResults results,
			int columnPos) throws SQLException {
		return results.getString(columnPos);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean isValidForField(Field field) {
		return Operation.class.isAssignableFrom(field.getType());
	}

	@Override
	public boolean isComparable() {
		// Marked not comparable.
		return false;
	}

	@Override
	public boolean isAppropriateId() {
		return false;
	}

	@Override
	public Class<?> getPrimaryClass() {
		return Operation.class;
	}

}
