/*
 * A background thread with its own Looper that runs posted Runnables one at a time, in posting
 * order. run creates the Handler, sets _ready and notifies the signal object passed in, which a
 * creator can wait on before posting. Posts that arrive before that point are logged and dropped,
 * because the handler is still null.
 */
package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MuPdfWorkerThread extends Thread
{
    private Handler _handler = null;
    private boolean _ready = false;
    private Object _readySignal = null;
    
    
    public MuPdfWorkerThread(Object readySignal)
    {
        super();
        _readySignal = readySignal;
    }
    
    public synchronized boolean isReady()
    {
        return _ready;
    }
    
    public synchronized void post(Runnable action)
    {
        if (_handler == null)
        {
            DpsLog.e(DpsLogCategory.PDF, "MuPdfWorkerThread._handler is null");
        } 
        else 
        {
            // obtainMessage reuses a pooled Message bound to this handler, and a what of 0 marks
            // it as a Runnable to execute.
            Message message = _handler.obtainMessage();
            message.what = 0;
            message.obj = action;
            _handler.sendMessage(message);
        }   
    }
    
    @Override
    public void run() 
    {
        setName("MuPdfWorkerThread");
        
        // prepare must come before the Handler is created, since the Handler binds to the current
        // thread's Looper and throws if there is none.
        Looper.prepare();
        
        _handler = new Handler()
        {
            @Override
            public void handleMessage(Message message) 
            {
                switch (message.what)
                {
                    case 0:
                        Runnable action = (Runnable) message.obj;
                        // A Runnable that throws propagates out of the loop and ends the thread.
                        action.run();
                        break;
                }
            }
        };
        
        // notify main thread that handler is initialized
        _ready = true;
        
        synchronized (_readySignal)
        {
            _readySignal.notify();
        }
        
        // The thread blocks here, processing messages, for the rest of its life.
        Looper.loop();
    }
}
