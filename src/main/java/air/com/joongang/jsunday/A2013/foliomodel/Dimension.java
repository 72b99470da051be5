package air.com.joongang.jsunday.A2013.foliomodel;

/**
 * Simple value class which represents a width and a height, e.g. in pixels or points.
 */
public class Dimension
{
	public final int width;
	public final int height;

	public Dimension(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * True when the dimension has no area, i.e. the width or the height is 0.
	 */
	public boolean isNull()
	{
		return width == 0 || height == 0;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Dimension))
			return false;
		Dimension other = (Dimension) obj;
		return this.width == other.width && this.height == other.height;
	}

	@Override
	public int hashCode()
	{
		// Equal dimensions give equal hashes, as equals needs. For example, 1024x768 hashes to
		// 1024 * 37 + 768 = 38656.
		return this.width * 37 + this.height;
	}
}
