/*
 * Callbacks for touch events reported from page script, each with pointer position, scroll deltas
 * and whether the page handled it.
 */
package air.com.joongang.jsunday.A2013.webview;

public interface JavascriptEventHandler {

  boolean canScroll(int thePointerX, int thePointerY, int theScrollDeltaX, int theScrollDeltaY);

  void onJSEvent(String aType, int thePointerX, int thePointerY, int theScrollDeltaX, int theScrollDeltaY, boolean aHandled);

}
