package air.com.joongang.jsunday.A2013.model;

import java.io.Serializable;

/**
 * Immutable scroll state of a folio or an article: the scroll offset in pixels, the first and last
 * index (article or page) at least partly in view, and the focus index. Serializable so it can be
 * stored as a blob column.
 */
public class ScrollPosition implements Serializable
{
	/**
	 * Changing this value makes blobs stored earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The unscrolled start: offset 0, with index 0 first, last and in focus. Compare with equals(),
	 * since positions made elsewhere with the same values are equal to it.
	 */
	public static final ScrollPosition BEGINNING = new ScrollPosition(0, 0, 0, 0);

	private final int _offset;
	private final int _firstIndex;
	private final int _lastIndex;
	private final int _focusIndex;

	public ScrollPosition(int offset, int firstIndex, int lastIndex, int focusIndex)
	{
		_offset = offset;
		_firstIndex = firstIndex;
		_lastIndex = lastIndex;
		_focusIndex = focusIndex;
	}

	public int getFirstIndex()
	{
		return _firstIndex;
	}

	public int getLastIndex()
	{
		return _lastIndex;
	}

	public int getFocusIndex()
	{
		return _focusIndex;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ScrollPosition))
			return false;
		ScrollPosition other = (ScrollPosition) obj;
		return _offset == other._offset && _firstIndex == other._firstIndex
			&& _lastIndex == other._lastIndex && _focusIndex == other._focusIndex;
	}

	@Override
	public int hashCode()
	{
		// For example, BEGINNING hashes to 0, and (1, 2, 3, 4) hashes to ((1*31+2)*31+3)*31+4 =
		// 31810. Overflow simply wraps.
		return ((_offset * 31 + _firstIndex) * 31 + _lastIndex) * 31 + _focusIndex;
	}
}
