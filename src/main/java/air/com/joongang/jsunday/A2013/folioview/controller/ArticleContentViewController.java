package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioController;
import air.com.joongang.jsunday.A2013.content.ContentFactory;
import air.com.joongang.jsunday.A2013.content.HtmlAssetView;
import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.content.MemoryManager;
import air.com.joongang.jsunday.A2013.content.OnImmediateScreenChangeListener;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle.LifecycleState;
import air.com.joongang.jsunday.A2013.content.overlays.IOverlayDataStore;
import air.com.joongang.jsunday.A2013.content.overlays.IOverlayView;
import air.com.joongang.jsunday.A2013.content.overlays.OverlayFactory;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.Tile;
import air.com.joongang.jsunday.A2013.folioview.view.ScrollView2D;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.model.ScrollPosition;
import air.com.joongang.jsunday.A2013.signal.ChangeSignalMessage;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;
import air.com.joongang.jsunday.A2013.utils.factories.ViewFactory;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Shows the content of one article: the pages (tiles) of its current orientation, with their
 * overlays on top, in a scroll view of their own, one under another for vertical articles and side
 * by side for horizontal ones, snapping page by page unless the article scrolls smoothly. It keeps
 * the article's scroll position and the view in step, gives the content the lifecycle states of
 * the window locations the folio's lifecycle pass hands the article, and keeps the overlays' data
 * while their views come and go.
 */
public class ArticleContentViewController implements ScrollView2D.ScrollListener, IOverlayDataStore
{
	/**
	 * Articles that allow zooming zoom up to this many times the folio's scale.
	 */
	private static final float MAX_ZOOM = 4;
	/**
	 * Cached once; a location's ordinal indexes _pageAtLocation.
	 */
	private static final WindowLocation[] LOCATIONS = WindowLocation.values();

	@Inject
	ContentFactory _contentFactory;
	@Inject
	OverlayFactory _overlayFactory;
	@Inject
	FolioViewUtils _folioViewUtils;
	@Inject
	MemoryManager _memoryManager;
	@Inject
	ViewFactory _viewFactory;
	@Inject
	AnalyticsFolioController _analyticsFolioController;
	@Inject
	ThreadUtils _threadUtils;

	private final Article _article;
	private final Context _context;
	private final float _scale;
	private final Dimension _scaleHtmlArticlesToFillDimension;
	private final ScrollView2D _scrollView;

	private int _distanceFromFocusArticle;
	private boolean _visibleToUser;
	private boolean _enabled = false;

	/**
	 * The tiles shown; the content of the tiles (null for a tile without) and then of their
	 * overlays, each with the first and last page it reaches into.
	 */
	private List<Tile> _tiles = null;
	/**
	 * Index i means the same piece in _contents, _firstPage, _lastPage and the state arrays. Tiles
	 * come first, their count being _tiles.size(), and overlays follow.
	 */
	private final List<IContent> _contents = new ArrayList<IContent>();
	private final Map<Overlay, Object> _overlayData = new HashMap<Overlay, Object>();
	private int[] _firstPage = new int[0];
	private int[] _lastPage = new int[0];
	private boolean _isHorizontal = false;
	private boolean _isSmoothScrolling = false;
	private boolean _isHtml = false;
	private int _pageCount = 1;
	private Dimension _pageSize;

	/**
	 * The page at each window location of the current lifecycle pass, -1 for none; the pages'
	 * lifecycle states wanted in the pass and applied so far.
	 */
	private final int[] _pageAtLocation = new int[LOCATIONS.length];
	private LifecycleState[] _targetStates = new LifecycleState[0];
	private WindowLocation[] _targetLocations = new WindowLocation[0];
	private LifecycleState[] _appliedStates = new LifecycleState[0];
	private boolean[] _estimated = new boolean[0];
	private int _pendingLifecycleCalls = 0;

	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>()
	{
		@Override
		public void onDispatch(final ChangeSignalMessage<ScrollPosition> message)
		{
			// Changes made here already match the view.
			if (message.getSender() == ArticleContentViewController.this)
				return;

			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The controller may have been disabled between dispatch and this run.
					if (!_enabled)
						return;
					// A running fling is stopped so it cannot carry the view away from the new
					// position.
					_scrollView.finishAnimation();
					scrollToPosition(message.getNewValue());
					if (message.getOldValue().getFocusIndex() != message.getNewValue().getFocusIndex())
						onFocusPageChanged(message.getOldValue().getFocusIndex());
				}
			});
		}
	};

	private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<Article>> changes)
		{
			for (PropertyChange<Article> change : changes)
			{
				if (change.getPropertyName().equals("namedAnchor"))
				{
					_threadUtils.runOnUiThread(_navToNamedAnchorRunnable);
					// One anchor run is enough for a whole batch of changes.
					break;
				}
			}
		}
	};

	/**
	 * An anchor set on an article whose HTML page is already shown is opened in it.
	 */
	private final Runnable _navToNamedAnchorRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			for (IContent content : _contents)
			{
				if (content instanceof HtmlAssetView)
				{
					// Only the first HTML content takes the anchor. If none is shown, the anchor
					// stays on the article.
					String anchor = _article.getAndResetNamedAnchor();
					if (anchor != null)
						((HtmlAssetView) content).navToNamedAnchor(anchor);
					return;
				}
			}
		}
	};

	ArticleContentViewController(Article article, Context context, int distanceFromFocusArticle, boolean visibleToUser,
		float scale, Dimension scaleHtmlArticlesToFillDimension)
	{
		// Injection comes first: the view factory is used below.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_article = article;
		_context = context;
		_distanceFromFocusArticle = distanceFromFocusArticle;
		_visibleToUser = visibleToUser;
		_scale = scale;
		_scaleHtmlArticlesToFillDimension = scaleHtmlArticlesToFillDimension;
		Arrays.fill(_pageAtLocation, -1);

		_scrollView = _viewFactory.createScrollView(context);
		_scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Sideways drags past the article's edges belong to the folio.
		_scrollView.setHorizontalOverscrollType(ScrollView2D.OverscrollType.NONE);
		_scrollView.addScrollListener(this);

		enableController();
	}

	public View getView()
	{
		return _scrollView;
	}

	// ********************************************************************************
	// Content

	/**
	 * Builds the content again if the article's tiles have changed, e.g. once its manifest is read
	 * again.
	 */
	public void updateContent()
	{
		// The tile lists are compared by identity, not by content.
		if (_enabled && _tiles != _folioViewUtils.getCurrentArticleTiles(_article))
		{
			removeContent();
			createContent();
		}
	}

	public void enableController()
	{
		if (_enabled)
			return;

		_enabled = true;
		_article.getScrollPositionChangedSignal().add(_positionChangedHandler);
		_article.getChangedSignal().add(_changeHandler);
		// Content is built on the first enable and after a removal, which sets _tiles to null.
		if (_tiles == null)
			createContent();
	}

	public void removeContentAndDisableController()
	{
		if (!_enabled)
			return;

		_enabled = false;
		_article.getScrollPositionChangedSignal().remove(_positionChangedHandler);
		_article.getChangedSignal().remove(_changeHandler);
		removeContent();
	}

	private void createContent()
	{
		_tiles = _folioViewUtils.getCurrentArticleTiles(_article);
		_isHorizontal = _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL;
		_isSmoothScrolling = _folioViewUtils.isCurrentArticleSmoothscrolling(_article);
		_isHtml = _folioViewUtils.isCurrentArticleHTML(_article);

		// Tiles are placed in folio units; HTML articles scaled to fill take the fill size instead.
		Dimension folioSize = _folioViewUtils.getCurrentFolioDimensions(_article.getFolio());
		_pageSize = _scaleHtmlArticlesToFillDimension != null ? _scaleHtmlArticlesToFillDimension : folioSize;
		// For a folio of 768x1024 filled to 1536x2048 both ratios are 2, so a tile spanning
		// 1024..2048 is placed at 2048..4096.
		float ratioX = (float) _pageSize.width / folioSize.width;
		float ratioY = (float) _pageSize.height / folioSize.height;
		int pageLength = _isHorizontal ? _pageSize.width : _pageSize.height;

		List<Rect> placements = new ArrayList<Rect>();
		List<Overlay> overlays = new ArrayList<Overlay>();
		for (int i = 0; _tiles != null && i < _tiles.size(); i++)
		{
			Tile tile = _tiles.get(i);
			// A null content is kept so indexes still line up with the tiles.
			_contents.add(_contentFactory.contentForTile(_article, tile, _context));
			placements.add(tile.bounds);
			overlays.addAll(tile.overlays);
		}
		Orientation orientation = _folioViewUtils.getArticleOrientation(_article);
		for (Overlay overlay : overlays)
		{
			IOverlayView view = _overlayFactory.contentForOverlay(_context, _article, overlay, this, orientation);
			// An overlay without a view is left out along with its placement, keeping placements
			// and contents in step.
			if (view != null)
			{
				_contents.add(view);
				placements.add(_folioViewUtils.getCurrentOverlayBounds(overlay, orientation));
			}
		}

		int tileCount = _tiles != null ? _tiles.size() : 0;
		int count = _contents.size();
		_firstPage = new int[count];
		_lastPage = new int[count];
		_targetStates = new LifecycleState[count];
		_targetLocations = new WindowLocation[count];
		_appliedStates = new LifecycleState[count];
		_estimated = new boolean[count];
		Arrays.fill(_targetStates, LifecycleState.OUTSIDE);
		Arrays.fill(_appliedStates, LifecycleState.OUTSIDE);

		int length = 0;
		for (int i = 0; i < count; i++)
		{
			Rect placement = placements.get(i);
			Rect bounds = new Rect(Math.round(placement.left * ratioX), Math.round(placement.top * ratioY),
				Math.round(placement.right * ratioX), Math.round(placement.bottom * ratioY));
			int start = _isHorizontal ? bounds.left : bounds.top;
			int end = _isHorizontal ? bounds.right : bounds.bottom;
			// For a page length of 1024 and a span of 1000..2100, the pages are 0 to 2. A span
			// ending exactly at 2048 ends on page 1, because end - 1 is used. An empty span gets
			// one page, and a negative start counts as page 0.
			_firstPage[i] = Math.max(0, start / pageLength);
			_lastPage[i] = Math.max(_firstPage[i], (end - 1) / pageLength);
			// The tiles make the article's length.
			if (i < tileCount)
				length = Math.max(length, end);

			IContent content = _contents.get(i);
			if (content != null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
				params.leftMargin = bounds.left;
				params.topMargin = bounds.top;
				_scrollView.addView(content.getView(), params);
				// Content of the focus article gets onFocus as it is added.
				if (_distanceFromFocusArticle == 0)
					content.getLifecycleDelegate().onFocus();
			}
		}
		// Length 2100 over pages of 1024 gives 3 pages. No tiles still gives 1.
		_pageCount = Math.max(1, (int) Math.ceil((double) length / pageLength));

		// Smooth scrolling keeps the exact length in pages, here 2100/1024 ≈ 2.05, at least 1;
		// snapping uses whole pages.
		float chunks = _isSmoothScrolling ? Math.max(1, (float) length / pageLength) : _pageCount;
		ScrollView2D.SnappingType snapping = _isSmoothScrolling ? ScrollView2D.SnappingType.NONE
			: _isHorizontal ? ScrollView2D.SnappingType.HORIZONTAL_ONLY : ScrollView2D.SnappingType.VERTICAL_ONLY;
		_scrollView.setScalingFactor(_scale, _scale, new Rect(0, 0, Math.round(_pageSize.width * _scale), Math.round(_pageSize.height * _scale)), false);
		_scrollView.setDimensionsOfScrollableContent(snapping, _pageSize.width, _isHorizontal ? chunks : 1, _pageSize.height, _isHorizontal ? 1 : chunks);

		// HTML articles never zoom, whatever the article allows.
		boolean zooming = _article.isZoomingEnabled() && !_isHtml;
		_scrollView.setScalingEnabled(zooming);
		_scrollView.setDoubletapEnabled(zooming);
		_scrollView.setScalingLimits(_scale, _scale * MAX_ZOOM, _scale, false);

		// This runs last, once the page count that bounds the position is known.
		scrollToPosition(_article.getScrollPosition());
		updateAnalytics();
		DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Article %s shows %d tiles and overlays on %d pages", _article.getId(), count, _pageCount);
	}

	/**
	 * The content leaves for good: it unloads and its views go.
	 */
	private void removeContent()
	{
		for (IContent content : _contents)
		{
			if (content != null)
				content.getLifecycleDelegate().onExitFar();
		}
		((ViewGroup) _scrollView.getContentView()).removeAllViews();
		_contents.clear();
		_tiles = null;
		Arrays.fill(_pageAtLocation, -1);
		// A pass in progress is dropped so its pending calls do not apply to new content.
		_pendingLifecycleCalls = 0;
	}

	/**
	 * Both accessors lock this controller, so the map is always read and written under one lock.
	 */
	@Override
	public synchronized Object retrieveDataForOverlay(Overlay overlay)
	{
		return _overlayData.get(overlay);
	}

	@Override
	public synchronized void storeDataForOverlay(Overlay overlay, Object data)
	{
		_overlayData.put(overlay, data);
	}

	// ********************************************************************************
	// Position

	/**
	 * Shows the position's focus page from its start.
	 */
	private void scrollToPosition(ScrollPosition position)
	{
		int pageLength = _isHorizontal ? _pageSize.width : _pageSize.height;
		// The focus index is clamped to the pages there are; focus 5 on 3 pages shows page 2 at
		// offset 2 * pageLength.
		int offset = pageLength * Math.max(0, Math.min(_pageCount - 1, position.getFocusIndex()));
		if (_isHorizontal)
			_scrollView.scrollToScaledPosition(offset, 0);
		else
			_scrollView.scrollToScaledPosition(0, offset);
	}

	/**
	 * Turns scrolling into the article's position: the pages at the two edges of the view, and the
	 * focus page, which moves only once both edges have passed it on the same side.
	 */
	@Override
	public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt)
	{
		if (!_enabled)
			return;

		int first = _scrollView.getChunkIndex(_isHorizontal ? ScrollView2D.ViewportRegion.LEFT : ScrollView2D.ViewportRegion.TOP);
		int last = _scrollView.getChunkIndex(_isHorizontal ? ScrollView2D.ViewportRegion.RIGHT : ScrollView2D.ViewportRegion.BOTTOM);
		int oldFocus = _article.getScrollPosition().getFocusIndex();
		int focus = oldFocus;
		// For example, with focus 1 and the view spanning pages 1 to 2, focus stays at 1. Spanning
		// 2 to 2 moves it to 2. Coming back, 1 to 2 keeps 2, and only 1 to 1 gives 1.
		if (first >= focus && last > focus)
			focus = first;
		else if (first < focus && last <= focus)
			focus = last;

		// The offset is stored unscaled.
		int offset = Math.round((_isHorizontal ? l : t) / _scale);
		_article.setScrollPosition(new ScrollPosition(offset, first, last, focus), this, false);
		if (focus != oldFocus)
			onFocusPageChanged(oldFocus);
	}

	/**
	 * The page in view has changed: the lifecycle windows move with it.
	 */
	private void onFocusPageChanged(int oldFocus)
	{
		if (_visibleToUser)
		{
			notifyImmediateScreen(oldFocus, false);
			notifyImmediateScreen(_article.getScrollPosition().getFocusIndex(), true);
		}
		_memoryManager.onLifecycleWindowsInvalidated();
		updateAnalytics();
	}

	private void updateAnalytics()
	{
		if (_distanceFromFocusArticle != 0 || _contents.isEmpty())
			return;

		IContent content = null;
		int page = _article.getScrollPosition().getFocusIndex();
		// Tiles come before overlays, so a tile covering the page wins. A tile with no content is
		// passed over.
		for (int i = 0; i < _contents.size() && content == null; i++)
		{
			if (_firstPage[i] <= page && page <= _lastPage[i])
				content = _contents.get(i);
		}
		_analyticsFolioController.updateAnalyticsContentInformation(_article, _isHtml, content);
	}

	// ********************************************************************************
	// Focus and visibility

	public void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean visibleToUser)
	{
		boolean wasFocus = _distanceFromFocusArticle == 0;
		_distanceFromFocusArticle = distanceFromFocusArticle;
		// Focus calls go out only when the article crosses distance zero.
		if (wasFocus != (distanceFromFocusArticle == 0))
		{
			for (IContent content : _contents)
			{
				if (content == null)
					continue;
				if (distanceFromFocusArticle == 0)
					content.getLifecycleDelegate().onFocus();
				else
					content.getLifecycleDelegate().onUnfocus();
			}
			updateAnalytics();
		}
		setImmediateVisibility(visibleToUser);
	}

	/**
	 * Tells the content of the page in view that it comes on or goes off the screen.
	 */
	public void setImmediateVisibility(boolean visibleToUser)
	{
		if (_visibleToUser == visibleToUser)
			return;

		_visibleToUser = visibleToUser;
		notifyImmediateScreen(_article.getScrollPosition().getFocusIndex(), visibleToUser);
	}

	private void notifyImmediateScreen(int page, boolean enter)
	{
		for (int i = 0; i < _contents.size(); i++)
		{
			IContent content = _contents.get(i);
			if (content instanceof OnImmediateScreenChangeListener && _firstPage[i] <= page && page <= _lastPage[i])
			{
				if (enter)
					((OnImmediateScreenChangeListener) content).onImmediateScreenEnter();
				else
					((OnImmediateScreenChangeListener) content).onImmediateScreenExit();
			}
		}
	}

	public void setContentScaleToDefault()
	{
		_scrollView.setScaleToDefault();
	}

	// ********************************************************************************
	// Lifecycle

	/**
	 * Keeps the offered window locations that have a page of this article: for a vertical article
	 * its column, the current page and those above and below it; for a horizontal one its row, the
	 * current page and those beside it. The article's current page is at IN_VIEW when offered,
	 * otherwise at the offered column nearest to it.
	 */
	public void updateWindowSize(WindowSize windowSize)
	{
		// The offered column nearest zero becomes column 0. IN_VIEW gives 0; if only columns 1 and
		// 2 are offered, column 1 holds the current page. With nothing offered, no location gets a
		// page.
		int baseColumn = Integer.MAX_VALUE;
		for (WindowLocation location : LOCATIONS)
		{
			if (windowSize.get(location) && Math.abs(location._column) < Math.abs(baseColumn))
				baseColumn = location._column;
		}

		int current = Math.max(0, Math.min(_pageCount - 1, _article.getScrollPosition().getFocusIndex()));
		boolean anyPage = false;
		for (WindowLocation location : LOCATIONS)
		{
			int page = -1;
			if (windowSize.get(location) && !_contents.isEmpty())
			{
				int column = location._column - baseColumn;
				int row = rowOf(location);
				// A page before 0, e.g. current 0 at column -1, or past the last page, is none,
				// and the location is disabled.
				if (_isHorizontal)
					page = row == 0 ? current + column : -1;
				else
					page = column == 0 ? current + row : -1;
				if (page >= _pageCount)
					page = -1;
			}

			_pageAtLocation[location.ordinal()] = page;
			if (page < 0)
				windowSize.disable(location);
			else
				anyPage = true;
		}

		// Without a location the article takes no part in the pass, so its pages leave now.
		if (!anyPage)
		{
			// Pages are otherwise only applied at the end of a pass.
			Arrays.fill(_targetStates, LifecycleState.OUTSIDE);
			applyLifecycle();
		}
	}

	/**
	 * Rows below IN_VIEW are positive.
	 */
	private static int rowOf(WindowLocation location)
	{
		switch (location)
		{
			case NEAR_ABOVE:
				return -1;
			case FAR_ABOVE:
				return -2;
			case NEAR_BELOW:
				return 1;
			case FAR_BELOW:
				return 2;
			default:
				return 0;
		}
	}

	/**
	 * A pass begins: every page is outside until a location says otherwise, and one call of
	 * setContentLifecycle is due per location the article took.
	 */
	public void onLifecycleUpdateStarting()
	{
		Arrays.fill(_targetStates, LifecycleState.OUTSIDE);
		Arrays.fill(_targetLocations, null);
		Arrays.fill(_estimated, false);
		_pendingLifecycleCalls = 0;
		for (int page : _pageAtLocation)
		{
			if (page >= 0)
				_pendingLifecycleCalls++;
		}
		// With no location due, nothing would ever apply the outside states, so they are applied
		// here.
		if (_pendingLifecycleCalls == 0)
			applyLifecycle();
	}

	/**
	 * Adds the memory of the content of the location's page, each piece once a pass; false if it
	 * does not fit.
	 */
	public boolean addMemoryEstimate(WindowLocation location)
	{
		int page = _pageAtLocation[location.ordinal()];
		boolean fits = true;
		for (int i = 0; page >= 0 && i < _contents.size(); i++)
		{
			IContent content = _contents.get(i);
			// Content spanning several pages is counted once a pass, by the first location that
			// reaches it.
			if (content != null && !_estimated[i] && _firstPage[i] <= page && page <= _lastPage[i])
			{
				_estimated[i] = true;
				// addContent is called before the && so that later content is still counted after
				// one piece does not fit.
				fits = _memoryManager.addContent(content, location, location.getLifecycleState()) && fits;
			}
		}
		return fits;
	}

	/**
	 * Gives the content of the location's page the state, or a higher one another location gave
	 * it; once the last location of the pass has come, the states are applied.
	 */
	public void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycle)
	{
		int page = _pageAtLocation[location.ordinal()];
		for (int i = 0; page >= 0 && i < _contents.size(); i++)
		{
			// A larger ordinal counts as a higher state; the highest offered wins.
			if (_firstPage[i] <= page && page <= _lastPage[i] && lifecycle.ordinal() > _targetStates[i].ordinal())
			{
				_targetStates[i] = lifecycle;
				_targetLocations[i] = location;
			}
		}

		// Calls for locations without a page do not count toward the pass.
		if (page >= 0 && --_pendingLifecycleCalls == 0)
			applyLifecycle();
	}

	/**
	 * Lowers states before raising any, so memory is given back before more is taken.
	 */
	private void applyLifecycle()
	{
		for (int i = 0; i < _contents.size(); i++)
		{
			if (_targetStates[i].ordinal() < _appliedStates[i].ordinal())
				applyLifecycle(i);
		}
		for (int i = 0; i < _contents.size(); i++)
		{
			if (_targetStates[i].ordinal() > _appliedStates[i].ordinal())
				applyLifecycle(i);
		}
	}

	private void applyLifecycle(int index)
	{
		IContent content = _contents.get(index);
		LifecycleState state = _targetStates[index];
		// The state is recorded even for a tile without content, so it is not applied again.
		_appliedStates[index] = state;
		if (content == null)
			return;

		IContentLifecycle delegate = content.getLifecycleDelegate();
		WindowLocation location = _targetLocations[index];
		// Nearer locations load first.
		int subPriority = location != null ? -(Math.abs(location._column) + Math.abs(rowOf(location))) : 0;
		switch (state)
		{
			case IN_VIEW:
				delegate.onInView();
				break;
			case NEAR:
				delegate.onNear(subPriority, location);
				break;
			case FAR:
				delegate.onFar(subPriority, location);
				break;
			// OUTSIDE and any other state unload to outside.
			default:
				delegate.onOutside();
				break;
		}
	}
}
