/*
 * Checks that OverlayActionTaskScheduler, built on the graph's BackgroundExecutor with a limit of
 * 2, starts a queued action when cancelling a running one frees its slot. Two actions block on a
 * latch to fill the slots, a third waits, and the test expects the third to run after the first is
 * cancelled by its id.
 */
package air.com.joongang.jsunday.A2013.content.overlays.binding;

import static org.junit.Assert.assertTrue;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The scheduler of the overlays' bound actions, on the app's background executor.
 */
public class OverlayActionTaskSchedulerTest extends AppTestBase {

	/**
	 * A new trigger cancels its overlay's running action while others run and one waits: the
	 * waiting one starts in the freed slot.
	 */
	@Test
	public void cancellingARunningTaskStartsTheQueuedOne() throws Exception {
		OverlayActionTaskScheduler scheduler = new OverlayActionTaskScheduler(fromGraph(BackgroundExecutor.class), 2);
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch queuedRan = new CountDownLatch(1);
		// "first" and "second" block until release opens, which occupies both slots, so "third"
		// must wait.
		scheduler.schedule(waitingFor(release), "first", OnEventOverlayBinding.Type.CLICK);
		scheduler.schedule(waitingFor(release), "second", OnEventOverlayBinding.Type.CLICK);
		scheduler.schedule(queuedRan::countDown, "third", OnEventOverlayBinding.Type.CLICK);

		scheduler.cancelTasksById("first");

		// "third" can only run in a freed slot, so its countDown proves the cancel released one.
		// The 5-second bound turns a hang into a failure.
		assertTrue(queuedRan.await(5, TimeUnit.SECONDS));
		// Releases whatever is still blocked so no executor thread is left waiting after the test.
		release.countDown();
	}

	private static Runnable waitingFor(CountDownLatch release) {
		return () -> {
			try {
				// If the scheduler interrupts the thread, the catch lets the runnable return
				// normally instead of failing.
				release.await();
			} catch (InterruptedException e) {
				// cancelled
			}
		};
	}
}
