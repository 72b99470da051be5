package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.foliomodel.Overlay;

/**
 * Interface defining the public methods for retrieving and storing data objects associated
 * with overlays.
 */
public interface IOverlayDataStore {

    /**
     * Returns a data object that was previously associated with the specified overlay
     * by a prior call to the storeDataForOverlay() method. If the data object does not
     * exist, this method should return null.
     * @param overlay - The overlay to get data for.
     * @return Data object associated with the overlay.
     */
    public Object retrieveDataForOverlay(final Overlay overlay);

    /**
     * Associates the specified data object with the specified overly. The data object
     * can be retrieved for the overlay using the retrieveDataForOverlay() method.
     * @param overlay
     * @param data
     */
    public void storeDataForOverlay(final Overlay overlay, final Object data);
}
