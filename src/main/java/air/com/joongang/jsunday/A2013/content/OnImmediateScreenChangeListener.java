package air.com.joongang.jsunday.A2013.content;

/**
 * Interface that listens to when a given content enters or leaves the screen.
 */
public interface OnImmediateScreenChangeListener {
    /**
     * Called when the content enters the screen.
     */
    void onImmediateScreenEnter();
    /**
     * Called when the content leaves the screen.
     */
    void onImmediateScreenExit();
}
