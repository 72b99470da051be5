package air.com.joongang.jsunday.A2013.persistence;

/**
 * An object that needs a setup step after construction and injection, e.g. one loaded from the
 * database by the object builder rather than made by a factory.
 */
public interface PostConstruct
{
	/**
	 * Finishes the setup; called once the injected fields are set.
	 */
	void postConstruct();

	/**
	 * Returns true while {@link #postConstruct()} has not run yet.
	 */
	boolean shouldPostConstruct();
}
