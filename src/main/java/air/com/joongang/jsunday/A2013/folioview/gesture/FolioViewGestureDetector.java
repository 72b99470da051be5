/*
 * Extends the platform gesture detector so each touch event also passes through a pinch detector
 * built on the same listener. While a two-pointer pinch is in progress, the event goes only to the
 * scale path; otherwise it goes to the base detector. The class tracks whether a touch sequence is
 * active and whether a pinch happened. On a final up it calls the listener's onUp and clears the
 * scaling flag about 100 ms later on the main thread.
 */
package air.com.joongang.jsunday.A2013.folioview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewGestureDetector extends GestureDetector
{
    private FolioViewGestureListener _gestureListener;
    private FolioViewScaleGestureDetector _scaleGestureDetector;

    /**
     * True from a down until the matching up or cancel; callers may also set it directly.
     */
    private boolean _dpsHandlingPointer = false;

    private boolean _isScaling = false;

    /**
     * Posted after an up so isScaling stays true briefly, letting code that reacts to the lift
     * still see that a pinch ended it.
     */
    private Runnable _resetIsScaling = new Runnable()
    {

        @Override
        public void run()
        {
            _isScaling = false;
        }

    };

    @Inject
    public FolioViewGestureDetector(Context context, FolioViewGestureListener listener)
    {
        super(context, listener);

        if (listener == null)
        {
            throw new IllegalArgumentException("Listener must not be null.");
        }

        // Long-press detection is off, so a held finger never triggers onLongPress.
        this.setIsLongpressEnabled(false);

        _gestureListener = listener;
        _scaleGestureDetector = new FolioViewScaleGestureDetector(context, _gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = false;

        _scaleGestureDetector.onTouchEvent(event);

        // A two-finger pinch in progress consumes the event instead of the regular gesture handling
        if (_scaleGestureDetector.isInProgress() && event.getPointerCount() == 2)
        {
            _isScaling = true;
            result = true;
        }
        else
        {
            result |= super.onTouchEvent(event);
        }

        int action = event.getActionMasked();

        Handler h = new Handler(Looper.getMainLooper());

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                _dpsHandlingPointer = true;
                _isScaling = false;
                h.removeCallbacks(_resetIsScaling);
                break;
            case MotionEvent.ACTION_CANCEL:
                _dpsHandlingPointer = false;
                break;
            case MotionEvent.ACTION_UP:
                result |= _gestureListener.onUp(event);
                _dpsHandlingPointer = false;
                h.postDelayed(_resetIsScaling, 100);
                break;
        }

        return result;
    }


    public boolean isDpsHandlingPointer()
    {
        return _dpsHandlingPointer;
    }

    public void setDpsHandlingPointer(boolean dpsHandlingPointer)
    {
        this._dpsHandlingPointer = dpsHandlingPointer;
    }

    public boolean isScaling()
    {
        return _isScaling;
    }

}
