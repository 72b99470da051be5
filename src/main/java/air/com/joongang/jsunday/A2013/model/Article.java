/*
 * Holds one article's persisted catalog data along with its in-memory layout and reading state.
 * The getters read under the read lock and the updates write under the write lock inherited from
 * FolioPart, and change signals are dispatched after the lock is released. Catalog descriptors go
 * through applyDescriptor, which also sets the index, while updateWith applies the same content
 * fields, guarded by the modification key, and marks the manifest loaded. Scroll position, viewed
 * pages and the named anchor are reading state with their own notifications.
 */
package air.com.joongang.jsunday.A2013.model;

import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.foliomodel.Tile;
import air.com.joongang.jsunday.A2013.model.vo.ArticleDescriptor;
import air.com.joongang.jsunday.A2013.signal.ChangeSignalMessage;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ModificationKey;
import air.com.joongang.jsunday.A2013.utils.Version;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;

/**
 * An article of a folio. The catalog gives its download data and table-of-contents metadata; its
 * own manifest, read after download (updateWith), gives the layout and tiles, which are kept in
 * memory only.
 */
@DatabaseTable
public class Article extends FolioPart<Article>
{
	/**
	 * Asks the persistence manager for a DAO on every call; nothing is cached in this class.
	 */
	public static Dao<Article, String> getDao() throws SQLException
	{
		return _staticPersistenceManager.createDao(Article.class);
	}

	/**
	 * Stored serialized; a new article starts at the beginning.
	 */
	@DatabaseField(columnName = "articleScrollPosition", dataType = DataType.SERIALIZABLE)
	protected ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;
	@DatabaseField(columnName = "orientations")
	protected SupportedOrientations _orientations;
	@DatabaseField(columnName = "title")
	protected String _title;
	@DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
	protected String _description;
	@DatabaseField(columnName = "author")
	protected String _author;
	@DatabaseField(columnName = "kicker")
	protected String _kicker;
	/**
	 * Media flags; false until a descriptor sets them.
	 */
	@DatabaseField(columnName = "hasPhoto")
	protected boolean _hasPhoto = false;
	@DatabaseField(columnName = "hasVideo")
	protected boolean _hasVideo = false;
	@DatabaseField(columnName = "hasAudio")
	protected boolean _hasAudio = false;
	@DatabaseField(columnName = "hasSlideshow")
	protected boolean _hasSlideshow = false;
	@DatabaseField(columnName = "isAdvertisement")
	protected boolean _isAdvertisement = false;
	@DatabaseField(columnName = "hideFromToc")
	protected boolean _hideFromToc = false;
	/**
	 * Page counts per orientation; 0 until a descriptor sets them.
	 */
	@DatabaseField(columnName = "portraitPages")
	protected int _portraitPages = 0;
	@DatabaseField(columnName = "landscapePages")
	protected int _landscapePages = 0;
	@DatabaseField(columnName = "portraitSmoothScrolling")
	protected boolean _isPortraitSmoothscrolling = false;
	@DatabaseField(columnName = "landscapeSmoothScrolling")
	protected boolean _isLandscapeSmoothscrolling = false;
	@DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
	protected TargetDimension _targetDimensions;
	@DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
	protected Version _formatVersion;
	@DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
	protected Version _targetViewerVersion;
	/**
	 * Thumbnail names as the descriptor gives them; of the three, only the TOC thumbnail is
	 * resolved against the root in this class.
	 */
	@DatabaseField(columnName = "portraitThumbnail")
	protected String _portraitThumbnail;
	@DatabaseField(columnName = "landscapeThumbnail")
	protected String _landscapeThumbnail;
	/**
	 * A path relative to the article's root.
	 */
	@DatabaseField(columnName = "tocThumbnail")
	protected String _tocThumbnail;
	@DatabaseField(columnName = "lastUpdated")
	protected Date _lastUpdated;
	@DatabaseField(columnName = "alwaysDisplayOverlays")
	protected boolean _alwaysDisplayOverlays = false;
	@DatabaseField(columnName = "enableZooming")
	protected boolean _enableZooming = false;
	/**
	 * The article's place in the folio, from 0.
	 */
	@DatabaseField(columnName = "index")
	protected int _index = 0;
	@DatabaseField(columnName = "isTrustedContent")
	protected boolean _isTrustedContent = false;

	// From the manifest only
	protected List<Tile> _portraitTiles = null;
	/**
	 * These layout fields have no database column, so after a restore they stay null until a
	 * descriptor is applied, and _isArticleManifestLoaded stays false until updateWith runs.
	 */
	protected List<Tile> _landscapeTiles = null;
	protected LayoutType _portraitLayoutPolicy = null;
	protected LayoutType _landscapeLayoutPolicy = null;
	protected boolean _isArticleManifestLoaded = false;

	protected String _namedAnchor = null;
	/**
	 * Not persisted, so the viewed pages start empty for each instance.
	 */
	private final BitSet _pagesViewed = new BitSet();
	/**
	 * Created in postConstruct; null before that runs.
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;

	Article()
	{
		// for ORMLite
	}

	Article(ArticleDescriptor descriptor, Folio folio)
	{
		super(NEW_INSTANCE, folio);
		initialize(descriptor);
	}

	@Override
	public void postConstruct()
	{
		// The signal is created before addToCache, so an article found in the cache already has
		// its scroll signal.
		super.postConstruct();
		_scrollPositionChangedSignal = _signalFactory.createSignal();
		addToCache(Article.class);
	}

	// ** Metadata **

	public String getTitle()
	{
		// Each getter takes the read lock so it does not see a field in the middle of updateWith,
		// which holds the write lock.
		_readLock.lock();
		try { return _title; }
		finally{ _readLock.unlock(); }
	}

	public String getDescription()
	{
		_readLock.lock();
		try { return _description; }
		finally{ _readLock.unlock(); }
	}

	public String getAuthor()
	{
		_readLock.lock();
		try { return _author; }
		finally{ _readLock.unlock(); }
	}

	public String getKicker()
	{
		_readLock.lock();
		try { return _kicker; }
		finally{ _readLock.unlock(); }
	}

	public int getIndex()
	{
		_readLock.lock();
		try { return _index; }
		finally{ _readLock.unlock(); }
	}

	public boolean isAdvertisement()
	{
		_readLock.lock();
		try { return _isAdvertisement; }
		finally{ _readLock.unlock(); }
	}

	public boolean hideFromToc()
	{
		_readLock.lock();
		try { return _hideFromToc; }
		finally{ _readLock.unlock(); }
	}

	public boolean isTrustedContent()
	{
		_readLock.lock();
		try { return _isTrustedContent; }
		finally{ _readLock.unlock(); }
	}

	/**
	 * Null until a descriptor sets it, as the field has no default.
	 */
	public SupportedOrientations getOrientations()
	{
		_readLock.lock();
		try { return _orientations; }
		finally{ _readLock.unlock(); }
	}

	public TargetDimension getTargetDimensions()
	{
		_readLock.lock();
		try { return _targetDimensions; }
		finally{ _readLock.unlock(); }
	}

	/**
	 * The thumbnail file under the article's root; null if the article has none or no root.
	 */
	public Uri getTocThumbnail()
	{
		// The field is copied under the lock and the root is resolved afterwards, outside it.
		String tocThumbnail = null;

		_readLock.lock();
		try { tocThumbnail = _tocThumbnail; }
		finally{ _readLock.unlock(); }

		File root = tocThumbnail != null ? getRoot() : null;
		return root != null ? Uri.fromFile(new File(root, tocThumbnail)) : null;
	}

	// ** Layout **

	public int getPortraitPages()
	{
		_readLock.lock();
		try { return _portraitPages; }
		finally{ _readLock.unlock(); }
	}

	public int getLandscapePages()
	{
		_readLock.lock();
		try { return _landscapePages; }
		finally{ _readLock.unlock(); }
	}

	/**
	 * The list itself is returned, not a copy, and the caller reads it outside the lock.
	 */
	public List<Tile> getPortraitTiles()
	{
		_readLock.lock();
		try { return _portraitTiles; }
		finally{ _readLock.unlock(); }
	}

	public List<Tile> getLandscapeTiles()
	{
		_readLock.lock();
		try { return _landscapeTiles; }
		finally{ _readLock.unlock(); }
	}

	public LayoutType getPortraitLayoutPolicy()
	{
		_readLock.lock();
		try { return _portraitLayoutPolicy; }
		finally{ _readLock.unlock(); }
	}

	public LayoutType getLandscapeLayoutPolicy()
	{
		_readLock.lock();
		try { return _landscapeLayoutPolicy; }
		finally{ _readLock.unlock(); }
	}

	public boolean isPortraitSmoothscrolling()
	{
		_readLock.lock();
		try { return _isPortraitSmoothscrolling; }
		finally{ _readLock.unlock(); }
	}

	public boolean isLandscapeSmoothscrolling()
	{
		_readLock.lock();
		try { return _isLandscapeSmoothscrolling; }
		finally{ _readLock.unlock(); }
	}

	public boolean isZoomingEnabled()
	{
		_readLock.lock();
		try { return _enableZooming; }
		finally{ _readLock.unlock(); }
	}

	/**
	 * The flag is not stored, so it is false for each new or restored instance until updateWith
	 * runs on it.
	 */
	public boolean isArticleManifestLoaded()
	{
		_readLock.lock();
		try { return _isArticleManifestLoaded; }
		finally{ _readLock.unlock(); }
	}

	/**
	 * Applies the article's parsed manifest: every metadata and layout value it sets. The article
	 * then counts as loaded; the changes are signalled as one list.
	 */
	public void updateWith(ModificationKey key, ArticleDescriptor descriptor)
	{
		// The key is checked before any lock is taken, so a rejected call changes nothing.
		if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		// changeValue returns the value to store and may add to this list; an empty list means
		// nothing changed, and no signal is sent. The dispatch happens after the lock is released,
		// so handlers on other threads can read the article.
		List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
		_writeLock.lock();
		try
		{
			applyContent(changes, descriptor);
			// This is the only place the flag is assigned; this class never clears it.
			_isArticleManifestLoaded = changeValue(changes, "isArticleManifestLoaded", _isArticleManifestLoaded, true);
		}
		finally
		{
			_writeLock.unlock();
		}

		if(changes.size() > 0)
		{
			_changedSignal.dispatch(changes);
		}
	}

	// ** Reading state **

	public ScrollPosition getScrollPosition()
	{
		_readLock.lock();
		try { return _scrollPosition; }
		finally{ _readLock.unlock(); }
	}

	/**
	 * The change is signalled with the sender when the position differs, or always when
	 * forceDispatch is set.
	 */
	public void setScrollPosition(ScrollPosition scrollPosition, Object sender, boolean forceDispatch)
	{
		ScrollPosition oldPosition;

		_writeLock.lock();
		try
		{
			// _persisted is cleared only when the position actually changes, so an unchanged
			// position leaves the persisted state as it was.
			oldPosition = _scrollPosition;
			// ScrollPosition.equals decides whether the position changed; the argument must not be
			// null, since equals is called on it.
			if(!scrollPosition.equals(oldPosition))
			{
				_scrollPosition = scrollPosition;
				_persisted.set(false);
			}
		}
		finally
		{
			_writeLock.unlock();
		}

		// Example: setting the current position with forceDispatch true sends a message whose old
		// and new values are equal, which lets listeners re-apply the position.
		if(forceDispatch || !scrollPosition.equals(oldPosition))
		{
			_scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(oldPosition, scrollPosition, sender));
		}
	}

	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal()
	{ return _scrollPositionChangedSignal; }

	/**
	 * The pages viewed so far in this session, by page index; callers mark pages in it directly and
	 * then call pagesViewedWasModified.
	 */
	public BitSet getPagesViewed()
	{ return _pagesViewed; }

	/**
	 * The old value is null because the set is changed in place and no earlier copy exists; the
	 * message carries the same BitSet object.
	 */
	public void pagesViewedWasModified()
	{
		_changedSignal.dispatch(PropertyChange.<Article>createList(this, "pagesViewed", null, _pagesViewed));
	}

	/**
	 * Sets the anchor (of its HTML page) to open the article at; a view showing the page already
	 * learns of it from the "namedAnchor" change.
	 */
	public void setNamedAnchor(String namedAnchor)
	{
		// No comparison is made: every call signals, even with the same anchor or with null.
		_writeLock.lock();
		try { _namedAnchor = namedAnchor; }
		finally{ _writeLock.unlock(); }

		_changedSignal.dispatch(PropertyChange.<Article>createList(this, "namedAnchor", null, namedAnchor));
	}

	/**
	 * The anchor to open the article at, returned once.
	 */
	public String getAndResetNamedAnchor()
	{
		// The write lock makes the read and the clear one step, so two callers cannot both receive
		// the same anchor.
		_writeLock.lock();
		try
		{
			String namedAnchor = _namedAnchor;
			_namedAnchor = null;
			return namedAnchor;
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	// ** Descriptors **

	@Override
	protected void applyDescriptor(List<PropertyChange<Article>> changes, ArticleDescriptor descriptor)
	{
		// The catalog path: the parent's fields first, then the index, which updateWith never
		// sets, then the content fields shared with updateWith.
		super.applyDescriptor(changes, descriptor);
		_index = changeValue(changes, "index", _index, descriptor.index);
		applyContent(changes, descriptor);
	}

	/**
	 * updateWith calls this while holding the write lock; each line stores what changeValue
	 * returns for that field.
	 */
	private void applyContent(List<PropertyChange<Article>> changes, ArticleDescriptor descriptor)
	{
		_orientations = changeValue(changes, "orientations", _orientations, descriptor.orientations);
		_title = changeValue(changes, "title", _title, descriptor.title);
		_description = changeValue(changes, "description", _description, descriptor.description);
		_author = changeValue(changes, "author", _author, descriptor.author);
		_kicker = changeValue(changes, "kicker", _kicker, descriptor.kicker);
		_hasPhoto = changeValue(changes, "hasPhoto", _hasPhoto, descriptor.hasPhoto);
		_hasVideo = changeValue(changes, "hasVideo", _hasVideo, descriptor.hasVideo);
		_hasAudio = changeValue(changes, "hasAudio", _hasAudio, descriptor.hasAudio);
		_hasSlideshow = changeValue(changes, "hasSlideshow", _hasSlideshow, descriptor.hasSlideshow);
		_isAdvertisement = changeValue(changes, "isAdvertisement", _isAdvertisement, descriptor.isAdvertisement);
		_hideFromToc = changeValue(changes, "hideFromToc", _hideFromToc, descriptor.hideFromToc);
		_portraitPages = changeValue(changes, "portraitPages", _portraitPages, descriptor.portraitPages);
		_landscapePages = changeValue(changes, "landscapePages", _landscapePages, descriptor.landscapePages);
		_portraitTiles = changeValue(changes, "portraitTiles", _portraitTiles, descriptor.portraitTiles);
		_landscapeTiles = changeValue(changes, "landscapeTiles", _landscapeTiles, descriptor.landscapeTiles);
		_portraitLayoutPolicy = changeValue(changes, "portraitLayoutPolicy", _portraitLayoutPolicy, descriptor.portraitLayoutPolicy);
		_landscapeLayoutPolicy = changeValue(changes, "landscapeLayoutPolicy", _landscapeLayoutPolicy, descriptor.landscapeLayoutPolicy);
		_isPortraitSmoothscrolling = changeValue(changes, "isPortraitSmoothscrolling", _isPortraitSmoothscrolling, descriptor.isPortraitSmoothscrolling);
		_isLandscapeSmoothscrolling = changeValue(changes, "isLandscapeSmoothscrolling", _isLandscapeSmoothscrolling, descriptor.isLandscapeSmoothscrolling);
		_targetDimensions = changeValue(changes, "targetDimensions", _targetDimensions, descriptor.targetDimensions);
		_formatVersion = changeValue(changes, "formatVersion", _formatVersion, descriptor.formatVersion);
		_targetViewerVersion = changeValue(changes, "targetViewerVersion", _targetViewerVersion, descriptor.targetViewerVersion);
		_portraitThumbnail = changeValue(changes, "portraitThumbnail", _portraitThumbnail, descriptor.portraitThumbnail);
		_landscapeThumbnail = changeValue(changes, "landscapeThumbnail", _landscapeThumbnail, descriptor.landscapeThumbnail);
		_tocThumbnail = changeValue(changes, "tocThumbnail", _tocThumbnail, descriptor.tocThumbnail);
		_lastUpdated = changeValue(changes, "lastUpdated", _lastUpdated, descriptor.lastUpdated);
		_alwaysDisplayOverlays = changeValue(changes, "alwaysDisplayOverlays", _alwaysDisplayOverlays, descriptor.alwaysDisplayOverlays);
		_enableZooming = changeValue(changes, "enableZooming", _enableZooming, descriptor.enableZooming);
		_isTrustedContent = changeValue(changes, "isTrustedContent", _isTrustedContent, descriptor.isTrustedContent);
	}

	/**
	 * The reverse of applyDescriptor: the index and every content field are copied into the
	 * descriptor, but _isArticleManifestLoaded is not. No lock is taken in this method.
	 */
	@Override
	protected void fillDescriptor(ArticleDescriptor descriptor)
	{
		super.fillDescriptor(descriptor);
		descriptor.index = _index;
		descriptor.orientations = _orientations;
		descriptor.title = _title;
		descriptor.description = _description;
		descriptor.author = _author;
		descriptor.kicker = _kicker;
		descriptor.hasPhoto = _hasPhoto;
		descriptor.hasVideo = _hasVideo;
		descriptor.hasAudio = _hasAudio;
		descriptor.hasSlideshow = _hasSlideshow;
		descriptor.isAdvertisement = _isAdvertisement;
		descriptor.hideFromToc = _hideFromToc;
		descriptor.portraitPages = _portraitPages;
		descriptor.landscapePages = _landscapePages;
		descriptor.portraitTiles = _portraitTiles;
		descriptor.landscapeTiles = _landscapeTiles;
		descriptor.portraitLayoutPolicy = _portraitLayoutPolicy;
		descriptor.landscapeLayoutPolicy = _landscapeLayoutPolicy;
		descriptor.isPortraitSmoothscrolling = _isPortraitSmoothscrolling;
		descriptor.isLandscapeSmoothscrolling = _isLandscapeSmoothscrolling;
		descriptor.targetDimensions = _targetDimensions;
		descriptor.formatVersion = _formatVersion;
		descriptor.targetViewerVersion = _targetViewerVersion;
		descriptor.portraitThumbnail = _portraitThumbnail;
		descriptor.landscapeThumbnail = _landscapeThumbnail;
		descriptor.tocThumbnail = _tocThumbnail;
		descriptor.lastUpdated = _lastUpdated;
		descriptor.alwaysDisplayOverlays = _alwaysDisplayOverlays;
		descriptor.enableZooming = _enableZooming;
		descriptor.isTrustedContent = _isTrustedContent;
	}

	/**
	 * Returns a newly created DAO on each call, through getDao.
	 */
	@Override
	protected Dao<Article, String> getInternalDao() throws SQLException
	{
		return getDao();
	}
}
