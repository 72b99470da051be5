package air.com.joongang.jsunday.A2013.foliomodel;

/**
 * An {@link Overlay} for working with user interaction on theFolio page.
 */
@SuppressWarnings("unused")
public class ButtonOverlay extends BindableOverlay
{
	/**
	 * The length of the transition between button states. Ignored for ButtonOverlays with a single state.
	 * The value is intended to model animations of some kind where a transition in between different states (e.g. Normal), (e.g. Selected)
	 * such that the duration of this time value represents the duration of transition in and out of a state (e.g fade in and out).
	 */
	public int stateTransitionDuration = 500;

	/**
	 * The embedded asset to use for the button's normal state in a portrait layout.
	 */
	public Asset portraitNormalAsset;
	
	/**
	 * The embedded asset to use for the button's down state in a portrait layout.
	 */
	public Asset portraitDownAsset;
	
	/**
	 * The embedded asset to use for the button's disabled state in a portrait layout.
	 */
	public Asset portraitDisabledAsset;

	/**
	 * The embedded asset to use for the button's normal state in a landscape layout.
	 */
	public Asset landscapeNormalAsset;
	
	/**
	 * The embedded asset to use for the button's selected state in a landscape layout.
	 */
	public Asset landscapeSelectedAsset;
	
	/**
	 * The embedded asset to use for the button's down state in a landscape layout.
	 */
	public Asset landscapeDownAsset;
	
	/**
	 * The embedded asset to use for the button's disabled state in a landscape layout.
	 */
	public Asset landscapeDisabledAsset;
	
	/**
	 * Every state asset starts as null; only the transition duration has a default.
	 */
	public ButtonOverlay(String id)
	{
		super(id);
	}
}
