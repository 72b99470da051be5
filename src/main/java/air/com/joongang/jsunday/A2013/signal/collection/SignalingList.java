/*
 * Read-only list view plus add, remove and reorder signals whose payloads are lists of the
 * affected elements.
 */
package air.com.joongang.jsunday.A2013.signal.collection;

import air.com.joongang.jsunday.A2013.signal.Signal;

import java.util.List;

public interface SignalingList<E> extends Iterable<E> {

	public abstract E get(int location);
	public abstract int size();
	public abstract Signal<List<E>> getAddSignal();
	public abstract Signal<List<E>> getRemoveSignal();
	public abstract Signal<List<E>> getReorderSignal();
	public abstract <T> T[] toArray(T[] array);

}
