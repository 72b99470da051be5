package air.com.joongang.jsunday.A2013.foliomodel;

import android.net.Uri;

import java.util.List;

/**
 * An {@link Overlay} that adds an audio track to an theFolio page.
 */
@SuppressWarnings("unused")
public class AudioOverlay extends Overlay
{
	/**
	 * The uri of the source audio for this track.
	 */
	public Uri uri;
	
	/**
	 * Whether the audio track should start playing automatically.
	 */
	public boolean autoStart = false;
	
	/**
	 * The delay before this track start playing, in milliseconds.
	 */
	public int autoStartDelay = 0;
	
	/**
	 * An array of assets to use for the play state in a portrait layout.
	 */
	public List<Asset> portraitPlayAssets;
	
	/**
	 * An array of assets to use for the pause state in a portrait layout.
	 */
	public List<Asset> portraitPauseAssets;

	/**
	 * An array of assets to use for the play state in a landscape layout.
	 */
	public List<Asset> landscapePlayAssets;
	
	/**
	 * An array of assets to use for the pause state in a landscape layout.
	 */
	public List<Asset> landscapePauseAssets;
	
	/**
	 * Whether the audio track should play even when the application goes into the background.
	 */
	public boolean continuePlayingInBackground = false;
	
	/**
	 * Constructs an {@link AudioOverlay} instance with the given ID.
	 *
	 * @param id The unique ID of this audio overlay.
	 */
	public AudioOverlay(String id)
	{
		// All other fields keep their defaults: no autostart, no background playback and null
		// asset lists.
		super(id);
	}
	
}
