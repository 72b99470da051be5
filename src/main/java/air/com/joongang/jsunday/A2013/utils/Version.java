package air.com.joongang.jsunday.A2013.utils;

import java.io.Serializable;

/**
 * Simple value class for a "major.minor.revision" version number. Versions compare part by part,
 * so 31.10 is newer than 31.9; a missing revision counts as 0, so 31.3 equals 31.3.0.
 */
public class Version implements Comparable<Version>, Serializable
{
	private static final long serialVersionUID = 1L;

	private final int _major;
	private final int _minor;
	private final int _revision;

	public Version(int major, int minor)
	{
		this(major, minor, 0);
	}

	public Version(int major, int minor, int revision)
	{
		_major = major;
		_minor = minor;
		_revision = revision;
	}

	/**
	 * Parses "major", "major.minor" or "major.minor.revision", e.g. "1.0" gives 1.0.0; parts after
	 * the third are ignored. A part that is not a number throws NumberFormatException.
	 */
	public static Version fromString(String string)
	{
		// split drops trailing empty strings, so "1." gives 1.0.0. An empty string leaves one
		// empty part, which throws NumberFormatException.
		String[] parts = string.split("\\.");
		int major = Integer.parseInt(parts[0]);
		int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		int revision = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
		return new Version(major, minor, revision);
	}

	@Override
	public int compareTo(Version other)
	{
		// Compares instead of subtracting, so parts far apart can't overflow.
		if (_major != other._major)
			return _major < other._major ? -1 : 1;
		if (_minor != other._minor)
			return _minor < other._minor ? -1 : 1;
		if (_revision != other._revision)
			return _revision < other._revision ? -1 : 1;
		return 0;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Version))
			return false;
		// Equal exactly when compareTo gives 0, which matches hashCode over the same three parts.
		return compareTo((Version) obj) == 0;
	}

	@Override
	public int hashCode()
	{
		// For example, 1.2.3 gives (1 * 31 + 2) * 31 + 3 = 1026.
		return (_major * 31 + _minor) * 31 + _revision;
	}

	/**
	 * Always all three parts, e.g. "32.5.3" or "20.0.0"; fromString reads it back.
	 */
	@Override
	public String toString()
	{
		return _major + "." + _minor + "." + _revision;
	}

	/**
	 * Leaves out a zero revision, e.g. "20.0" for 20.0.0 but "32.5.3" for 32.5.3.
	 */
	public String toCompactString()
	{
		return _revision == 0 ? _major + "." + _minor : toString();
	}
}
