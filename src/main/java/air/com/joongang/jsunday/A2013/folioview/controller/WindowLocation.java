package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle.LifecycleState;

/**
 * The content lifecycle windows around the viewport, IN_VIEW being the screen in view. The LEFT and
 * RIGHT locations are one and two screens to the side, where the neighbouring articles are; ABOVE
 * and BELOW are one and two screens up and down in the column of IN_VIEW, where the focus
 * article's other pages are. A column (one screen width) is a vertical slice.
 * <p>
 * The declaration order is the priority order: memory is estimated location by location in ordinal
 * order. Each location carries the lifecycle state its content gets; the MemoryManager lowers it
 * after an OutOfMemory error and {@link #reset()} restores the default. That state is shared by the
 * whole process.
 */
public enum WindowLocation
{
	/**
	 * WindowSize indexes its arrays by ordinal, so reordering these entries changes both priority
	 * and array indices.
	 */
	IN_VIEW(0, LifecycleState.IN_VIEW),
	NEAR_RIGHT(1, LifecycleState.NEAR),
	NEAR_LEFT(-1, LifecycleState.NEAR),
	/**
	 * ABOVE and BELOW share IN_VIEW's column 0, so a vertical slice through IN_VIEW keeps them
	 * with it.
	 */
	NEAR_BELOW(0, LifecycleState.NEAR),
	NEAR_ABOVE(0, LifecycleState.NEAR),
	FAR_RIGHT(2, LifecycleState.FAR),
	FAR_LEFT(-2, LifecycleState.FAR),
	FAR_BELOW(0, LifecycleState.FAR),
	FAR_ABOVE(0, LifecycleState.FAR);

	/**
	 * Screens right of IN_VIEW; negative values are to the left.
	 */
	final int _column;
	private final LifecycleState _defaultLifecycleState;
	/**
	 * This field is volatile, so a state set on one thread is visible on every other.
	 */
	private volatile LifecycleState _lifecycleState;

	private WindowLocation(int column, LifecycleState defaultLifecycleState)
	{
		_column = column;
		_defaultLifecycleState = defaultLifecycleState;
		_lifecycleState = defaultLifecycleState;
	}

	public LifecycleState getLifecycleState()
	{
		return _lifecycleState;
	}

	public void setLifecycleState(LifecycleState lifecycleState)
	{
		_lifecycleState = lifecycleState;
	}

	/**
	 * Restores the default lifecycle state of this location.
	 */
	public void reset()
	{
		_lifecycleState = _defaultLifecycleState;
	}
}
