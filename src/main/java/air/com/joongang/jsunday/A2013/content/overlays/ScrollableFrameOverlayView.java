package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegate;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.ScrollableFrameOverlay;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.folioview.view.ScrollView2D;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.factories.ViewFactory;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The view of a scrollable frame overlay: a {@link ScrollView2D} the size of the frame, scrolling
 * the frame's child overlays over its scrollable bounds in the directions the overlay allows.
 * The children are built through the {@link OverlayFactory} when the frame first gets a lifecycle
 * event, and follow the frame's lifecycle.
 */
public class ScrollableFrameOverlayView implements IOverlayView
{
	/**
	 * @param context       Context for construction of views.
	 * @param article       Parent article.
	 * @param overlay       Data model for this overlay.
	 * @param orientation   Orientation to display the overlay in.
	 * @param signalFactory The factory used to create signals globally.
	 */
	public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay, Orientation orientation,
	                                  SignalFactory signalFactory)
	{
		// Injection has to run first, because _viewFactory and _folioViewUtils are used below.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_context = context;
		_article = article;
		_overlay = overlay;
		_orientation = orientation;

		final Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
		// Any orientation other than portrait reads the landscape bounds.
		final Rect scrollableBounds = (orientation == Orientation.PORTRAIT) ? overlay.portraitScrollableBounds : overlay.landscapeScrollableBounds;
		// Without scrollable bounds the content is the frame itself.
		_scrollableBounds = (scrollableBounds != null) ? scrollableBounds : new Rect(0, 0, bounds.width(), bounds.height());

		// The frame is one chunk; the content spans as many chunks as the scrollable bounds cover
		// in an allowed direction, e.g. 600 high in a 200 high frame gives 3 vertical chunks.
		final float horizontalChunks = overlay.allowHorizontalScroll ? Math.max(1f, (float)_scrollableBounds.width() / bounds.width()) : 1f;
		// A fraction is kept, e.g. 300 high in a 200 high frame gives 1.5 chunks; the 1f floor
		// keeps the content from being smaller than the frame.
		final float verticalChunks = overlay.allowVerticalScroll ? Math.max(1f, (float)_scrollableBounds.height() / bounds.height()) : 1f;

		_scrollView = _viewFactory.createScrollView(context);
		_scrollView.setContentDescription(overlay.contentDescriptionForAutomation);
		_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE,
		                                             bounds.width(),
		                                             horizontalChunks,
		                                             bounds.height(),
		                                             verticalChunks);
		_scrollView.setScalingEnabled(false);
		_scrollView.setDoubletapEnabled(false);
		// Scroll bars show only for a direction that both scrolls and asks for indicators.
		_scrollView.setHorizontalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowHorizontalScroll);
		_scrollView.setVerticalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowVerticalScroll);

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory)
		{
			@Override
			public void onInView()
			{
				super.onInView();
				// Children must exist before the event is forwarded, so the first of in-view,
				// near, far or outside builds them.
				initializeChildOverlays();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onInView();
				}
			}

			@Override
			public void onNear(int distance, WindowLocation location)
			{
				super.onNear(distance, location);
				initializeChildOverlays();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onNear(distance, location);
				}
			}

			@Override
			public void onFar(int distance, WindowLocation location)
			{
				super.onFar(distance, location);
				initializeChildOverlays();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onFar(distance, location);
				}
			}

			@Override
			public void onOutside()
			{
				super.onOutside();
				initializeChildOverlays();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onOutside();
				}
			}

			@Override
			public void onExitFar()
			{
				// This does not build children, so before the first build it reaches no child.
				super.onExitFar();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onExitFar();
				}
			}

			@Override
			public void onFocus()
			{
				super.onFocus();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onFocus();
				}
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onUnfocus();
				}
			}

			/**
			 * The frame shows at once; its children show as they get ready.
			 */
			@Override
			public IContentLifecycle.ReadyState getReadyState()
			{
				return IContentLifecycle.ReadyState.FULL;
			}
		};
	}

	/**
	 * Builds the child overlays and adds them to the scroll view at their places in the scrollable
	 * content. Only the first call has an effect.
	 */
	private void initializeChildOverlays()
	{
		if (!_isLoaded)
		{
			// This is set before the loop, so if building throws partway, the frame keeps the
			// children built so far and no later event retries.
			_isLoaded = true;

			// Children follow the orientation fixed at construction; a later rotation does not
			// rebuild them.
			final List<Overlay> children = (_orientation == Orientation.PORTRAIT) ? _overlay.portraitChildren : _overlay.landscapeChildren;
			for (Overlay child : children)
			{
				final IOverlayView view = _overlayFactory.contentForOverlay(_context, _article, child, _dataStore, _orientation);
				// An overlay the factory gives no view for is left out of the scroll view and of
				// _children, so it never gets lifecycle events.
				if (view != null)
				{
					final Rect bounds = _folioViewUtils.getCurrentOverlayBounds(child, _orientation);
					final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
					// Margins place the child relative to the content's origin, e.g. a child at
					// top 250 in scrollable bounds starting at top 50 sits 200 down in the
					// content.
					params.leftMargin = bounds.left - _scrollableBounds.left;
					params.topMargin = bounds.top - _scrollableBounds.top;
					_scrollView.addView(view.getView(), params);
					_children.add(view);
				}
			}
		}
	}

	@Override
	public View getView()
	{
		return _scrollView;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		boolean ret = false;
		for (IContent child : _children)
		{
			// The call comes first so that no child is skipped.
			ret = child.setLayerType(layerType) || ret;
		}
		// This is true if any child reported true, and false when there are no children yet.
		return ret;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
	{
		// The frame adds nothing of its own, so the estimate is 0 until the children are built.
		int ret = 0;
		for (IContent child : _children)
		{
			ret += child.getMemoryEstimate(state);
		}
		return ret;
	}

	@Override
	public Overlay getData()
	{
		return _overlay;
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}

	private final Context _context;
	private final Article _article;
	private final ScrollableFrameOverlay _overlay;
	private final Orientation _orientation;
	/**
	 * The scrollable content's extent, in the coordinates of the children's bounds.
	 */
	private final Rect _scrollableBounds;
	private final ScrollView2D _scrollView;
	private final ContentLifecycleDelegate _lifecycleDelegate;
	private final List<IOverlayView> _children = new ArrayList<IOverlayView>();
	/**
	 * This is never reset, so the children live as long as the frame.
	 */
	private boolean _isLoaded = false;
	/**
	 * Keeps what the children store (a button's pressed state, a multi-state object's state) for
	 * as long as the frame exists; the frame is given no store of its page.
	 */
	private final IOverlayDataStore _dataStore = new IOverlayDataStore()
	{
		// Entries stay until the frame is dropped; a stored null reads back the same as no entry.
		private final Map<Overlay, Object> _data = new HashMap<Overlay, Object>();

		@Override
		public Object retrieveDataForOverlay(Overlay overlay)
		{
			return _data.get(overlay);
		}

		@Override
		public void storeDataForOverlay(Overlay overlay, Object data)
		{
			_data.put(overlay, data);
		}
	};
	@Inject ViewFactory _viewFactory;
	@Inject OverlayFactory _overlayFactory;
	@Inject FolioViewUtils _folioViewUtils;
}
