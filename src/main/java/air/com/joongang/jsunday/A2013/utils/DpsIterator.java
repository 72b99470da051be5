package air.com.joongang.jsunday.A2013.utils;

import java.util.Iterator;
import java.util.List;

/**
 * Simple iterator for a list of items that satisfies outward-from first/last item access. </p>
 *
 * <p>This class satisfies standard iteration semantics via {@link Iterator} over the <code>List</code>,
 * plus direct access to the iterator for outward iteration via the {@link #getIndexOfNextItem} method.
 */
public class DpsIterator<T> implements Iterator<T> {

	/**
	 * Both types step outward from the starting range one index at a time, alternating sides; they
	 * differ only in which side is taken first.
	 */
	public enum TraversalType {
		OUTWARD_HIGH_INDEX_FIRST,
		OUTWARD_LOW_INDEX_FIRST,
	}


	// ********************************************************************************

	private final List<T> _list; // The list to iterate
	private final int _firstInitialIndex; // First index to start iterating
	private final int _lastInitialIndex; // Last index to start iterating
	private final boolean _wrapsAround; // Whether the list wraps around as it is exhausted

	/**
	 * Index of the item that next() will return; -1 or any value outside the list ends iteration.
	 */
	private int _currentIndex = 0;
	/**
	 * Counters track the outermost index reached on each side. They start at the edges of the
	 * initial range, so outward steps begin just beyond it.
	 */
	private int _backwardCounter = 0;
	private int _forwardCounter = 0;
	/**
	 * Counts outward steps only. Its parity picks the side, and next() compares it to the list
	 * size to stop.
	 */
	private int _numIterations = 0;

	private final TraversalType _traversalType;


	// ********************************************************************************

	/**
	 * Creates a new <code>DpsIterator</code> for the supplied list and indices, with the specified traversal
	 * type and wrapping behavior.
	 *
	 * @param list
	 * The list to iterate
	 * @param firstIndex
	 * The first index to start iterating; may be the same as <code>lastIndex</code>
	 * @param lastIndex
	 * The last index to start iterating; may be the same as <code>firstIndex</code>
	 * @param traversalType
	 * The traversal type--i.e., how the list is iterated
	 * @param wrapsAround
	 * Whether the list wraps around as the user attempts to go past the outermost item(s)
	 */
	private DpsIterator(List<T> list, int firstIndex, int lastIndex, TraversalType traversalType,
			boolean wrapsAround) {

		if (list == null) {
			throw new IllegalArgumentException("List must not be null");
		}
		// An empty list skips the index checks, so any indices are accepted. hasNext() then stays
		// false because the size is 0.
		if (!list.isEmpty()) {
			if (firstIndex < 0 || firstIndex >= list.size()) {
				throw new IllegalArgumentException("First index " + firstIndex
						+ " is not contained within the list size " + list.size());
			}
			if (lastIndex < 0 || lastIndex >= list.size()) {
				throw new IllegalArgumentException("Last index " + lastIndex
						+ " is not contained within the list size " + list.size());
			}
			if (lastIndex < firstIndex) {
				throw new IllegalArgumentException("Last index " + lastIndex
						+ " must be greater than or equal to first index " + firstIndex);
			}
		}
		_firstInitialIndex = firstIndex;
		_lastInitialIndex = lastIndex;
		_list = list;
		// Iteration always begins at the low end of the initial range.
		_currentIndex = _backwardCounter = _firstInitialIndex;
		_forwardCounter = _lastInitialIndex;
		_traversalType = traversalType;
		_wrapsAround = wrapsAround;
	}


	/**
	 * Creates a new <code>DpsIterator</code> for the supplied list and index, with the specified
	 * traversal type and wrapping behavior.
	 *
	 * @param list
	 * The list to iterate
	 * @param index
	 * The index to start iterating over the list
	 * @param traversalType
	 * The traversal type--i.e., how the list is iterated
	 * @param wrapsAround
	 * Whether the list wraps around as the user attempts to go past the outermost item(s)
	 */
	public DpsIterator(List<T> list, int index, TraversalType traversalType, boolean wrapsAround) {
		this(list, index, index, traversalType, wrapsAround);
	}


	// ********************************************************************************

	@Override
	public boolean hasNext() {
		// Only bounds are checked. A null list is rejected at construction, so _list is never null
		// here.
		return _currentIndex >= 0 && _currentIndex < _list.size();
	}


	@Override
	public T next() {
		T item = _list.get(_currentIndex);
		// Indices from first up to, but not including, last are returned in ascending order before
		// any outward step. With first == last this is skipped at once.
		if (_currentIndex >= _firstInitialIndex && _currentIndex < _lastInitialIndex) {
			++_currentIndex; // Continue iterating over the initial items
		} else {
			switch (_traversalType) {
			case OUTWARD_HIGH_INDEX_FIRST:
			case OUTWARD_LOW_INDEX_FIRST:
				// Outward steps stop by setting -1 once more steps than items have been taken.
				// This bounds the wrapping case, which would otherwise cycle forever.
				_currentIndex = _numIterations > _list.size() ? -1 : getNextIndex();
				break;
			default:
				throw new UnsupportedOperationException("Unsupported traversal type: "
						+ _traversalType);
			}
		}
		return item;
	}


	@Override
	public void remove() {
		throw new UnsupportedOperationException("Remove is not implemented.");
	}


	/**
	 * Returns the index of the item that would be returned on the next call to {@link #next}. If
	 * {@link #hasNext} would return <code>false</code>, returns -1 to indicate that there are no more
	 * items to iterate.
	 *
	 * @return
	 * The index of the next item to be returned from a call to <code>next()</code>
	 */
	public int getIndexOfNextItem() {
		// Returns -1 instead of an out-of-range index, so callers can test for "none" without
		// calling hasNext().
		return hasNext() ? _currentIndex : -1;
	}


	// ********************************************************************************

	private int getNextIndex() {
		int ix;
		switch (_traversalType) {
		// Example with size 5, start 2, no wrap: the order is 2, 1, 3, 0, 4. The next step gives
		// -1, which becomes 5, so hasNext() turns false.
		case OUTWARD_LOW_INDEX_FIRST:
			if (_numIterations++ % 2 == 0) {
				ix = --_backwardCounter;
			} else {
				ix = ++_forwardCounter;
			}
			break;
		case OUTWARD_HIGH_INDEX_FIRST:
			if (_numIterations++ % 2 == 0) {
				ix = ++_forwardCounter;
			} else {
				ix = --_backwardCounter;
			}
			break;
		default:
			throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
		}

		// Without wrapping, an exhausted side hands its step to the other side. The counter moves
		// past the list end, which ends iteration.
		if (ix < 0) {
			if (_wrapsAround) {
				// With wrapping, -1 becomes size - 1. An index can then repeat until the step
				// limit in next() is reached.
				ix += _list.size();
			} else {
				ix = ++_forwardCounter; // Low end exhausted; continue increasing instead
			}
		} else if (ix >= _list.size()) {
			if (_wrapsAround) {
				ix %= _list.size();
			} else {
				ix = --_backwardCounter; // High end exhausted; continue decreasing instead
			}
		}

		return ix;
	}

}
