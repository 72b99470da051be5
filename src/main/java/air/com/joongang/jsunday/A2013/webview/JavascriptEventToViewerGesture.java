/*
 * Decides, from touch events that page script reports, whether a gesture belongs to the web view
 * or to the central folio gesture detector. A move the page handled, or one it can scroll, claims
 * the gesture for the web view. While the target is still unknown, the recorded down event and a
 * newly built move go to the central detector instead, and the web view gets a cancel. On touch
 * end the central detector either receives a cancel or has the recorded down and up events
 * replayed to it. All MotionEvent work is posted to the main looper.
 */
package air.com.joongang.jsunday.A2013.webview;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.folioview.gesture.FolioViewGestureDetector;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import javax.inject.Inject;

public class JavascriptEventToViewerGesture implements JavascriptEventHandler {

  @Inject
  FolioViewGestureDetector _centralGestureDetector;

  private final DpsAbstractWebView _webView;

  public JavascriptEventToViewerGesture(DpsAbstractWebView aWebView) {
      MainApplication.getApplication().getApplicationGraph().inject(this);
    _webView = aWebView;
  }

  @Override
  public void onJSEvent(String aType, final int thePointerX, final int thePointerY, final int theScrollDeltaX, final int theScrollDeltaY, final boolean aHandled) {
    if ("touchstart".equals(aType)) {
      DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
      // The flag is set on API level 15 only; other versions leave it alone.
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        _webView.setDownReturned(true);
      }
    }

    if ("touchmove".equals(aType)) {
      DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", aHandled);

      // Once the target is WEBVIEW the check below fails, so a handled or scrollable move never
      // reaches the central detector.
      if (aHandled || canScroll(thePointerX, thePointerY, theScrollDeltaX, theScrollDeltaY)) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "Setting target to WEBVIEW based on touchmove event from JS.");
        _webView.setGestureTarget(GestureTarget.WEBVIEW);
      }

      if (!aHandled && _webView.getGestureTarget() == GestureTarget.UNKNOWN) {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
              MotionEvent downEvent = _webView.retrieveLatestDownEventForConsumption();

              // By the time this posted task runs, the central detector may no longer be handling
              // the pointer; in that case nothing is sent.
              if (_centralGestureDetector.isDpsHandlingPointer()) {
                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");

                _webView.setGestureTarget(GestureTarget.CENTRAL);

                if (downEvent != null) {
                  // setLocation with the raw values puts the down event in screen coordinates
                  // before the detector sees it.
                  downEvent.setLocation(downEvent.getRawX(), downEvent.getRawY());

                  DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", downEvent.hashCode(),
                      downEvent.getAction(), downEvent.getX(), downEvent.getY(), downEvent.getRawX(), downEvent.getRawY());

                  _centralGestureDetector.onTouchEvent(downEvent);
                  downEvent.recycle();
                }

                // Down time, event time and meta state are zero; the position is the web view's
                // latest pointer coordinates.
                MotionEvent moveEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, _webView.getLatestX(), _webView.getLatestY(), 0);

                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", moveEvent.hashCode(),
                    moveEvent.getAction(), moveEvent.getX(), moveEvent.getY(), moveEvent.getRawX(), moveEvent.getRawY());

                _centralGestureDetector.onTouchEvent(moveEvent);

                MotionEvent unconsumedEvent = MotionEvent.obtain(moveEvent);

                // The cancel copy goes to the web view so it drops the gesture that the central
                // detector now owns.
                unconsumedEvent.setAction(MotionEvent.ACTION_CANCEL);

                _webView.consumeTouchEvent(unconsumedEvent);

                unconsumedEvent.recycle();
                moveEvent.recycle();
              } else {
                DpsLog.d(DpsLogCategory.JS_BRIDGE, "WAS going to send move to central, but am too late.");
              }
            }
          });
      }
    } else if ("touchend".equals(aType) || "touchcancel".equals(aType) || "touchleave".equals(aType)) {
      DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchend so resetting. consumed? %s", aHandled);

      // Finish the gesture on the main thread: cancel it in the central detector or replay the down/up events to it.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        public void run() {
          // A gesture the page handled or the web view owned ends with the recorded up event
          // changed to a cancel, so the central detector drops whatever it was tracking.
          if (aHandled || _webView.getGestureTarget() == GestureTarget.WEBVIEW) {
            MotionEvent upEvent = _webView.retrieveLatestUpEventForConsumption();

            if (upEvent != null) {
              upEvent.setAction(MotionEvent.ACTION_CANCEL);

              DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", upEvent.hashCode(), upEvent.getAction(),
                  upEvent.getX(), upEvent.getY(), upEvent.getRawX(), upEvent.getRawY());

              _centralGestureDetector.onTouchEvent(upEvent);
            }
          } else {
            // Otherwise the recorded down and up events are replayed to the central detector.
            // Posting again queues this behind any tasks already waiting on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              public void run() {
                MotionEvent downEvent = _webView.retrieveLatestDownEventForConsumption();

                if (downEvent != null) {
                  _centralGestureDetector.onTouchEvent(downEvent);
                  downEvent.recycle();
                }

                MotionEvent upEvent = _webView.retrieveLatestUpEventForConsumption();

                if (upEvent != null) {
                  _centralGestureDetector.onTouchEvent(upEvent);
                  upEvent.recycle();
                }
              }
            });
          }
        }
      });
    }
  }

  @Override
  public boolean canScroll(int aPointerX, int aPointerY, int theScrollDeltaX, int theScrollDeltaY) {
    // Uses integer division. dx 10, dy 3 gives 0, which is horizontal, so only the X offset
    // counts; dx 3, dy 10 gives 3, which is vertical; dx 0 gives MAX_VALUE, also vertical. Only
    // positive deltas and pointer coordinates can return true.
    int myRatio = (theScrollDeltaX != 0) ? Math.abs(theScrollDeltaY / theScrollDeltaX) : Integer.MAX_VALUE;

    // Mostly horizontal movement checks the X offset, otherwise the Y offset.
    if ((myRatio < 1 && _webView.isOffsetX() && aPointerX > 0 && theScrollDeltaX > 0) || //
      (myRatio >= 1 && _webView.isOffsetY() && aPointerY > 0 && theScrollDeltaY > 0)) {
      return true;
    }

    return false;
  }
}
