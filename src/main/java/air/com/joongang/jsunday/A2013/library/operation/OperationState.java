package air.com.joongang.jsunday.A2013.library.operation;

/**
 * Reordering these constants changes their ordinal() values and compareTo results.
 */
public enum OperationState
{	
	/**
	 * The {@link Operation} has been initialized with parameters and is available
	 * to be executed, but has not yet started.
	 */
	INITIALIZED,
	
	/**
	 * The {@link Operation} had started, but has been paused.
	 */
	PAUSED,
	
	/**
	 * The {@link Operation} is currently in progress.
	 */
	ACTIVE,
	
	/**
	 * The {@link Operation} has completed successfully.
	 */
	COMPLETED,
	
	/**
	 * The operation ended with an error.
	 */
	FAILED,
	
	CANCELLED,
	
	SUSPENDED
}
