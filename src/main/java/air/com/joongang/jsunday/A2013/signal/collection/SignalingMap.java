/*
 * Read-only map view plus add and remove signals whose payloads are lists of values. clone()
 * returns a Map copy, so a caller can snapshot the contents without subscribing.
 */
package air.com.joongang.jsunday.A2013.signal.collection;

import air.com.joongang.jsunday.A2013.signal.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SignalingMap<K, V> {

	public abstract V get(Object key);

	public abstract Collection<V> values();

	public abstract Signal<List<V>> getAddSignal();

	public abstract Signal<List<V>> getRemoveSignal();

	public abstract boolean containsKey(Object key);

	public abstract Set<K> keySet();

	public abstract Map<K, V> clone();

	public abstract boolean containsValue(Object value);

	public abstract int size();

	public abstract boolean isEmpty();

}
