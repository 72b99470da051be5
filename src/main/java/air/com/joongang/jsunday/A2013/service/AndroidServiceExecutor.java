package air.com.joongang.jsunday.A2013.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An {@link Executor} implementation that runs its tasks through a bound
 * background service.
 * 
 * <p>
 * Tasks submitted before the service is connected are queued and the service
 * is bound on demand.
 * 
 */
public final class AndroidServiceExecutor implements Executor {

  private Context _context;
  private AndroidService _service;
  /**
   * Stays true once the bind is asked for; a service that disconnects is bound again by the system,
   * and the tasks wait in the queue meanwhile.
   */
  private boolean _connecting;
  private Set<Runnable> _runningTasks;
  private BlockingQueue<Runnable> _queue;
  private ServiceConnection _serviceConnection;

  public AndroidServiceExecutor(Context context) {
    _context = context;
    _runningTasks = new HashSet<Runnable>();
    _queue = new LinkedBlockingQueue<Runnable>();
    _serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (AndroidServiceExecutor.this) {
          _service = ((AndroidService.Binder) binder).getService();
          for (Runnable runnable = _queue.poll(); runnable != null; runnable = _queue.poll()) {
            execute(runnable);
          }
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        synchronized (AndroidServiceExecutor.this) {
          _service = null;
        }
      }
    };
  }

  @Override
  public synchronized void execute(Runnable runnable) {
    if (_service != null) {
      _runningTasks.add(runnable);
      _service.execute(runnable);
    } else {
      _queue.add(runnable);
      if (!_connecting) {
        connectToAndroidService();
      }
    }
  }

  /**
   * Synchronized so the check-then-bind cannot race with execute.
   */
  private synchronized void connectToAndroidService() {
    if (_service != null) {
      // Service is already created. Don't call another bind on Context.
      return;
    }

    Intent intent = new Intent(_context, AndroidService.class);
    // BIND_AUTO_CREATE starts the service if it is not already running. Connection happens
    // asynchronously through _serviceConnection.
    boolean bindResult = _context.bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE);
    if (!bindResult) {
      // On failure _connecting stays false, so the next execute tries binding again.
      throw new IllegalStateException("Unable to bind to background service!");
    }
    _connecting = true;
  }

  /**
   * An Android service class.
   * 
   * Runs the submitted work through its {@link #execute(Runnable)} method.
   */
  public static final class AndroidService extends Service {

    private Binder _binder = new Binder();
    private Executor _executor = Executors.newSingleThreadExecutor();

    public class Binder extends android.os.Binder {
      AndroidService getService() {
        return AndroidService.this;
      }
    }

    @Override
    public IBinder onBind(Intent arg0) {
      return _binder;
    }

    /**
     * Hands the work to the service's executor, so tasks do not run on the caller's thread.
     */
    public void execute(Runnable runnable) {
      _executor.execute(runnable);
    }
  }
}
