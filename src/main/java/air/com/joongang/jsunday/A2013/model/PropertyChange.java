package air.com.joongang.jsunday.A2013.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of a model object, dispatched in lists by the objects' changed signals. T is
 * the type of the changed object; the source is kept as an Object and cast on read.
 */
public class PropertyChange<T>
{
	/**
	 * The source is stored as Object, so createList can take any source without a cast.
	 */
	private final Object _source;
	private final String _propertyName;
	private final Object _oldValue;
	private final Object _newValue;

	public PropertyChange(Object source, String propertyName, Object oldValue, Object newValue)
	{
		_source = source;
		_propertyName = propertyName;
		_oldValue = oldValue;
		_newValue = newValue;
	}

	/**
	 * Returns a modifiable list holding just this one change, so callers can add more to it.
	 */
	public static <T> List<PropertyChange<T>> createList(Object source, String propertyName, Object oldValue, Object newValue)
	{
		List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>();
		list.add(new PropertyChange<T>(source, propertyName, oldValue, newValue));
		return list;
	}

	@SuppressWarnings("unchecked")
	public T getChangedObject()
	{
		// Because of erasure, this cast is unchecked. A wrong T fails with a ClassCastException
		// where the caller uses the result, not here.
		return (T) _source;
	}

	public String getPropertyName()
	{
		return _propertyName;
	}

	public Object getNewValue()
	{
		return _newValue;
	}
}
