package air.com.joongang.jsunday.A2013.model;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.FolioDownloadProgress;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.model.vo.ArticleDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.SectionDescriptor;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.signal.ChangeSignalMessage;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingArrayList;
import air.com.joongang.jsunday.A2013.utils.ModificationKey;
import air.com.joongang.jsunday.A2013.utils.Version;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * One issue of the publication: its catalog data, its sections and articles, and its reading
 * state. The row is keyed by the local storage id; getId() is the server's folio id. Sections and
 * articles are read from the database on first use and written and deleted with the folio.
 */
@DatabaseTable
public class Folio extends ContentImpl<Folio>
{
	/**
	 * Orders articles by index, descending for a right-bound folio, whose first article is shown
	 * last in reading order from the left.
	 */
	public static class ArticleComparatorByIndex implements Comparator<Article>
	{
		private final boolean _isRightBinding;

		public ArticleComparatorByIndex(boolean isRightBinding)
		{
			_isRightBinding = isRightBinding;
		}

		@Override
		public int compare(Article article1, Article article2)
		{
			int index1 = article1.getIndex();
			int index2 = article2.getIndex();
			// Compared rather than subtracted, so extreme indices cannot overflow. For indices 2
			// and 5 this gives -1, and 1 for a right-bound folio.
			int result = index1 < index2 ? -1 : (index1 == index2 ? 0 : 1);
			return _isRightBinding ? -result : result;
		}
	}

	@Inject
	static PersistenceManager _staticPersistenceManager;

	public static Dao<Folio, String> getDao() throws SQLException
	{
		return _staticPersistenceManager.createDao(Folio.class);
	}

	@Inject
	FolioFactory _folioFactory;
	@Inject
	LibraryModel _libraryModel;

	@DatabaseField(columnName = "id")
	protected String _id;
	@DatabaseField(columnName = "productId")
	protected String _productId;
	@DatabaseField(columnName = "magazineTitle")
	protected String _magazineTitle;
	@DatabaseField(columnName = "folioNumber")
	protected String _folioNumber;
	@DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
	protected String _description;
	@DatabaseField(columnName = "storeDescription", dataType = DataType.LONG_STRING)
	protected String _storeDescription;
	@DatabaseField(columnName = "date")
	protected Date _date;
	@DatabaseField(columnName = "filter")
	protected String _filter;
	/**
	 * Set only for a stage embedded in another folio.
	 */
	@DatabaseField(columnName = "subpath")
	protected String _subpath;
	@DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
	protected Version _formatVersion;
	@DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
	protected Version _targetViewerVersion;
	@DatabaseField(columnName = "orientation")
	protected SupportedOrientations _orientation;
	@DatabaseField(columnName = "isRightBinding")
	protected boolean _isRightBinding = false;
	@DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
	protected TargetDimension _targetDimensions;
	@DatabaseField(columnName = "downloadSize")
	protected long _downloadSize = 0;
	@DatabaseField(columnName = "isFree")
	protected boolean _isFree = false;
	@DatabaseField(columnName = "issueId")
	protected String _issueId;
	@DatabaseField(columnName = "price")
	protected String _price;
	@DatabaseField(columnName = "priceAmountMicros")
	protected String _priceAmountMicros;
	@DatabaseField(columnName = "priceCurrencyCode")
	protected String _priceCurrencyCode;
	/**
	 * Empty or null when not entitled; "UNSYNCED" for a purchase whose receipt is not yet
	 * registered.
	 */
	@DatabaseField(columnName = "entitlementType")
	protected String _entitlementType;
	@DatabaseField(columnName = "downloadEntitlementType")
	protected String _downloadEntitlementType;
	@DatabaseField(columnName = "subscriberId")
	protected String _subscriberId;
	@DatabaseField(columnName = "subscriberType")
	protected String _subscriberType;
	@DatabaseField(columnName = "portraitPreviewVersion")
	protected int _portraitPreviewVersion = 0;
	@DatabaseField(columnName = "landscapePreviewVersion")
	protected int _landscapePreviewVersion = 0;
	/**
	 * Viewable once enough is downloaded to open the folio, before the download completes.
	 */
	@DatabaseField(columnName = "isInstantViewable")
	protected boolean _isViewable = false;
	@DatabaseField(columnName = "folioScrollPosition", dataType = DataType.SERIALIZABLE)
	protected ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;

	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;
	/**
	 * Not a database field; it is null again after the folio is read back.
	 */
	private Dimension _scaleHtmlArticlesToFillDimension = null;

	/**
	 * True once the sections and articles are in memory: at once for a new folio, on first use for
	 * a loaded one.
	 */
	private final AtomicBoolean _haveLoadedParts = new AtomicBoolean(false);
	/**
	 * Copy-on-write, so loops over the sections do not fail while updateParts adds one.
	 */
	private final List<Section> _sections = new CopyOnWriteArrayList<Section>();
	private final SignalingArrayList<Article> _articles = new SignalingArrayList<Article>();

	Folio()
	{
		// for ORMLite
	}

	Folio(NewInstanceKey key)
	{
		super(key);
		// A new folio has nothing stored yet, so there is nothing to read on first use.
		_haveLoadedParts.set(true);
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		_scrollPositionChangedSignal = _signalFactory.createSignal();
		addToCache(Folio.class);
	}

	// ** Catalog data **

	public String getId()
	{
		_readLock.lock();
		try { return _id; }
		finally{ _readLock.unlock(); }
	}

	public String getProductId()
	{
		_readLock.lock();
		try { return _productId; }
		finally{ _readLock.unlock(); }
	}

	public String getMagazineTitle()
	{
		_readLock.lock();
		try { return _magazineTitle; }
		finally{ _readLock.unlock(); }
	}

	public String getFolioNumber()
	{
		_readLock.lock();
		try { return _folioNumber; }
		finally{ _readLock.unlock(); }
	}

	public String getDescription()
	{
		_readLock.lock();
		try { return _description; }
		finally{ _readLock.unlock(); }
	}

	public String getStoreDescription()
	{
		_readLock.lock();
		try { return _storeDescription; }
		finally{ _readLock.unlock(); }
	}

	public Date getDate()
	{
		_readLock.lock();
		try { return _date; }
		finally{ _readLock.unlock(); }
	}

	public String getFilter()
	{
		_readLock.lock();
		try { return _filter; }
		finally{ _readLock.unlock(); }
	}

	/**
	 * Empty and null subpaths both mean the folio is not a stage.
	 */
	public Boolean isStage()
	{
		_readLock.lock();
		try { return !Strings.isNullOrEmpty(_subpath); }
		finally{ _readLock.unlock(); }
	}

	/**
	 * True unless the folio needs a newer format parser or a newer viewer; a missing version
	 * counts as compatible.
	 */
	public boolean isCompatible()
	{
		_readLock.lock();
		try
		{
			// A format older than the minimum parseable version, or a target viewer newer than
			// this app's viewer, makes the folio incompatible.
			return (_formatVersion == null || _formatVersion.compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) >= 0)
					&& (_targetViewerVersion == null || _targetViewerVersion.compareTo(MainApplication.VIEWER_VERSION) <= 0);
		}
		finally{ _readLock.unlock(); }
	}

	public SupportedOrientations getSupportedOrientations()
	{
		_readLock.lock();
		try { return _orientation; }
		finally{ _readLock.unlock(); }
	}

	public boolean isRightBinding()
	{
		_readLock.lock();
		try { return _isRightBinding; }
		finally{ _readLock.unlock(); }
	}

	public TargetDimension getTargetDimensions()
	{
		_readLock.lock();
		try { return _targetDimensions; }
		finally{ _readLock.unlock(); }
	}

	/**
	 * The version of the folio's preview image in that orientation, as the server last listed it.
	 */
	public int getPreviewVersion(Orientation orientation)
	{
		_readLock.lock();
		// Any orientation other than PORTRAIT gives the landscape version.
		try { return orientation == Orientation.PORTRAIT ? _portraitPreviewVersion : _landscapePreviewVersion; }
		finally{ _readLock.unlock(); }
	}

	@Override
	public long getDownloadSize()
	{
		_readLock.lock();
		try { return _downloadSize; }
		finally{ _readLock.unlock(); }
	}

	public boolean isFree()
	{
		_readLock.lock();
		try { return _isFree; }
		finally{ _readLock.unlock(); }
	}

	public String getIssueId()
	{
		_readLock.lock();
		try { return _issueId; }
		finally{ _readLock.unlock(); }
	}

	public String getPrice()
	{
		_readLock.lock();
		try { return _price; }
		finally{ _readLock.unlock(); }
	}

	public String getPriceAmountMicros()
	{
		_readLock.lock();
		try { return _priceAmountMicros; }
		finally{ _readLock.unlock(); }
	}

	public String getPriceCurrencyCode()
	{
		_readLock.lock();
		try { return _priceCurrencyCode; }
		finally{ _readLock.unlock(); }
	}

	public String getEntitlementType()
	{
		_readLock.lock();
		try { return _entitlementType; }
		finally{ _readLock.unlock(); }
	}

	public String getSubscriberId()
	{
		_readLock.lock();
		try { return _subscriberId; }
		finally{ _readLock.unlock(); }
	}

	public String getSubscriberType()
	{
		_readLock.lock();
		try { return _subscriberType; }
		finally{ _readLock.unlock(); }
	}

	/**
	 * Applies every field the descriptor sets; null fields leave the folio's value as it is. A
	 * descriptor that lists articles also brings the sections and parts up to date. Returns true if
	 * anything changed; the folio's own changes are dispatched as one list.
	 */
	public boolean updateWith(ModificationKey key, FolioDescriptor descriptor)
	{
		if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		// Derived values such as canPurchase are captured before any field changes. Their
		// differences are added after updateParts, in the same dispatched list.
		Queue<Object> oldValues = this.getCalculatedPropertyValues();

		_writeLock.lock();
		try
		{
			_id = changeValue(changes, "id", _id, descriptor.id);
			_productId = changeValue(changes, "productId", _productId, descriptor.productId);
			_magazineTitle = changeValue(changes, "magazineTitle", _magazineTitle, descriptor.magazineTitle);
			_folioNumber = changeValue(changes, "folioNumber", _folioNumber, descriptor.folioNumber);
			_description = changeValue(changes, "description", _description, descriptor.description);
			_storeDescription = changeValue(changes, "storeDescription", _storeDescription, descriptor.storeDescription);
			_date = changeValue(changes, "date", _date, descriptor.date);
			_filter = changeValue(changes, "filter", _filter, descriptor.filter);
			_subpath = changeValue(changes, "subpath", _subpath, descriptor.subpath);
			_formatVersion = changeValue(changes, "formatVersion", _formatVersion, descriptor.formatVersion);
			_targetViewerVersion = changeValue(changes, "targetViewerVersion", _targetViewerVersion, descriptor.targetViewerVersion);
			_orientation = changeValue(changes, "orientation", _orientation, descriptor.orientation);
			_isRightBinding = changeValue(changes, "isRightBinding", _isRightBinding, descriptor.isRightBinding);
			_targetDimensions = changeValue(changes, "targetDimensions", _targetDimensions, descriptor.targetDimensions);
			_downloadSize = changeValue(changes, "downloadSize", _downloadSize, descriptor.downloadSize);
			_isFree = changeValue(changes, "isFree", _isFree, descriptor.isFree);
			_issueId = changeValue(changes, "issueId", _issueId, descriptor.issueId);
			_price = changeValue(changes, "price", _price, descriptor.price);
			_priceAmountMicros = changeValue(changes, "priceAmountMicros", _priceAmountMicros, descriptor.priceAmountMicros);
			_priceCurrencyCode = changeValue(changes, "priceCurrencyCode", _priceCurrencyCode, descriptor.priceCurrencyCode);
			_entitlementType = changeValue(changes, "entitlementType", _entitlementType, descriptor.entitlementType);
			_subscriberId = changeValue(changes, "subscriberId", _subscriberId, descriptor.subscriberId);
			_subscriberType = changeValue(changes, "subscriberType", _subscriberType, descriptor.subscriberType);
			_portraitPreviewVersion = changeValue(changes, "portraitPreviewVersion", _portraitPreviewVersion, descriptor.portraitPreviewVersion);
			_landscapePreviewVersion = changeValue(changes, "landscapePreviewVersion", _landscapePreviewVersion, descriptor.landscapePreviewVersion);
			_currentServerVersion = changeValue(changes, "currentServerVersion", _currentServerVersion, descriptor.serverVersion);
		}
		finally
		{
			_writeLock.unlock();
		}

		// A descriptor without articles, such as a catalog entry without a table of contents,
		// leaves sections and parts as they are. Running updateParts on it would mark every part
		// for deletion.
		boolean partsChanged = descriptor.articleDescriptors.isEmpty() ? false : updateParts(descriptor);

		changes.addAll(this.getCalculatedChanges(oldValues));
		if(changes.size() > 0)
		{
			_changedSignal.dispatch(changes);
		}
		// Changes to parts make the method return true but add nothing to the folio's own change
		// list.
		return changes.size() > 0 || partsChanged;
	}

	/**
	 * The library model's key also passes: the library's operations (updates, folio info) change
	 * the folios they list.
	 */
	@Override
	public boolean validateKey(ModificationKey key)
	{
		// Either key allows the change.
		return super.validateKey(key) || _libraryModel.validateKey(key);
	}

	// ** Entitlement and state **

	public boolean canPurchase()
	{
		// Read before the folio's lock is taken.
		boolean isNew = this.isNewStateChangingOperationAllowed();

		_readLock.lock();
		// Purchasable only if it is not free, has no entitlement, has a product id, and no
		// state-changing operation blocks it.
		try { return isNew && !_isFree && Strings.isNullOrEmpty(_entitlementType) && !Strings.isNullOrEmpty(_productId); }
		finally{ _readLock.unlock(); }
	}

	/**
	 * A folio that is not free can only be downloaded once it is entitled.
	 */
	@Override
	public boolean canDownload()
	{
		boolean canDownload = super.canDownload();

		_readLock.lock();
		// A non-empty entitlement type, including "UNSYNCED", allows the download.
		try { return canDownload && (_isFree || !Strings.isNullOrEmpty(_entitlementType)); }
		finally{ _readLock.unlock(); }
	}

	/**
	 * True while the folio's state-changing operation is a folio download or update, whose
	 * progress is a FolioDownloadProgress.
	 */
	public boolean isDownloading()
	{
		Operation<?> operation = getCurrentStateChangingOperation();
		// Any other kind of operation, or none, gives false.
		return operation != null && operation.getProgress() instanceof FolioDownloadProgress;
	}

	public String getDownloadEntitlementType()
	{
		_readLock.lock();
		try { return _downloadEntitlementType; }
		finally{ _readLock.unlock(); }
	}

	public void setDownloadEntitlementType(ModificationKey key, String downloadEntitlementType)
	{
		if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		_writeLock.lock();
		try { _downloadEntitlementType = changeValue(changes, "downloadEntitlementType", _downloadEntitlementType, downloadEntitlementType); }
		finally{ _writeLock.unlock(); }

		if(changes.size() > 0)
		{
			_changedSignal.dispatch(changes);
		}
	}

	public boolean isViewable()
	{
		_readLock.lock();
		try { return _isViewable; }
		finally{ _readLock.unlock(); }
	}

	public void setViewable(ModificationKey key, boolean isViewable)
	{
		if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		_writeLock.lock();
		try { _isViewable = changeValue(changes, "isViewable", _isViewable, isViewable); }
		finally{ _writeLock.unlock(); }

		if(changes.size() > 0)
		{
			_changedSignal.dispatch(changes);
		}
	}

	/**
	 * Takes the folio back to not downloaded, as after an archive: the files of the folio, its
	 * sections and parts are deleted and none of them counts as installed. The library entry, the
	 * catalog data and the sections and parts themselves are kept.
	 */
	public void reset(ModificationKey key)
	{
		if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		// Sections reset their own files first. The folio root is deleted afterwards.
		for(Section section : _getSections())
		{
			section.reset();
		}

		File root = getRoot();
		if(root != null && root.exists())
		{
			_fileUtils.recursiveDelete(root, null);
		}

		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		Queue<Object> oldValues = this.getCalculatedPropertyValues();

		_writeLock.lock();
		try
		{
			_isInstalled = changeValue(changes, "isInstalled", _isInstalled, false);
			// -1 means no version is installed.
			_installedVersion = changeValue(changes, "installedVersion", _installedVersion, -1);
			_isViewable = changeValue(changes, "isViewable", _isViewable, false);
			// Cleared without a scroll-position signal; the change only reaches the database on
			// the next persist.
			_scrollPosition = ScrollPosition.BEGINNING;
			// The root and volume are cleared, so getRoot gives null until a new download sets
			// them.
			_root = null;
			_volumeId = null;
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}

		changes.addAll(this.getCalculatedChanges(oldValues));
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
			oldPosition = _scrollPosition;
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

		if(forceDispatch || !scrollPosition.equals(oldPosition))
		{
			_scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(oldPosition, scrollPosition, sender));
		}
	}

	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal()
	{ return _scrollPositionChangedSignal; }

	/**
	 * The viewport size HTML articles are scaled to fill, when the viewer scales them so.
	 */
	public void setScaleHtmlArticlesToFillDimension(Dimension dimension)
	{
		_writeLock.lock();
		// Neither signalled nor persisted.
		try { _scaleHtmlArticlesToFillDimension = dimension; }
		finally{ _writeLock.unlock(); }
	}

	// ** Sections and articles **

	/**
	 * The folio's articles in reading order (see ArticleComparatorByIndex).
	 */
	public SignalingArrayList<Article> getArticles()
	{
		loadParts();
		return _articles;
	}

	/**
	 * The folio's sections, e.g. for a download to go through.
	 */
	public List<Section> getSections()
	{ return _getSections(); }

	List<Section> _getSections()
	{
		loadParts();
		return _sections;
	}

	/**
	 * Called when a part is associated with this folio.
	 */
	void addArticle(Article article)
	{
		loadParts();
		// Locked so the contains check and the add cannot interleave, which keeps an article from
		// being listed twice.
		synchronized(_articles)
		{
			if(!_articles.contains(article))
			{
				_articles.add(article);
			}
		}
	}

	/**
	 * Called when a part is orphaned.
	 */
	void removeArticle(Article article)
	{
		loadParts();
		synchronized(_articles)
		{
			_articles.remove(article);
		}
	}

	/**
	 * Reads the sections, then the articles, so each article finds its section in the object cache.
	 * The flag is set first, so a failed read is not retried.
	 */
	private void loadParts()
	{
		synchronized(_haveLoadedParts)
		{
			// getAndSet inside the lock lets exactly one caller read the database. Others wait
			// here until the lists are filled.
			if(!_haveLoadedParts.getAndSet(true))
			{
				try
				{
					_sections.addAll(Section.getDao().queryForEq("folioId", this));

					List<Article> articles = Article.getDao().queryForEq("folioId", this);
					// Sorted before being added, so getArticles never shows a partial or unsorted
					// list from this read.
					Collections.sort(articles, new ArticleComparatorByIndex(isRightBinding()));
					_articles.addAll(articles);
				}
				catch(SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the sections and articles of folio [%s]", this);
				}
			}
		}
	}

	/**
	 * Sections are matched by name and parts by id within their section. New ones are created,
	 * known ones take the descriptor's values, and those the descriptor no longer lists are marked
	 * for deletion (server version -1). A section the descriptor does not describe itself takes
	 * the folio's server version.
	 */
	private boolean updateParts(FolioDescriptor descriptor)
	{
		boolean changed = false;
		Set<Object> listed = new HashSet<Object>();

		for(SectionDescriptor sectionDescriptor : descriptor.sectionDescriptors)
		{
			Section section = findSection(sectionDescriptor.name);
			if(section == null)
			{
				section = createSection(sectionDescriptor.name);
				changed = true;
			}
			// A section without its own server version takes the folio's. updateWith has already
			// set that version from the same descriptor.
			int serverVersion = sectionDescriptor.serverVersion != null ? sectionDescriptor.serverVersion : getCurrentServerVersion();
			changed = section.setCurrentServerVersion(serverVersion) || changed;
			listed.add(section);
		}

		for(ArticleDescriptor articleDescriptor : descriptor.articleDescriptors)
		{
			Section section = findSection(articleDescriptor.section);
			if(section == null)
			{
				section = createSection(articleDescriptor.section);
				// A section created only because an article names it takes the folio's server
				// version.
				section.setCurrentServerVersion(getCurrentServerVersion());
				changed = true;
			}
			listed.add(section);

			// Parts are looked up by id only within their section. The same id under another
			// section creates a new part there.
			FolioPart<?> part = section._getPartsMap().get(articleDescriptor.id);
			if(part == null)
			{
				part = _folioFactory.createPart(articleDescriptor, this);
				// The section is associated before the folio.
				part.associateSection(section, true);
				part.associateFolio(this);
				changed = true;
			}
			else
			{
				changed = part.updateFromDescriptor(articleDescriptor) || changed;
			}
			listed.add(part);
		}

		for(Section section : _sections)
		{
			for(FolioPart<?> part : section._getPartsMap().values())
			{
				// Parts already marked (server version -1) are skipped, so a repeated update does
				// not count them as changed again.
				if(!listed.contains(part) && part.getCurrentServerVersion() != -1)
				{
					part.markForDeletion(part.modificationKey);
					changed = true;
				}
			}
			// A section is marked after its parts, including one that only keeps parts the
			// descriptor no longer lists.
			if(!listed.contains(section) && section.getCurrentServerVersion() != -1)
			{
				section.markForDeletion(section.modificationKey);
				changed = true;
			}
		}

		if(changed)
		{
			synchronized(_articles)
			{
				// Resorted after any change, since new parts or changed indices can change reading
				// order.
				Collections.sort(_articles, new ArticleComparatorByIndex(isRightBinding()));
			}
		}
		return changed;
	}

	private Section findSection(String name)
	{
		for(Section section : _getSections())
		{
			if(Objects.equal(section.getName(), name)) return section;
		}
		return null;
	}

	private Section createSection(String name)
	{
		Section section = _folioFactory.createSection(name, this);
		_sections.add(section);
		return section;
	}

	// ** Persistence **

	/**
	 * Also writes the sections (and through them the parts) that are in memory; those never read
	 * have nothing new to write.
	 */
	@Override
	public void persist() throws SQLException
	{
		super.persist();

		// Sections are only written once the parts are in memory.
		if(_haveLoadedParts.get())
		{
			for(Section section : _sections)
			{
				section.persist();
			}
		}
	}

	/**
	 * Also deletes the sections and their parts.
	 */
	@Override
	public void unpersist() throws SQLException
	{
		// The parts are loaded before the folio row is deleted, so a folio whose parts were never
		// read still deletes them.
		List<Section> sections = _getSections();

		super.unpersist();

		for(Section section : sections)
		{
			section.unpersist();
		}
	}

	@Override
	protected Dao<Folio, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	// ** Helper methods **

	/**
	 * Adds canPurchase to the derived properties of ContentImpl.
	 */
	@Override
	protected Queue<Object> getCalculatedPropertyValues()
	{
		Queue<Object> oldValues = super.getCalculatedPropertyValues();
		oldValues.add(this.canPurchase());
		return oldValues;
	}

	@Override
	protected List<PropertyChange<Folio>> getCalculatedChanges(Queue<Object> oldValues)
	{
		List<PropertyChange<Folio>> changes = super.getCalculatedChanges(oldValues);

		// Values come off the queue in the order getCalculatedPropertyValues added them: the
		// superclass's values first, canPurchase last. Both overrides must keep that order.
		Object oldValue = oldValues.remove();
		if(((Boolean) oldValue) != this.canPurchase())
		{ changes.add(new PropertyChange<Folio>(this, "canPurchase", oldValue, this.canPurchase())); }

		return changes;
	}
}
