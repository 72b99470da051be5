package air.com.joongang.jsunday.A2013.library.operation;

/**
 * Interface implemented by classes that register and deregister {@link Operation}s with 
 * the {@link OperationManager}.
 */
public interface OperationOwner
{
	/**
	 * OperationManager has package-level methods with these same signatures but does not implement
	 * this interface.
	 */
	public void registerOperation(Operation<?> operation);
	
	public void operationComplete(Operation<?> operation);
}
