package air.com.joongang.jsunday.A2013.folioview.controller;

/**
 * A set of enabled {@link WindowLocation}s. The folio controller keeps one of the locations still
 * free during a lifecycle pass, and each article controller one of the locations it was offered,
 * narrowed down to those it uses.
 */
public class WindowSize
{
	/**
	 * values() returns a new array on each call; this copy is cached, and index i matches ordinal
	 * i.
	 */
	private static final WindowLocation[] LOCATIONS = WindowLocation.values();

	private final boolean[] _enabled = new boolean[LOCATIONS.length];
	/**
	 * The location of the article's current screen, or null when the offered locations are all on
	 * one side of IN_VIEW.
	 */
	private WindowLocation _centerLocation;

	public WindowSize()
	{
		setLocationsToInitialValues();
	}

	/**
	 * Enables every location, centred on IN_VIEW.
	 */
	public void setLocationsToInitialValues()
	{
		for (int i = 0; i < _enabled.length; i++)
			_enabled[i] = true;
		_centerLocation = WindowLocation.IN_VIEW;
	}

	public void setCenterLocation(WindowLocation location)
	{
		_centerLocation = location;
	}

	public boolean get(WindowLocation location)
	{
		return _enabled[location.ordinal()];
	}

	/**
	 * Takes over the enabled locations of the other window size; the center is cleared.
	 */
	public void copyEnabledWindowLocations(WindowSize other)
	{
		for (int i = 0; i < _enabled.length; i++)
			_enabled[i] = other._enabled[i];
		// Without a center, consumeVerticalSlice picks the enabled column nearest IN_VIEW unless
		// setCenterLocation is called again.
		_centerLocation = null;
	}

	/**
	 * Takes over the other window size's enabled locations right of IN_VIEW's column and disables
	 * all others; the center is cleared.
	 */
	public void copyEnabledRightWindowLocations(WindowSize other)
	{
		for (int i = 0; i < _enabled.length; i++)
			_enabled[i] = LOCATIONS[i]._column > 0 && other._enabled[i];
		_centerLocation = null;
	}

	/**
	 * Takes over the other window size's enabled locations left of IN_VIEW's column and disables
	 * all others; the center is cleared.
	 */
	public void copyEnabledLeftWindowLocations(WindowSize other)
	{
		for (int i = 0; i < _enabled.length; i++)
			_enabled[i] = LOCATIONS[i]._column < 0 && other._enabled[i];
		_centerLocation = null;
	}

	/**
	 * Disables the location, e.g. one an article has no content for.
	 */
	public void disable(WindowLocation location)
	{
		_enabled[location.ordinal()] = false;
	}

	/**
	 * Disables every location that is enabled in the other window size.
	 */
	public void disableFrom(WindowSize other)
	{
		for (int i = 0; i < _enabled.length; i++)
		{
			if (other._enabled[i])
				_enabled[i] = false;
		}
	}

	/**
	 * Keeps one vertical slice, the column of the center location, or without a center the column
	 * with an enabled location closest to IN_VIEW's, and disables the locations of all other
	 * columns.
	 */
	public void consumeVerticalSlice()
	{
		int column;
		if (_centerLocation != null)
		{
			column = _centerLocation._column;
		}
		else
		{
			// MAX_VALUE is a sentinel. If nothing is enabled, it stays and every location is
			// disabled. On a tie, the earlier ordinal wins: NEAR_RIGHT (1) is chosen over
			// NEAR_LEFT (-1).
			column = Integer.MAX_VALUE;
			for (int i = 0; i < _enabled.length; i++)
			{
				if (_enabled[i] && Math.abs(LOCATIONS[i]._column) < Math.abs(column))
					column = LOCATIONS[i]._column;
			}
		}

		for (int i = 0; i < _enabled.length; i++)
		{
			// Locations in the kept column are left as they were; a disabled one stays disabled.
			if (LOCATIONS[i]._column != column)
				_enabled[i] = false;
		}
	}

	public boolean containsEnabledWindowLocation()
	{
		for (int i = 0; i < _enabled.length; i++)
		{
			if (_enabled[i])
				return true;
		}
		return false;
	}

	public boolean containsEnabledRightSideWindowLocation()
	{
		for (int i = 0; i < _enabled.length; i++)
		{
			if (_enabled[i] && LOCATIONS[i]._column > 0)
				return true;
		}
		return false;
	}

	public boolean containsEnabledLeftSideWindowLocation()
	{
		for (int i = 0; i < _enabled.length; i++)
		{
			if (_enabled[i] && LOCATIONS[i]._column < 0)
				return true;
		}
		return false;
	}
}
