/*
 * Shows one asset as a bitmap produced by an AbstractRenderer, loading and releasing that bitmap
 * as the ContentLifecycleDelegate moves the content between NEAR, IN_VIEW, FAR, OUTSIDE and
 * EXIT_FAR. Renders run either synchronously on the main thread or through renderAsync, and every
 * result is funnelled through postBitmap, which hops to the main thread and stores it as the
 * posted bitmap. onDraw then takes ownership of that bitmap as the canvas bitmap and draws it. For
 * zooming, setScalingFactor and setViewportWhenScaled pass scale and viewport to the renderer and
 * schedule re-renders through one shared runnable, guarded by flags that are meant to be touched
 * only on the main thread. The view blocks its own visibility until a bitmap reaches ready state
 * FULL.
 */
package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegate;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.foliomodel.PdfAsset;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.BitmapUtils;
import air.com.joongang.jsunday.A2013.utils.UiUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.CalledFromWrongThreadException;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

/**
 * Draws the bitmap of an asset, provided by a renderer. The bitmap is loaded and unloaded as the lifecycle state of
 * the content changes.
 */
public class AssetView extends View implements IContent, IScalableContent, OnImmediateScreenChangeListener {

    /**
     * MAIN makes loadContent block on _renderer.render() in the calling thread; BACKGROUND starts
     * _renderer.renderAsync and receives the result in a callback.
     */
    public enum ThreadPreference {
        MAIN,
        BACKGROUND
    }

    /**
     * The four injected fields are filled by the inject call in the constructor, before the memory
     * estimate reads _folioViewModel and _bitmapUtils.
     */
    @Inject
    ThreadUtils _threadUtils;

    @Inject
    MemoryManager _memoryManager;

    @Inject
    BitmapUtils _bitmapUtils;

    @Inject
    FolioViewModel _folioViewModel;

    /**
     * Never null, and its size is never null; the constructor rejects both cases.
     */
    protected final Asset _asset;

    protected final AbstractRenderer _renderer;

    protected final LoadPriority.ContentType _contentType;

    /**
     * Last focus rectangle in view coordinates, emptied when a null rectangle is passed;
     * postBitmap compares it with the viewport a bitmap was rendered for.
     */
    protected final Rect _currentViewport = new Rect();

    /**
     * Pending async render, or null when none was started or the last one has been posted or
     * reset; loadContent only starts a new async render when this is null or done.
     */
    private ListenableFuture<RefCountedBitmap> _future = null;

    /**
     * Bitmap delivered by the renderer but not yet drawn; onDraw moves it into _canvasBitmap, and
     * it is released when replaced or reset.
     */
    protected RefCountedBitmap _postedBitmap = null;

    /**
     * Bitmap that onDraw keeps drawing until a newer posted bitmap or cancelAndReset releases it.
     */
    protected RefCountedBitmap _canvasBitmap = null;

    /**
     * Current zoom, already multiplied by _scalingFactorAdjuster; onDraw only draws a viewport
     * bitmap whose own scaling factor equals this value.
     */
    protected float _scalingFactor = 1.0f;

    /**
     * Multiplied into both incoming factors in setScalingFactor; nothing in this class changes it
     * from 1.0.
     */
    protected float _scalingFactorAdjuster = 1.0f;

    /**
     * Scale of the full asset rendering; with a viewport-scalable renderer, loadContent renders
     * only while _scalingFactor differs from it.
     */
    protected float _anchorScalingFactor = 1.0f;

    /**
     * True while a scale gesture is still running (isCompleted false); setViewportWhenScaled will
     * not schedule a render then.
     */
    private boolean _scaleActive = false;

    /**
     * Gate in loadContent: set by postBitmap, cleared by cancelAndReset and whenever
     * postLoadContent queues a new render.
     */
    protected boolean _isBitmapRendered = false;

    /**
     * Reused by onDraw so no Rect is allocated per frame.
     */
    protected final Rect _canvasBitmapRect = new Rect();

    /**
     * Bytes for one bitmap of the asset at the anchor scale; getMemoryEstimate reports either this
     * or 0.
     */
    private final int _memoryEstimate;

    protected final ContentLifecycleDelegate _lifecycleDelegate;

    /**
     * Chooses what the shared runnable does when it finally runs: the lifecycle callbacks set it
     * to true for states that keep the content and to false for states that unload it.
     */
    private boolean _shouldRenderAsset = false;

    /**
     * True when no load/unload runnable is pending. A delayed postLoadContent posts only when this
     * is true, so further viewport changes inside the delay add no extra posts.
     */
    private boolean _loadRunnableCompleted = true;

    /**
     * Posted on the UI thread by postLoadContent and removed again by every lifecycle callback.
     */
    private final Runnable _loadAndUnloadRunnable = new Runnable() {

        @Override
        public void run() {
            // The finally block clears the pending flag even if loading or resetting throws, so
            // later delayed posts are not blocked forever.
            try {
                if (_shouldRenderAsset) {
                    // if we're near, load the content and make it ready
                    loadContent(ThreadPreference.BACKGROUND);
                } else {
                    // we're far away, unload the content and make it not ready
                    cancelAndReset();
                }
            } finally {
                _loadRunnableCompleted = true;
            }
        }
    };

    /**
     * Constructs an AssetView using a renderer. The renderer is responsible to provide the bitmap.
     * 
     * @param context
     */
    public AssetView(final Context context, final Asset asset, final AbstractRenderer renderer,
            final LoadPriority.ContentType contentType, final SignalFactory signalFactory) {
        // Injection must come before the checks and the memory estimate, which use _folioViewModel
        // and _bitmapUtils.
        super(context);

        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

        if (renderer == null) {
            throw new IllegalArgumentException("Renderer is null");
        }

        if (asset == null) {
            throw new IllegalArgumentException("Asset is null");
        }

        // Size is required because the memory estimate below reads its width and height.
        if (asset.size == null) {
            throw new IllegalArgumentException("Asset size is null");
        }

        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;

        float anchorScalingFactor = 1.0f;

        // PDF assets are sized at the folio's current anchor scale; all other assets use scale
        // 1.0.
        if (_asset instanceof PdfAsset) {
            anchorScalingFactor = _folioViewModel.getCurrentFolioAnchorScale();

        }

        final Bitmap.Config currentBitmapConfig;

        // PDF foreground tiles use RGB_565, which stores 2 bytes per pixel against 4 for
        // ARGB_8888, so the estimate is built with the same config.
        if ((_asset instanceof PdfAsset) && contentType == LoadPriority.ContentType.TILE_FOREGROUND) {
            currentBitmapConfig = Bitmap.Config.RGB_565;
        } else {
            currentBitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // Dimensions are rounded after scaling, e.g. width 1000 at anchor 1.5 gives 1500 and
        // height 767 gives 1150.5, which rounds to 1151.
        _memoryEstimate = _bitmapUtils.getEstimatedBitmapSizeInBytes(Math.round(_asset.size.width * anchorScalingFactor),
                Math.round(_asset.size.height * anchorScalingFactor), currentBitmapConfig);

        // Each override calls super first, then removes any pending load/unload runnable and marks
        // it completed, so a delayed zoom render cannot run after the state has changed, and
        // finally loads or unloads.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {

            @Override
            public void onNear(final int distance, final WindowLocation windowLocation) {

                super.onNear(distance, windowLocation);

                // The priority carries content type, state and distance so the renderer can order
                // competing work.
                _renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.NEAR, distance));

                // Remove the runnable if it has been posted
                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _loadRunnableCompleted = true;

                _shouldRenderAsset = true;

                // loadContent returns at once if a bitmap is already rendered, so repeated NEAR
                // calls cost nothing.
                loadContent(ThreadPreference.BACKGROUND);

            }

            @Override
            public void onInView() {

                super.onInView();

                // Distance 0 marks the highest priority for content that is on screen.
                _renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.IN_VIEW, 0));

                // Remove the runnable if it has been posted
                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _loadRunnableCompleted = true;

                _shouldRenderAsset = true;

                // ready state will be set by content itself
                loadContent(ThreadPreference.BACKGROUND);

            }

            @Override
            public void onFar(final int distance, final WindowLocation windowLocation) {

                super.onFar(distance, windowLocation);

                // Background content stays loaded while far, everything else is unloaded
                switch (contentType) {
                    case TILE_BACKGROUND:
                    case OVERLAY_BACKGROUND:

                        _renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.FAR, distance));

                        // Remove the runnable if it has been posted
                        _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                        _loadRunnableCompleted = true;

                        // ready state will be set by content itself
                        _shouldRenderAsset = true;

                        loadContent(ThreadPreference.BACKGROUND);

                        break;
                    // All other content types drop their bitmaps and the renderer's resources
                    // while far.
                    default:
                        // Remove the runnable if it has been posted
                        _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                        _loadRunnableCompleted = true;

                        _shouldRenderAsset = false;

                        unloadInternal();

                        break;
                }
            }

            @Override
            public void onOutside() {
                super.onOutside();

                /*
                 * Remove the pending load/unload runnable when we go outside. Then unload the asset.
                 */
                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _loadRunnableCompleted = true;

                _shouldRenderAsset = false;

                unloadInternal();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();

                /*
                 * Remove the pending load/unload runnable when we exit far state. Then unload the asset.
                 */
                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _loadRunnableCompleted = true;

                _shouldRenderAsset = false;

                unloadInternal();
            }
        };

        // Content starts blocked; the first bitmap that reaches ready state FULL removes the
        // blocker in setReadyState.
        _lifecycleDelegate.addVisibilityBlocker(this);

    }

    /**
     * @return the {@link ContentLifecycleDelegate} - never <code>null</code>
     */
    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public void onImmediateScreenEnter() {

        // Background content is rendered synchronously so it can show as soon as the screen
        // appears; other types depend on the async loads started by the lifecycle callbacks.
        switch (_contentType) {
            case OVERLAY_BACKGROUND:
            case TILE_BACKGROUND:
                loadContent(ThreadPreference.MAIN);
                break;
            default:
                // NOP
                break;

        }
    }

    @Override
    public void onImmediateScreenExit() {

    }

    /**
     * Queues the shared runnable on the UI thread. Immediate mode cancels any in-flight future and
     * posts with no delay even if a post is pending; otherwise it posts with a 500 ms delay and
     * only when no post is pending. The main-thread check exists because these flags are not
     * synchronized.
     */
    private void postLoadContent(final boolean immediate) {

        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must call on main thread. Variables not protected");
        }

        if (immediate) {
            _isBitmapRendered = false;
            _loadRunnableCompleted = false;
            if (_future != null) {
                _future.cancel(true);
            }
            _threadUtils.postOnUiThread(_loadAndUnloadRunnable, 0, true);
        } else {
            if (_loadRunnableCompleted) {
                _loadRunnableCompleted = false;
                _isBitmapRendered = false;
                _threadUtils.postOnUiThread(_loadAndUnloadRunnable, 500, true);
            }
        }

    }

    /**
     * Renders only when no bitmap is rendered yet and, for a viewport-scalable renderer, only when
     * zoomed away from the anchor: with anchor 1.0, scale 2.0 renders but scale 1.0 does not. A
     * non-scalable renderer is rendered whenever nothing is rendered yet.
     */
    private void loadContent(final ThreadPreference thread) {


        if (!_isBitmapRendered
                && (!_renderer.isViewportScalable() || (_scalingFactor != _anchorScalingFactor))) {

            if (thread == ThreadPreference.MAIN) {


                DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent render()", SystemClock
                        .uptimeMillis(), hashCode());

                // Cancelling the future first keeps a late async result from replacing the bitmap
                // rendered here.
                if (_future != null) {
                    _future.cancel(true);
                }

                try {
                    DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Rendering on ui thread: %s : %d : %s  : %s", AssetView.this
                            .getClass().getSimpleName(), AssetView.this.hashCode(), AssetView.this._contentType,
                            _asset.uri);
                    postBitmap(_renderer.render());
                } catch (final InterruptedException e) {
                    DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Interrupted while synchronously displaying poster!");
                    cancelAndReset();
                } catch (final ExecutionException e) {
                    DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Exception thrown while synchronously displaying poster!");
                    cancelAndReset();
                } catch (final OutOfMemoryError e) {

                    // Handle OutOfMemoryError
                    DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s",
                            thread, _lifecycleDelegate.getLifecycleState(), _asset.uri);
                    // Resetting before notifying the memory manager releases this view's own
                    // bitmaps first.
                    cancelAndReset();
                    _memoryManager.onOutOfMemory(_asset, _lifecycleDelegate.getLifecycleState());

                }

            } else {


                DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent renderAsync() %s", SystemClock
                        .uptimeMillis(), hashCode(), _asset.uri);

                // If a render is already in flight, its result will be posted instead of starting
                // another; content in OUTSIDE state never starts one.
                if ((_future == null || _future.isDone()) &&
                        !(_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.OUTSIDE)) {


                    _future = _renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {

                        // Cancellation is expected, since reset and immediate reloads cancel the
                        // future, so only other failures are logged; an OutOfMemoryError is also
                        // reported to the memory manager.
                        @Override
                        public void onFailure(final Throwable t) {
                            if (t instanceof OutOfMemoryError) {

                                // Handle OutOfMemoryError
                                DpsLog.w(DpsLogCategory.MEMORY,
                                        "OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s", thread,
                                        _lifecycleDelegate.getLifecycleState(), _asset.uri);
                                _memoryManager.onOutOfMemory(_asset, _lifecycleDelegate.getLifecycleState());

                            } else if (!(t instanceof CancellationException)) {
                                DpsLog.w(DpsLogCategory.FOLIO_VIEW, t,
                                        "Failed to render Asset, lifecycle state: %s, Asset: %s",
                                        _lifecycleDelegate.getLifecycleState(), _asset.uri);
                            }
                        }

                        @Override
                        public void onSuccess(final RefCountedBitmap bitmap) {
                            // The callback may run off the main thread; postBitmap moves itself
                            // onto the main thread.
                            postBitmap(bitmap);
                        }
                    });
                }

            }

        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(final int layerType) {
        return false;
    }

    /**
     * Returns an estimate of the memory (in bytes) this content requires, given a particular
     * {@link IContentLifecycle.LifecycleState}.
     */
    @Override
    public int getMemoryEstimate(final IContentLifecycle.LifecycleState lifecycleState) {
        // IN_VIEW always counts the full estimate; FAR counts it only for background types; NEAR
        // counts it for every type except the two viewport types; EXIT_FAR and OUTSIDE count
        // nothing.
        switch (lifecycleState) {
            case IN_VIEW:
                return _memoryEstimate;
            case FAR:
                switch (_contentType) {
                    case TILE_BACKGROUND:
                    case OVERLAY_BACKGROUND:
                        return _memoryEstimate;
                    default:
                        return 0;
                }
            case NEAR:
                switch (_contentType) {
                    case TILE_VIEWPORT:
                    case OVERLAY_VIEWPORT:
                        return 0;
                    default:
                        return _memoryEstimate;
                }
            case EXIT_FAR:
            case OUTSIDE:
                return 0;
            default:
                // Any state added to LifecycleState without a case here fails loudly instead of
                // reporting 0.
                throw new IllegalArgumentException("Unhandled state: " + lifecycleState);
        }
    }

    /**
     * Both factors are multiplied by the adjuster, e.g. focusFixed 1.0 and scalingFactor 2.5 give
     * anchor 1.0 and scale 2.5. A viewport-scalable renderer gets scale and viewport changes as
     * they happen; when the gesture completes, the current render is dropped and either nothing is
     * queued (back at anchor) or an immediate reload is posted.
     */
    @Override
    public void setScalingFactor(final float focusFixed, float scalingFactor, final Rect focusView,
            final boolean isCompleted) {

        scalingFactor *= _scalingFactorAdjuster;

        _anchorScalingFactor = focusFixed * _scalingFactorAdjuster;

        _scaleActive = !isCompleted;

        if (_renderer.isViewportScalable()) {

            // A factor of zero or below is rejected only on the scalable path; the non-scalable
            // path stores it unchecked.
            if (scalingFactor <= 0f) {
                throw new IllegalArgumentException("Scaling factor must be greater than 0");
            } else {
                if (scalingFactor != _scalingFactor) {
                    _scalingFactor = scalingFactor;
                    _renderer.setScalingFactor(_anchorScalingFactor, _scalingFactor);
                }
            }

            // Rect.equals(null) is false, so a null focus view takes this branch, empties the
            // stored viewport and hands null to the renderer.
            if (!_currentViewport.equals(focusView)) {

                if (focusView != null) {
                    _currentViewport.set(focusView);
                } else {
                    _currentViewport.setEmpty();
                }

                _renderer.setViewport(focusView);
            }

            if (isCompleted) {

                cancelAndReset();
                
                // At the anchor scale no zoomed bitmap is needed, so the view stays blocked with
                // nothing queued.
                if (_scalingFactor == _anchorScalingFactor) {
                    // don't render
                    _lifecycleDelegate.addVisibilityBlocker(this);
                } else if (isRelativeRectInViewBounds(focusView) && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
                    final boolean immediate = true;
                    postLoadContent(immediate);
                }

            }

        } else {
            // A non-scalable renderer is always rendered at the anchor scale; only the stored
            // factor follows the gesture.
            _scalingFactor = scalingFactor;
            _renderer.setScalingFactor(_anchorScalingFactor, _anchorScalingFactor);
        }
    }

    /**
     * Runs for pans while zoomed: it acts when the viewport changed or the gesture is still
     * running. When the last render is finished, it informs the renderer and either posts a reload
     * or clears the bitmap.
     */
    @Override
    public void setViewportWhenScaled(Rect focusView, final boolean isCompleted) {

        if (_renderer.isViewportScalable() && (!_currentViewport.equals(focusView) || !isCompleted)) {

            if (focusView != null) {
                _currentViewport.set(focusView);
            } else {
                _currentViewport.setEmpty();
            }

            // While a render is in flight the new viewport is only stored; postBitmap later
            // compares it with the bitmap's viewport and requests another render if they differ.
            if (_future == null || _future.isDone()) {

                // Inform the renderer
                _renderer.setViewport(focusView);

                if (!_scaleActive
                        && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW
                        && isRelativeRectInViewBounds(focusView)) {

                    // A gesture in progress posts immediately and cancels older work; a completed
                    // one waits 500 ms.
                    final boolean immediate = !isCompleted;
                    postLoadContent(immediate);
                } else {

                    // Clear the canvas bitmap data
                    cancelAndReset();
                }
            }
        }
    }

    /**
     * Results may arrive on any thread, so the call re-posts itself to the main thread before
     * touching shared fields. A null bitmap only clears the rendered flag and future; the same
     * bitmap again only sets ready state FULL.
     */
    private void postBitmap(final RefCountedBitmap bitmap) {

        // Put this runnable onto the main Thread
        if (!_threadUtils.isMainThread()) {
            _threadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postBitmap(bitmap);
                }
            }, 0, false);
            return;
        }

        DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.postBitmap", SystemClock.uptimeMillis(), hashCode());

        // Mark that the bitmap has finished being rendered
        _isBitmapRendered = true;

        _future = null;

        // Re-posting the pending bitmap must not release it, which the branch below would do.
        if (_postedBitmap == bitmap) {
            setReadyState(IContentLifecycle.ReadyState.FULL);
        } else if (bitmap != null) {
            // If there is an old bitmap
            if (_postedBitmap != null) {

                // Release and null the old bitmap
                _postedBitmap.release();
                _postedBitmap = null;

            }

            // Assign the bitmap to the posted bitmap reference
            _postedBitmap = bitmap;

            setReadyState(IContentLifecycle.ReadyState.FULL);

            // Invalidation makes onDraw run and take over the posted bitmap.
            UiUtils.postInvalidateWithCompatibility(this);

            // A bitmap rendered for a viewport that is off by 3 or more pixels from the current
            // one triggers a delayed re-render, e.g. current left 100 against bitmap left 104.
            final boolean bitmapViewportIsMissing = bitmap.getViewport() == null || bitmap.getViewport().isEmpty();
            final boolean currentViewportIsMissing = _currentViewport == null || _currentViewport.isEmpty();

            // This can happen if a renderer is created without a specific viewport passed to it
            if (_renderer.isViewportScalable() && !bitmapViewportIsMissing && !currentViewportIsMissing
                    && !equalRectWithinThreshold(_currentViewport, bitmap.getViewport())) {

                // Inform the renderer of the new viewport so it can redraw with the viewport
                _renderer.setViewport(_currentViewport);

                final boolean immediate = false;
                postLoadContent(immediate);

            }
        }
    }

    /**
     * True when the rectangle is non-empty and overlaps the view's 0..width by 0..height area; a
     * rectangle that only touches an edge counts as outside, e.g. width 500 and left 500 gives
     * false, left 499 gives true.
     */
    protected boolean isRelativeRectInViewBounds(final Rect viewport) {

        if (viewport == null || viewport.isEmpty()) {
            return false;
        }

        if (viewport.right <= 0) {
            // too much left
            return false;
        } else if (viewport.bottom <= 0) {
            // too much top
            return false;
        } else if (viewport.left >= getWidth()) {
            // too much right
            return false;
        } else if (viewport.top >= getHeight()) {
            // too much bottom
            return false;
        } else {
            return true;
        }
    }

    /**
     * Order matters: ready state NONE re-blocks visibility, then the future and any non-future
     * render are cancelled so no result arrives after the release, and finally both bitmaps are
     * released. The renderer itself stays loaded, so zoom resets can render again.
     */
    private void cancelAndReset() {

        _isBitmapRendered = false;
                
        // Reset the state
        setReadyState(IContentLifecycle.ReadyState.NONE);

        // If we have an active Future, Cancel it
        if (_future != null) {
            _future.cancel(true);
            _future = null;
        }

        // Cancel any existing render (no future)
        _renderer.cancel();

        // Release the bitmap that was posted
        if (_postedBitmap != null) {
            _postedBitmap.release();
            _postedBitmap = null;
        }

        // Release the canvas bitmap
        if (_canvasBitmap != null) {
            _canvasBitmap.release();
            _canvasBitmap = null;

            // Make the visibility toggle to kill the draw cache
            setBackgroundColor(Color.TRANSPARENT);

            // The toggle runs only for a VISIBLE view, leaving INVISIBLE or GONE views in their
            // state.
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.INVISIBLE);
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used when the content leaves range: besides the reset, the renderer frees its resources too.
     */
    private void unloadInternal() {

        cancelAndReset();

        // Release the renderer
        _renderer.unload();
    }

    /**
     * Keeps readiness and the visibility blocker in step: FULL removes the blocker and any other
     * state adds it.
     */
    private void setReadyState(final IContentLifecycle.ReadyState readyState) {
        _lifecycleDelegate.setReadyState(readyState);
        if (readyState == IContentLifecycle.ReadyState.FULL) {
            _lifecycleDelegate.removeVisibilityBlocker(this);
        } else {
            _lifecycleDelegate.addVisibilityBlocker(this);
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " - " + _asset.uri;
    }

    /**
     * Compares left, top, width and height, each with a strict difference under 3 pixels, so a
     * 2-pixel shift matches and a 3-pixel shift does not.
     */
    private boolean equalRectWithinThreshold(final Rect rect1, final Rect rect2) {

        final int thresholdPixels = 3;

        return
                Math.abs(rect1.left - rect2.left) < thresholdPixels &&
                        Math.abs(rect1.top - rect2.top) < thresholdPixels &&
                        Math.abs(rect1.width() - rect2.width()) < thresholdPixels &&
                        Math.abs(rect1.height() - rect2.height()) < thresholdPixels;
    }

    /**
     * Takes ownership of a newly posted bitmap, releasing the previous canvas bitmap, and keeps
     * drawing that bitmap across frames until it is replaced or reset.
     */
    @Override
    public void onDraw(final Canvas canvas) {

        if (_postedBitmap != null) {

            // If there was an existing canvas bitmap, release it
            if (_canvasBitmap != null) {
                _canvasBitmap.release();
                _canvasBitmap = null;
            }

            // Move the posted bitmap to the canvas reference
            _canvasBitmap = _postedBitmap;
            _postedBitmap = null;
        }

        // Ensure there is a bitmap within our reference and that the bitmap has been rendered
        if (_canvasBitmap != null && _canvasBitmap.getBitmap() != null) {

            // Viewport scaling factor and bitmap scaling factor are different => clear the viewport relative bitmap
            if (_renderer.isViewportScalable() && _canvasBitmap.getViewport() != null) {

                // Exact float comparison: a bitmap rendered for another zoom is not stretched into
                // the viewport but left undrawn until a matching render arrives.
                if (_canvasBitmap.getScalingFactor() == _scalingFactor) {
                    canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmap.getViewport(), null);
                    
                    DpsLog.v(DpsLogCategory.FOLIO_VIEW, "AssetView.onDraw() - viewport: %s - asset: %s",
                        _canvasBitmap.getViewport(), _asset.uri);
                        
                } else {
                    canvas.drawColor(Color.TRANSPARENT);
                    DpsLog.v(DpsLogCategory.FOLIO_VIEW,
                            "AssetView.onDraw() - scaling factor mismatch, clearing viewport canvas - asset: %s",
                            _asset.uri);
                }
            } else {

                // Ensure the Rect is the same size as the view - the canvas can be a different size if
                // hardware accelerated is set to true.
                final int width = getWidth();
                // Full-asset bitmaps are stretched to the view's size rather than drawn at their
                // own pixel size.
                final int height = getHeight();
                _canvasBitmapRect.set(0, 0, width, height);

                canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);

                DpsLog.v(DpsLogCategory.FOLIO_VIEW, "AssetView.onDraw() - draw to view dimensions: %s - asset: %s",
                        _canvasBitmapRect, _asset.uri);

            }
        } else {
            // Reached before the first bitmap arrives and after a reset releases both bitmaps.
            canvas.drawColor(Color.TRANSPARENT);
            DpsLog.v(DpsLogCategory.FOLIO_VIEW, "AssetView.onDraw() - null bitmap, clearing canvas - asset: %s",
                    _asset.uri);
        }
    }


}
