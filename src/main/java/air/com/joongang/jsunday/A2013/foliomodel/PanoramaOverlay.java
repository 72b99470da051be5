/*
 * Overlay holding a panorama's view limits, starting rotation, field-of-view range and default,
 * and its images for each orientation.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public class PanoramaOverlay extends Overlay
{
	public PanoramaOverlay(String id)
	{
		super(id);
	}

	public float upLimit = 0.0f;
	
	public float downLimit = 0.0f;
	
	public float leftLimit = 0.0f;
	
	public float rightLimit = 0.0f;
	
	public float rotX = 0.0f;
	
	public float rotY = 0.0f;
	
	public float initialFieldOfView = 55.0f;
	
	public float minFieldOfView = 0.0f;
	
	public float maxFieldOfView = 100.0f;
	
	public boolean useRectilinearFieldOfView = false;
	
	/**
	 * Both arrays have a fixed length of six, and every slot is null until filled.
	 */
	public Asset[] portraitAssets = new Asset[6];
	
	public Asset[] landscapeAssets = new Asset[6];
}
