/*
 * A serializable value object that describes one article of a folio. It carries the article's
 * server identity and version, download sizes and checksum, and page counts, tiles and layout for
 * each orientation. It also holds display text, media flags, thumbnails, tags, intents, extra
 * metadata and a local root directory. Every field is public and starts null, so null means the
 * value was not supplied. Readers must check a field before unboxing its Boolean or Integer value.
 */
package air.com.joongang.jsunday.A2013.model.vo;

import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.foliomodel.Tile;
import air.com.joongang.jsunday.A2013.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ArticleDescriptor implements Serializable
{
    public String id = null;
    public String serverId = null;
    public Integer serverVersion = null;
    public Long downloadSize = null;
    public Long uncompressedSize = null;
    public String md5 = null;
    public String section = null;
    public DownloadPriority downloadPriority = null;
    public Integer portraitPages = null;
    public Integer landscapePages = null;
    /**
     * These tile lists stay null until assigned and are not created empty, unlike the descriptor
     * lists that FolioDescriptor builds eagerly.
     */
    public List<Tile> portraitTiles = null;
    public List<Tile> landscapeTiles = null;
    public LayoutType portraitLayoutPolicy = null;
    public SupportedOrientations orientations = null;
    public Boolean isPortraitSmoothscrolling = null;
    public LayoutType landscapeLayoutPolicy = null;
    public Boolean isLandscapeSmoothscrolling = null;
    public String title = null;
    public String description = null;
    public String author = null;
    public String kicker = null;
    public Boolean hasPhoto = null;
    public Boolean hasVideo = null;
    public Boolean hasAudio = null;
    public Boolean hasSlideshow = null;
    public Boolean isAdvertisement = null;
    public Boolean hideFromToc = null;
    public TargetDimension targetDimensions = null;
    public Version formatVersion = null;
    public Version targetViewerVersion = null;
    public String portraitThumbnail = null;
    public String landscapeThumbnail = null;
    public String tocThumbnail = null;
    public Date lastUpdated = null;
    public Boolean alwaysDisplayOverlays = null;
    public Boolean enableZooming = null;
    public ArrayList<String> tags = null;
    public ArrayList<String> intents = null;
    public HashMap<String, String> otherMetadata = null;
    public File root = null;
    /**
     * This field has no explicit initializer, but as an object field it still defaults to null
     * like the others.
     */
    public Integer index;
    public Boolean isTrustedContent = null;
}
