/*
 * Displays one folio as a horizontally snapping strip of article views, and decides which articles
 * stay loaded and at what lifecycle level as the reader moves. The constructor injects
 * dependencies and inflates the drawer layout. The scroll view is built only when the folio view
 * first reports its size, which also positions the folio and registers activity and memory
 * handlers. Scrolling flows in a loop: onScrollChanged writes a new ScrollPosition into the folio,
 * and the folio's change signal returns through handleScrollPositionChange to update visibility
 * and focus, and to move the view when another sender made the change.
 * updateContentLifecycleWindows assigns window locations outward from the focus article and caches
 * controllers in loaded and unloaded arrays keyed by article index.
 */
package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioController;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.content.MemoryManager;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.folioview.FolioActivity;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.folioview.toc.TocListView;
import air.com.joongang.jsunday.A2013.folioview.view.FolioDrawerLayout;
import air.com.joongang.jsunday.A2013.folioview.view.FolioView;
import air.com.joongang.jsunday.A2013.folioview.view.ScrollView2D;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.ScrollPosition;
import air.com.joongang.jsunday.A2013.signal.ChangeSignalMessage;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingArrayList;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.CollectionUtils;
import air.com.joongang.jsunday.A2013.utils.DpsIterator;
import air.com.joongang.jsunday.A2013.utils.concurrent.CalledFromWrongThreadException;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;
import air.com.joongang.jsunday.A2013.utils.factories.ViewFactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Controller responsible for displaying a single {@link Folio} to the user.
 */
public class FolioViewController implements ScrollView2D.ScrollListener
{
    /**
     * Number of window locations. It sizes the per-location controller array and bounds the
     * memory-estimate loops.
     */
    private static final int WINDOW_LOCATION_LENGTH = WindowLocation.values().length;

    @Inject
    ViewFactory _viewFactory;
    @Inject
    ViewControllerFactory _controllerFactory;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    NavigationController _navController;
    @Inject
    AnalyticsFolioController _analyticsFolioController;
    @Inject
    ActivityLifecycleService _activityLifecycleService;
    @Inject
    MemoryManager _memoryManager;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    FolioViewModel _folioViewModel;
    @Inject
    MediaPlaybackManager _mediaManager;

    /**
     * Viewport size, used as the folio size when ScaleHtmlArticlesToFill is on. It stays null
     * until layoutFolioScrollView runs.
     */
    private Dimension _scaleHtmlArticlesToFillDimension;

    private Folio _folio = null;
    /**
     * Article indices that were on screen after the last visibility change, kept so that indices
     * dropping out can be switched off.
     */
    private HashSet<Integer> _lastVisibleWindowSet = new HashSet<Integer>();
    private Context _context = null;
    private ScrollView2D _scrollView = null;
    /**
     * Scale from folio units to screen pixels. It is computed in layoutFolioScrollView and handed
     * to each newly created article controller.
     */
    private float _folioScale = 1f;
    /**
     * Set when a lifecycle update is requested during an active memory pass; the running update
     * repeats itself after ending its pass.
     */
    private boolean _needsLifecycleWindowUpdate = false;
    private boolean _activityPaused = false;
    /**
     * Only the most recent scroll message received while paused is kept. Earlier ones are
     * overwritten, and the kept one is replayed on post-resume.
     */
    private ChangeSignalMessage<ScrollPosition> _scrollChangeWhilePaused = null;

    /**
     * Window locations not yet claimed in the current lifecycle pass. It is reset at the start of
     * each pass and narrowed as each article claims locations.
     */
    private final WindowSize _remainingWindowSize = new WindowSize();
    /**
     * Indexed by WindowLocation ordinal. Each slot holds the controller that owns that location in
     * the current pass, or null if no article claimed it.
     */
    private final ArticleViewController[] _controllerAtWindowLocation = new ArticleViewController[WINDOW_LOCATION_LENGTH];

    /**
     * Routes every scroll-position change of the folio into handleScrollPositionChange, including
     * changes this controller makes itself in onScrollChanged.
     */
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>()
    {
        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> msg)
        {
            handleScrollPositionChange(msg);
        }
    };

    /**
     * Pausing makes handleScrollPositionChange store messages instead of acting on them. After
     * onDestroy _folio is null, so the flag no longer changes.
     */
    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            // Since activity lifecycle services are application-wide, we need to check that the
            // paused activity is actually a FolioActivity.
            if (activity instanceof FolioActivity && _folio != null)
                _activityPaused = true;
        }
    };

    private final Signal.Handler<Activity> _activityPostResumeHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            // Since activity lifecycle services are application-wide, we need to check that the
            // resumed activity is actually a FolioActivity.
            if (activity instanceof FolioActivity && _folio != null)
            {
                // Cleared before the replay so that the replayed message is handled instead of
                // being stored again.
                _activityPaused = false;
                if (_scrollChangeWhilePaused != null)
                {
                    handleScrollPositionChange(_scrollChangeWhilePaused);
                    // Cleared after the replay so the same message is not handled again on the
                    // next resume.
                    _scrollChangeWhilePaused = null;
                }
            }
        }
    };

    private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            if (activity instanceof FolioActivity)
            {
                // Undoes the four registrations made in initializeViews. The folio's position
                // handler is not touched here; onDestroy removes that one.
                _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
                _activityLifecycleService.getActivityDestroyedSignal().remove(_activityDestroyedHandler);
                _activityLifecycleService.getActivityPostResumedSignal().remove(_activityPostResumeHandler);
                _memoryManager.getInvalidateReservedMemorySignal().remove(_updateContentLifecycleHandler);
            }
        }
    };

    private final Signal.Handler<Void> _updateContentLifecycleHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void msg)
        {
            // Reads the position from the folio at dispatch time, so the pass uses the latest
            // position and not one captured when the handler was registered.
            updateContentLifecycleWindows(_folio.getScrollPosition());
        }
    };

    private final boolean _scaleHtmlArticlesToFill;
    /**
     * Controllers whose article currently has content, keyed by article index.
     */
    private final SparseArray<ArticleViewController> _loadedArticleControllers;
    /**
     * Disabled controllers kept for reuse, keyed by article index. An index is in at most one of
     * the two arrays: disableArticleController checks this, and getArticleController removes an
     * index from here before putting it back into the loaded array.
     */
    private final SparseArray<ArticleViewController> _unloadedArticleControllers;

    private final FolioDrawerLayout _drawerLayout;
    private final TocListView _tocView;
    private final FolioView _folioView;

    /**
     * Throws IllegalArgumentException for a null folio or context. Most setup is deferred: the
     * scroll view and the lifecycle handlers are created only when the folio view first reports a
     * size.
     */
    FolioViewController(Folio folio, Context context)
    {
        if (folio == null)
            throw new IllegalArgumentException("Folio must not be null.");

        if (context == null)
            throw new IllegalArgumentException("Context must not be null.");

        // Must run before anything below, because getScaleHtmlArticlesToFill and the view factory
        // calls read injected fields.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _context = context;
        _folio = folio;

        _scaleHtmlArticlesToFill = getScaleHtmlArticlesToFill();

        _loadedArticleControllers = new SparseArray<ArticleViewController>();
        _unloadedArticleControllers = new SparseArray<ArticleViewController>();

        _drawerLayout = _viewFactory.createFolioView(_context);
        _tocView = (TocListView)_drawerLayout.findViewById(R.id.folio_toc_list_view);
        _folioView = (FolioView)_drawerLayout.findViewById(R.id.folioview_folio);

        _folioView.setOnSizeChangedListener(new FolioView.OnSizeChangedListener()
        {
            @Override
            public void onSizeChanged(int w, int h)
            {
                // Every size change is forwarded, but only the first builds the views; later calls
                // only log.
                initializeViews(w, h);
            }
        });

        // Stays registered until onDestroy removes it.
        _folio.getScrollPositionChangedSignal().add(_positionChangedHandler);
    }

    /**
     * Builds the scroll view once, with horizontal overscroll, scaling and double tap turned off,
     * and sizes it from the first reported width and height.
     */
    private void initializeViews(int w, int h)
    {

        // No implementation support for responding to rotation at this time.
        if (_scrollView == null)
        {
            _scrollView = _viewFactory.createScrollView(_context);
            _scrollView.addScrollListener(this);
            _scrollView.setHorizontalOverscrollType(ScrollView2D.OverscrollType.NONE);
            _scrollView.setScalingEnabled(false);
            _scrollView.setDoubletapEnabled(false);

            // Index 0 puts the scroll view beneath the folio view's other children.
            _folioView.addView(_scrollView, 0);

            layoutFolioScrollView(w, h);

            // At folio start, set the folio position to the first article, or to the last one
            // for right-bound folios. Otherwise scroll to the stored position.
            if (_folio.getScrollPosition().equals(ScrollPosition.BEGINNING))
            {
                // Right-bound folios read from the end, so reading starts at the highest index;
                // with 12 articles it starts at index 11. Both branches read from the article list
                // and so need at least one article.
                if (_folio.isRightBinding())
                {
                    Article article = _folio.getArticles().get(_folio.getArticles().size() - 1);
                    _navController.setFolioPosition(article);
                }
                else
                {
                    _navController.setFolioPosition(_folio.getArticles().get(0));
                }
            }
            else
            {
                // A stored position is restored by scrolling to the left edge of the focus
                // article.
                scrollToCurrentPosition();
            }

            // These handlers are registered only on the first size change, so activity events or
            // memory invalidations before then are not seen.
            _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
            _activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
            _activityLifecycleService.getActivityPostResumedSignal().add(_activityPostResumeHandler);
            _memoryManager.getInvalidateReservedMemorySignal().add(_updateContentLifecycleHandler);

            // Update the content lifecycle windows now that the views are set up.
            _memoryManager.onLifecycleWindowsInvalidated();
        }
        else
        {
            // We need to handle rotation.
            DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Rotation yuck: Reinitializing FolioViewController. This isn't officially supported and may cause problems.");
        }
    }

    /**
     * Stores the message while paused. Otherwise it compares the old and new positions: a changed
     * visible range updates immediate visibility, a changed focus notifies media and triggers a
     * lifecycle pass through the memory manager, and a change from any other sender moves the
     * scroll view.
     */
    private void handleScrollPositionChange(ChangeSignalMessage<ScrollPosition> msg)
    {
        // If the activity is paused, we should not update position at all. We should
        // hold onto the message, and dispatch it when the activity becomes active again.
        if (_activityPaused)
        {
            _scrollChangeWhilePaused = msg;
            return;
        }

        ScrollPosition oldPosition = msg.getOldValue();
        ScrollPosition newPosition = msg.getNewValue();

        // Perform any immediate state change actions. These happen on every
        // position change, regardless of where the change occurred from.
        if (oldPosition.getFirstIndex() != newPosition.getFirstIndex() ||
            oldPosition.getLastIndex() != newPosition.getLastIndex())
        {
            handleImmediateVisibilityChange(newPosition);
        }

        if (oldPosition.getFocusIndex() != newPosition.getFocusIndex())
        {
            // Inform media manager that the focus article has changed.
            _mediaManager.onFocusArticleChanged();

            // Since the focus article has changed, the lifecycle windows must also change.
            _memoryManager.onLifecycleWindowsInvalidated();
        }

        // Changes sent by onScrollChanged carry this as sender and already match the scroll view,
        // so only changes from other senders move it.
        if (msg.getSender() != this)
        {
            // If we did not change our own scroll position, it is necessary to scroll
            // to the new location.
            _scrollView.finishAnimation();
            // Any running scroll animation is finished first, so the jump to the focus article is
            // the last movement applied.
            scrollToCurrentPosition();
        }
    }

    /**
     * Fits one article page into the viewport and sets up the scrollable strip, one chunk per
     * article across and one down.
     */
    private void layoutFolioScrollView(int viewportWidth, int viewportHeight)
    {
        Dimension dim;
        // With fill on, the viewport size becomes the folio size and is passed to the folio.
        if (_scaleHtmlArticlesToFill)
        {
            _scaleHtmlArticlesToFillDimension = new Dimension(viewportWidth, viewportHeight);
            dim = _scaleHtmlArticlesToFillDimension;
            _folio.setScaleHtmlArticlesToFillDimension(_scaleHtmlArticlesToFillDimension);
        }
        else
        {
            dim = _folioViewUtils.getCurrentFolioDimensions(_folio);
        }

        int folioWidth = dim.width;
        int folioHeight = dim.height;

        // The cap only limits enlarging. Shrinking below 1 still happens when the viewport is
        // smaller than the folio.
        float maxFolioScale = getScaleUpFoliosMaximum();

        float widthRatio = (float)viewportWidth / dim.width;
        float heightRatio = (float)viewportHeight / dim.height;

        // Example: a 1536x2048 viewport, a 768x1024 folio and a maximum of 1.5 give ratios 2 and
        // 2, so the scale is 1.5 and the scroll view is 1152x1536, centred. With fill on, the
        // folio equals the viewport and the scale is 1.
        _folioScale = _scaleHtmlArticlesToFill ? 1 : Math.min(Math.min(widthRatio, heightRatio), maxFolioScale);
        _folioViewModel.setCurrentFolioAnchorScale(_folioScale);

        int scaledFolioWidth = Math.round(_folioScale * dim.width);
        int scaledFolioHeight = Math.round(_folioScale * dim.height);

        // The scroll view is sized to one scaled page. Content inside stays laid out in unscaled
        // folio units, as getArticleController places it, and is scaled by the factor set here.
        _scrollView.setScalingFactor(_folioScale, _folioScale, new Rect(0, 0, scaledFolioWidth, scaledFolioHeight), true);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(scaledFolioWidth, scaledFolioHeight, Gravity.CENTER);
        _scrollView.setLayoutParams(layoutParams);

        int articleCount = _folio.getArticles().size();
        // Content spans folioWidth times the article count across and a single folio height down,
        // snapping only horizontally.
        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.HORIZONTAL_ONLY, folioWidth, articleCount, folioHeight, 1);
    }

    private boolean getScaleHtmlArticlesToFill()
    {
        // A missing setting means false.
        Boolean value = _settingsService.getBoolean("ScaleHtmlArticlesToFill");
        if (value == null)
            return false;
        return value;
    }

    private float getScaleUpFoliosMaximum()
    {
        // A missing setting defaults to 1, and values below 1 are raised to 1: 0.5 becomes 1 and 2
        // stays 2.
        Float value = _settingsService.getFloat("ScaleUpFoliosMaximum");
        if (value == null)
            value = 1f;
        return Math.max(value, 1f);
    }

    /**
     * Gives each window location to at most one article controller by walking outward from the
     * focus article. It then applies lifecycle states in location order until the memory estimates
     * run out, and sets the rest to FAR. It must run on the main thread, and requests that arrive
     * during a pass are deferred and replayed at the end.
     */
    private void updateContentLifecycleWindows(ScrollPosition position)
    {
        if (!_threadUtils.isMainThread())
            throw new CalledFromWrongThreadException("Must update content windows on the ui thread");

        // A call made while a memory pass is active, including a nested call from within this
        // method, only sets the flag; the outer call repeats at its end.
        if (_memoryManager.isMemoryPassActive())
        {
            _needsLifecycleWindowUpdate = true;
            return;
        }

        _memoryManager.startMemoryPass();

        _remainingWindowSize.setLocationsToInitialValues();

        for (int i = 0; i < _controllerAtWindowLocation.length; i++)
            _controllerAtWindowLocation[i] = null;

        // Starts as every loaded controller. Controllers reached by the walk are removed, and the
        // ones left over are disabled after the walk.
        Set<ArticleViewController> unusedControllers = CollectionUtils.sparseArrayToSet(_loadedArticleControllers);
        Set<ArticleViewController> usedControllers = new HashSet<ArticleViewController>();

        SignalingArrayList<Article> articles = _folio.getArticles();

        int focusIndex = position.getFocusIndex();
        DpsIterator<Article> iterator = new DpsIterator<Article>(articles, focusIndex, DpsIterator.TraversalType.OUTWARD_HIGH_INDEX_FIRST, false);
        // smallestIndex and largestIndex track the farthest indices reached on each side of the
        // focus, which the stopping test below uses.
        int largestIndex = focusIndex;
        int smallestIndex = focusIndex;
        while (iterator.hasNext())
        {
            int index = iterator.getIndexOfNextItem();
            if (index > focusIndex)
                largestIndex = index;
            else if (index < focusIndex)
                smallestIndex = index;

            Article article = iterator.next();

            // There's no point in looking to the right of the focus article if we've already
            // assigned all right-side windows.
            if (index > focusIndex && !_remainingWindowSize.containsEnabledRightSideWindowLocation())
                continue;

            // There's no point in looking to the left of the focus article if we've already
            // assigned all left-side windows.
            if (index < focusIndex && !_remainingWindowSize.containsEnabledLeftSideWindowLocation())
                continue;

            // For right-bound folios the distance is measured between the mirrored index and the
            // mirrored focus. Example: 10 articles, index 7, focus 2 gives (10-7-1)-(10-2-1) = -5.
            int distanceFromFocus = _folio.isRightBinding() ?
                (articles.size() - article.getIndex() - 1) - (articles.size() - focusIndex - 1) :
                article.getIndex() - focusIndex;
            // The controller is fetched or created here, so the walk itself loads the articles
            // near the focus.
            ArticleViewController controller = getArticleController(article,
                index,
                distanceFromFocus,
                distanceFromFocus == 0);
            unusedControllers.remove(controller);

            WindowSize windowSize = controller.getWindowSize();
            // Assign as many content windows as possible. For the focus article, the center
            // location is set to the "in view" window.
            if (index == focusIndex)
            {
                // The focus article may claim any remaining location, and its centre location
                // becomes the in-view window. Articles to the right may claim only right-side
                // locations, and those to the left only left-side ones.
                windowSize.copyEnabledWindowLocations(_remainingWindowSize);
                windowSize.setCenterLocation(WindowLocation.IN_VIEW);
            }
            else if (index > focusIndex)
            {
                windowSize.copyEnabledRightWindowLocations(_remainingWindowSize);
            }
            else
            {
                windowSize.copyEnabledLeftWindowLocations(_remainingWindowSize);
            }

            // Let the controller settle on the windows it actually uses, then take those
            // out of the remaining windows.
            controller.updateWindowSize(windowSize);
            // Removes the claimed locations so no later article can receive them; the check below
            // throws IllegalStateException if two controllers ever hold the same location.
            _remainingWindowSize.disableFrom(windowSize);

            // Record the controller at each window location it uses.
            for (WindowLocation location : WindowLocation.values())
            {
                if (windowSize.get(location))
                {
                    int locationIndex = location.ordinal();
                    if (_controllerAtWindowLocation[locationIndex] != null)
                        throw new IllegalStateException("Article controller was not null at location " + location);

                    _controllerAtWindowLocation[locationIndex] = controller;
                    usedControllers.add(controller);
                }
            }

            // If there are no more windows left, we can stop processing.
            if ((index == focusIndex && !_remainingWindowSize.containsEnabledWindowLocation()) ||
                (index > focusIndex && !_remainingWindowSize.containsEnabledRightSideWindowLocation() && (smallestIndex <= 0 || !_remainingWindowSize.containsEnabledLeftSideWindowLocation())) ||
                (index < focusIndex && !_remainingWindowSize.containsEnabledLeftSideWindowLocation() && (largestIndex >= articles.size() - 1 || !_remainingWindowSize.containsEnabledRightSideWindowLocation())))
            {
                // Stops when no location is left, or when one side is used up and the other side
                // either has no locations or no further articles. Example: with focus 0 in a
                // left-bound folio, smallestIndex stays 0, so the walk ends once the right-side
                // locations are gone.
                break;
            }
        }

        // Controllers that were loaded but not reached lose their content and move to the unloaded
        // cache.
        for (ArticleViewController controller : unusedControllers)
            disableArticleController(controller);

        // Every used controller is told the update is starting before any of them gets a new
        // distance or lifecycle state.
        for (ArticleViewController controller : usedControllers)
            controller.onLifecycleUpdateStarting();

        for (ArticleViewController controller : usedControllers)
        {
            // The distance here is the plain index difference for any folio binding. Every article
            // except the focus is reset to its default scale.
            int distanceFromFocus = controller.getIndex() - focusIndex;
            controller.setDistanceFromFocusArticle(distanceFromFocus, distanceFromFocus == 0);
            if (distanceFromFocus != 0)
                controller.setArticleScaleToDefault();
        }

        // Adds each owner's memory estimate in location order. The first location that does not
        // fit stops the loop, and that location and all later ones get FAR. Example: if the
        // estimate fails at ordinal 3, locations 0 to 2 keep their own states and 3 onward become
        // FAR.
        int limitedIndex = 0;
        while (limitedIndex < WINDOW_LOCATION_LENGTH)
        {
            ArticleViewController controller = _controllerAtWindowLocation[limitedIndex];
            if (controller != null && !controller.addMemoryEstimate(WindowLocation.values()[limitedIndex]))
            {
                DpsLog.w(DpsLogCategory.MEMORY, "Unable to fit all content within the memory estimates. Setting FAR on all remaining content starting with window location %s", WindowLocation.values()[limitedIndex]);
                break;
            }

            limitedIndex++;
        }

        for (int i = limitedIndex; i < WINDOW_LOCATION_LENGTH; i++)
        {
            ArticleViewController controller = _controllerAtWindowLocation[i];
            if (controller != null)
            {
                WindowLocation location = WindowLocation.values()[i];
                controller.setContentLifecycle(location, IContentLifecycle.LifecycleState.FAR);
            }
        }

        for (int i = 0; i < limitedIndex; i++)
        {
            ArticleViewController controller = _controllerAtWindowLocation[i];
            if (controller != null)
            {
                WindowLocation location = WindowLocation.values()[i];
                // Locations that fit get the lifecycle state their WindowLocation defines.
                controller.setContentLifecycle(location, location.getLifecycleState());
            }
        }

        // The pass must end before the re-run below; otherwise the nested call would find the pass
        // still active and only set the flag again.
        _memoryManager.endMemoryPass();

        // If another message came during the execution of this method,
        // we may now be out of date wrt the scroll position, so do
        // everything again until we can finish without another message
        // intervening.
        if (_needsLifecycleWindowUpdate)
        {
            // The flag is cleared before the nested call, so repeating continues only while new
            // requests keep arriving during a pass.
            _needsLifecycleWindowUpdate = false;
            DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Lifecycle windows changed during current lifecycle window update. Changing windows again.");
            updateContentLifecycleWindows(_folio.getScrollPosition());
        }
    }

    /**
     * Marks each article from the first to the last visible index as immediately visible, creating
     * its controller if needed, and switches off those that left the range. Example: a visible
     * range of 3..4 becoming 4..5 turns on 4 and 5 and turns off 3.
     */
    private void handleImmediateVisibilityChange(ScrollPosition newPosition)
    {
        HashSet<Integer> previousVisibleSet = _lastVisibleWindowSet;
        _lastVisibleWindowSet = new HashSet<Integer>();

        // New set of visible windows
        for (int i = newPosition.getFirstIndex(); i <= newPosition.getLastIndex(); i++)
        {
            ArticleViewController controller =
                getArticleController(_folio.getArticles().get(i), i, i - newPosition.getFocusIndex(), true);
            controller.setImmediateVisibility(true);
            previousVisibleSet.remove(i);
            _lastVisibleWindowSet.add(i);
        }

        // Old set of visible windows minus new set of visible windows
        for (Integer lastIndex : previousVisibleSet)
        {
            // Only loaded controllers are updated; an index whose controller has since been
            // disabled is skipped.
            ArticleViewController lastController = _loadedArticleControllers.get(lastIndex);
            if (lastController != null)
                lastController.setImmediateVisibility(false);
        }
    }

    @Override
    public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt)
    {
        // Derives focus from the chunks at the viewport's left and right edges. If both edges lie
        // past the old focus, the left chunk becomes the focus; if both lie before it, the right
        // chunk does; otherwise it stays. Example: focus 4 with edges 5 and 6 gives 5, and edges 2
        // and 3 give 3.
        int leftIndex = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.LEFT);
        int rightIndex = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.RIGHT);
        int focusIndex = _folio.getScrollPosition().getFocusIndex();
        if (leftIndex >= focusIndex && rightIndex > focusIndex)
            focusIndex = leftIndex;
        else if (leftIndex < focusIndex && rightIndex <= focusIndex)
            focusIndex = rightIndex;

        // Passing this as the sender tells handleScrollPositionChange not to scroll the view
        // again. l is stored as the horizontal offset.
        _folio.setScrollPosition(new ScrollPosition(l, leftIndex, rightIndex, focusIndex), this, false);
    }

    public View getView()
    {
        // The drawer layout holds both the table of contents and the folio view.
        return _drawerLayout;
    }

    public void onDestroy()
    {
        // Detaches from the folio, closes the table of contents, then disables every loaded
        // controller.
        if (_folio != null)
        {
            _folio.getScrollPositionChangedSignal().remove(_positionChangedHandler);
            _folio = null;
        }

        if (_tocView != null)
        {
            _tocView.onDestroy();
        }

        // Iterates over a clone, because disableArticleController removes entries from the loaded
        // array while the loop runs.
        SparseArray<ArticleViewController> controllers = _loadedArticleControllers.clone();
        for(int i = 0; i < controllers.size(); i++)
            disableArticleController(controllers.valueAt(i));
        controllers.clear();

        // Facilitate analytics processing
        _analyticsFolioController.notifyOfRemovingFolio();
    }

    private void disableArticleController(ArticleViewController controller)
    {
        // Strips the controller's content, then moves it from the loaded cache to the unloaded
        // cache under its article index. It throws IllegalStateException if the controller was not
        // loaded, or if its index is already cached as unloaded.
        controller.removeContentAndDisableController();

        int index = controller.getIndex();

        ArticleViewController test = _loadedArticleControllers.get(index);
        if (test == null)
            throw new IllegalStateException("Cannot remove article at index " + index + ". Controller not found.");

        // Remove this controller from currently loaded
        _loadedArticleControllers.remove(index);

        // Add it as an unloaded controller
        test = _unloadedArticleControllers.get(index);
        if (test != null)
            throw new IllegalStateException("We already created a controller for article with index " + index);

        _unloadedArticleControllers.put(index, controller);
    }

    private ArticleViewController getArticleController(Article article,
                                                       int index,
                                                       int distanceFromFocusArticle,
                                                       boolean isFocusArticle)
    {
        // Looks in three places in turn: the loaded cache, then the unloaded cache (re-enabled and
        // moved back), then a new controller added to the scroll view at leftMargin = page width
        // times index. Example: page width 768 and index 3 place the view at x 2304. Every path
        // updates the flattened position.
        ArticleViewController controller = _loadedArticleControllers.get(index);

        if (controller == null)
        {
            // Not currently loaded, but have we used it previously?
            controller = _unloadedArticleControllers.get(index);

            if (controller == null)
            {
                DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Creating article controller (%d): %s", index, article.getId());
                controller = _controllerFactory.createArticleController(article, index, _context, distanceFromFocusArticle, isFocusArticle, _folioScale, _scaleHtmlArticlesToFill ? _scaleHtmlArticlesToFillDimension : null);

                RelativeLayout.LayoutParams layoutParams;
                Dimension dim = _folioViewUtils.getCurrentFolioDimensions(_folio);
                if (_scaleHtmlArticlesToFill)
                {
                    layoutParams = new RelativeLayout.LayoutParams(_scaleHtmlArticlesToFillDimension.width, _scaleHtmlArticlesToFillDimension.height);
                    layoutParams.leftMargin = _scaleHtmlArticlesToFillDimension.width * index;
                }
                else
                {
                    layoutParams = new RelativeLayout.LayoutParams(dim.width, dim.height);
                    layoutParams.leftMargin = dim.width * index;
                }

                // The view id is set to the article index.
                controller.getView().setId(index);
                _scrollView.addView(controller.getView(), layoutParams);

                updateFlattenedArticlePosition(controller, distanceFromFocusArticle);
            }
            else
            {
                // We have an old one, re-enable it and remove it from
                // the unloaded list
                _unloadedArticleControllers.remove(index);
                controller.enableController();

                updateFlattenedArticlePosition(controller, distanceFromFocusArticle);
                // Only a reused controller gets its distance reset here; a new one receives it
                // through the factory.
                controller.setDistanceFromFocusArticle(distanceFromFocusArticle, isFocusArticle);
            }

            _loadedArticleControllers.put(index, controller);
        }
        else
        {
            updateFlattenedArticlePosition(controller, distanceFromFocusArticle);
        }

        return controller;
    }

    private void updateFlattenedArticlePosition(ArticleViewController controller,
                                                int distanceFromFocus)
    {
        // The focus article keeps its own position; only its neighbours are adjusted.
        if (distanceFromFocus == 0)
            return;

        Article article = controller.getArticle();

        // If we're moving left from the focus chunk, we show the last article in the chunk...
        if (distanceFromFocus < 0)
        {
            // For horizontal-layout articles, those left of the focus show their last page and
            // those right of it their first, so moving back or forward meets the adjacent page.
            if (_folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL)
            {
                _navController.setArticlePosition(article, NavigationController.ArticleBoundary.LAST);
            }
        }
        // ...and right from the focus chunk, we show the first.
        else
        {
            if (_folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL)
            {
                _navController.setArticlePosition(article, NavigationController.ArticleBoundary.FIRST);
            }
        }
    }

    private void scrollToCurrentPosition()
    {
        Dimension currentFolioDimensions = _folioViewUtils.getCurrentFolioDimensions(_folio);
        // Example: folio width 768 and focus index 2 give 1536, which is passed to
        // scrollToScaledPosition.
        int leftBoundary = currentFolioDimensions.width * _folio.getScrollPosition().getFocusIndex();
        _scrollView.scrollToScaledPosition(leftBoundary, 0);
    }
}
