/*
 * HashMap that reports changes by dispatching lists of values, never keys, through add and remove
 * signals after the map has changed. Every instance builds its two signals from one static
 * factory, which must be injected before construction.
 */
package air.com.joongang.jsunday.A2013.signal.collection;

import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SignalingHashMap<K, V> extends HashMap<K, V> implements
		SignalingMap<K, V> {
	@Inject
	static SignalFactory _signalFactory;
	private static final long serialVersionUID = 6199928296346095212L;

	protected final SignalFactory.SignalImpl<List<V>> _addSignal;
	protected final SignalFactory.SignalImpl<List<V>> _removeSignal;

	public SignalingHashMap() {
		super();
		_addSignal = _signalFactory.createSignal();
		_removeSignal = _signalFactory.createSignal();
	}

	
	@Override
	public void clear() {
		// values() is a live view that would be empty after super.clear(), so it is copied first.
		List<V> removedItems = new ArrayList<V>(values());
		
		super.clear();
		
		if (removedItems.isEmpty() == false)
			_removeSignal.dispatch(removedItems);
	}
	
	@Override
	public V put(K key, V value) {
		// Dispatches on every put, including when a key is overwritten; the payload holds only the
		// new value, and the old one is returned.
		V result = super.put(key, value);
		
		List<V> addedItems = new ArrayList<V>();
		addedItems.add(value);
		_addSignal.dispatch(addedItems);
		
		return result;
	}
	
	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		// Using super.put instead of this.put yields one combined add signal rather than one per
		// entry.
		for (Map.Entry<? extends K, ? extends V> entry: map.entrySet())
			super.put(entry.getKey(),entry.getValue());
		
		if (map.isEmpty() == false)
			_addSignal.dispatch(new ArrayList<V>(map.values()));
	}
	
	@Override
	public V remove(Object key) {
		List<V> removedItems;
		// A null result, as for an absent key, dispatches nothing.
		V result = super.remove(key);
		
		if (result != null) {
			removedItems = new ArrayList<V>();
			removedItems.add(result);
			
			_removeSignal.dispatch(removedItems);
		}
		
		return result;
	}
	
	/**
	 * Overload taking keys: it gathers the values actually removed into one dispatch. Example:
	 * with the map {a=1, b=2} and keys [a, x], it dispatches [1].
	 */
	public void removeAll(List<? extends K> list) {
		List<V> removedItems = new ArrayList<V>();
		V result;
		
		for (K item: list) {
			result = super.remove(item);
			if (result != null)
				removedItems.add(result);
		}
		
		if (removedItems.isEmpty() == false)
			_removeSignal.dispatch(removedItems);
	}

	@Override
	public Signal<List<V>> getAddSignal() {
		return _addSignal;
	}

	@Override
	public Signal<List<V>> getRemoveSignal() {
		return _removeSignal;
	}

	@Override
	public Map<K, V> clone() {
		// Returns a plain HashMap copy of the entries, which carries no signals.
		return new HashMap<K, V>(this);
	}

}
