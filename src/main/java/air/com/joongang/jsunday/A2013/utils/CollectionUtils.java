package air.com.joongang.jsunday.A2013.utils;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Contains collection-related utility methods.
 */
public class CollectionUtils {

	private CollectionUtils() { }

	/**
	 * A new set of the values of the array; the keys are dropped.
	 */
	public static <T> Set<T> sparseArrayToSet(SparseArray<T> array) {
		// Equal values under different keys become one entry. An empty array gives an empty set.
		Set<T> result = new HashSet<T>();
		for (int i = 0; i < array.size(); i++) {
			result.add(array.valueAt(i));
		}
		return result;
	}
}
