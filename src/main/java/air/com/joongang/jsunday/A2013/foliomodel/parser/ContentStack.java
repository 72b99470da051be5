/*
 * Collects what is read for one content stack: orientation and layout settings, overlay and asset
 * lists for each orientation, and descriptive metadata. It extends FolioDescriptor, which makes it
 * serializable with the version id below. Every field is public and mutable and is filled in after
 * construction.
 */
package air.com.joongang.jsunday.A2013.foliomodel.parser;

import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

class ContentStack extends FolioDescriptor
{
	private static final long serialVersionUID = 1L;
    
    public SupportedOrientations smoothScrolling = SupportedOrientations.NONE;
    public String contentId;
    public Date lastUpdated;
    public LayoutType layout = LayoutType.VERTICAL;
    public boolean alwaysDisplayOverlays = true;
    public boolean enableZooming = false;
    /**
     * The overlay and asset lists start as null, unlike tags and intents, so readers must check
     * for null before iterating.
     */
    public List<Overlay> portraitOverlays;
    public List<Overlay> landscapeOverlays;
    public List<ContentStackAsset> portraitAssets;
    public List<ContentStackAsset> landscapeAssets;
    public String subFolio;
    public Uri toc;
    
    /**
     * Text metadata defaults to the empty string rather than null.
     */
    public String title = "";
    public String description = "";
    public String author = "";
    public String kicker = "";
    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<String> intents = new ArrayList<String>();
    public boolean hasPhoto = false;
    public boolean hasVideo = false;
    public boolean hasAudio = false;
    public boolean hasSlideshow = false;
    public boolean isAdvertisement = false;
    public boolean hideFromToc = false;
    /**
     * Holds any further key-value metadata; being a HashMap, it keeps no order when iterated.
     */
    public HashMap<String, String> otherMetadata = new HashMap<String, String>();
    public String section = "";
    
    public boolean isTrustedContent = false;
}
