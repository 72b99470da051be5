/*
 * Runs submitted commands on background threads by handing each one to a single cached thread
 * pool. The pool reuses idle threads and starts a new named thread whenever none is free.
 */
package air.com.joongang.jsunday.A2013.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BackgroundExecutor implements Executor {
	private Executor _instance = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));
	
	@Inject
	public BackgroundExecutor() {
	}
	
	@Override
	public void execute(Runnable command) {
		_instance.execute(command);
	}
}
