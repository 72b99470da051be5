/*
 * Holds the settings of a web view overlay as public mutable fields that start at the defaults
 * shown. The string id goes to the Overlay base constructor, and the caller sets the rest after
 * construction.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

import android.net.Uri;

public class WebviewOverlay extends Overlay
{
	public Uri uri;
    public boolean hasSoftBottom = false;
    public boolean autoStart = false;
    public int autoStartDelay = 0;
    public boolean useTransparentBackground = false;
    public boolean userInteractionEnabled = true;
    
    public boolean scaleContentToFit = false;
    
    public boolean isTrustedContent = false;

	public WebviewOverlay(String id)
	{
		super(id);
	}
}
