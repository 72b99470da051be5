/*
 * ArrayList that reports its changes. After each mutation that changes contents, it dispatches a
 * list of the affected elements through an add or remove signal, and SignalingList getters expose
 * those signals to listeners. Every instance builds its signals from one static factory, so the
 * factory must be injected before the first construction.
 */
package air.com.joongang.jsunday.A2013.signal.collection;

import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignalingArrayList<E> extends ArrayList<E> implements
		SignalingList<E> {
	/**
	 * Shared by all instances and set only by static injection; while it is still null, the
	 * constructor throws NullPointerException.
	 */
	@Inject
	static SignalFactory _signalFactory;
	private static final long serialVersionUID = 4281171889657403472L;
	/**
	 * Each instance gets its own signals, created once and never replaced, so listeners subscribed
	 * through the getters stay attached for the list's lifetime.
	 */
	protected final SignalFactory.SignalImpl<List<E>> _addSignal;
	protected final SignalFactory.SignalImpl<List<E>> _removeSignal;
	protected final SignalFactory.SignalImpl<List<E>> _reorderSignal;
	
	public SignalingArrayList() {
		super();
		
		_addSignal = _signalFactory.createSignal();
		_removeSignal = _signalFactory.createSignal();
		_reorderSignal = _signalFactory.createSignal();
	}
	
	@Override
	public boolean add(E e) {
		boolean result = false;
		// The signal is dispatched only after the super call, so listeners that read the list
		// already see the new element.
		result = super.add(e);
		
		if (result) {
			// Payloads are always Lists, so even a single added element is wrapped in a
			// one-element list.
			List<E> addedItems = new ArrayList<E>();
			addedItems.add(e);
			_addSignal.dispatch(addedItems);
		}
		
		return result;
	}
	
	@Override
	public void add(int index, E element) {
		// This overload returns nothing, so it dispatches unconditionally; an out-of-range index
		// throws inside super.add before any dispatch.
		super.add(index, element);
		
		List<E> addedItems = new ArrayList<E>();
		addedItems.add(element);
		_addSignal.dispatch(addedItems);
	}
	
	@Override
	public boolean addAll(Collection<? extends E> collection) {
		boolean result = false;
		result = super.addAll(collection);
		
		// super.addAll returns false for an empty collection, so nothing is dispatched. The copy
		// keeps later changes to the caller's collection out of the payload.
		if (result)
			_addSignal.dispatch(new ArrayList<E>(collection));
		
		return result;
	}
	
	@Override
	public boolean addAll(int location, Collection<? extends E> collection) {
		boolean result = false;
		result = super.addAll(location, collection);
		
		if (result)
			_addSignal.dispatch(new ArrayList<E>(collection));
		
		return result;
	}
	
	@Override
	public void clear() {
		if (isEmpty() == false) {
			// The snapshot must be taken before super.clear(), which empties this list. Clearing
			// an empty list dispatches nothing.
			@SuppressWarnings("unchecked")
			List<E> list = (List<E>) clone();
			super.clear();
			
			_removeSignal.dispatch(list);
		}
	}
	
	@Override
	public E remove(int index) {
		List<E> removedItems = new ArrayList<E>();
		E result = super.remove(index);
		
		if (result != null) {
			removedItems.add(result);
			_removeSignal.dispatch(removedItems);
		}
		
		return result;
	}
	
	@Override
	public boolean remove(Object object) {
		List<E> removedItems;
		boolean result = false;
		
		if (super.remove(object)) {
			removedItems = new ArrayList<E>();
			// The argument is dispatched, not the stored element; the two are equal by equals()
			// but need not be the same object.
			removedItems.add((E) object);
			_removeSignal.dispatch(removedItems);
			result = true;
		}
		
		
		return result;
	}
	
	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean result = false;
		result = super.removeAll(collection);
		
		if (result)
			_removeSignal.dispatch(new ArrayList<E>((Collection<? extends E>) collection));
		
		return result;
	}
	
	@Override
	public Signal<List<E>> getAddSignal() {
		return _addSignal;
	}
	
	@Override
	public Signal<List<E>> getRemoveSignal() {
		return _removeSignal;
	}
	
	@Override
	public Signal<List<E>> getReorderSignal() {
		return _reorderSignal;
	}
	
	
}
