/*
 * Draws an audio overlay as a bitmap frame that follows playback progress, and lets a tap toggle
 * play and pause. A progress listener maps each progress callback to one frame from the play or
 * pause asset list, queues that asset and starts a background decode. The decoded result goes to
 * onDraw, which swaps it in, draws it scaled to fit and replays any progress update that arrived
 * in the meantime. A lifecycle delegate turns progress updates on when the view is in view or
 * near, and off, recycling decoded bitmaps, when it goes far or outside. The asset, options and
 * pending-update fields shared by the listener, the decode task and onDraw are only touched under
 * one lock.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.analytics.overlays.ITrackableOverlay;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker;
import air.com.joongang.jsunday.A2013.content.IPlayableContent;
import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.content.delegates.IPlayable;
import air.com.joongang.jsunday.A2013.content.overlays.binding.IOverlayActionTarget;
import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.foliomodel.AudioOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.OverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.folioview.gesture.HasOnDoubleTapListener;
import air.com.joongang.jsunday.A2013.folioview.gesture.HasOnGestureListener;
import air.com.joongang.jsunday.A2013.folioview.gesture.OnGestureListener;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.BitmapUtils;
import air.com.joongang.jsunday.A2013.utils.MediaUtils;
import air.com.joongang.jsunday.A2013.utils.UiUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Playback and tracking calls are passed to the audio playable, and lifecycle calls to the
 * lifecycle delegate built in the constructor.
 */
public class AudioOverlayView extends View implements ITrackableOverlay, IPlayableContent, IOverlayView,
        IOverlayActionTarget, HasOnDoubleTapListener, HasOnGestureListener {

    /**
     * _currentOptions holds the bitmap now on screen, _nextOptions a freshly decoded bitmap
     * waiting for onDraw, and _swapOptions the previously shown options, which onDraw retires and
     * the next decode receives as its options argument.
     */
    private BitmapFactory.Options _currentOptions = null, _nextOptions = null, _swapOptions = null;
    /**
     * _currentAsset is the asset behind _currentOptions; _nextAsset is the asset queued for
     * decoding and stays set until onDraw swaps it in, which is how the listener knows a swap is
     * still pending.
     */
    private Asset _currentAsset = null, _nextAsset = null;
    private final ThreadUtils _threadUtils;
    /**
     * Guards the asset, options and pending-update fields, which the progress listener, the decode
     * task on the executor and onDraw all read and write.
     */
    private final Object _swapLock = new Object();
    private final Rect _canvasRect = new Rect();

    /**
     * Fixed in the constructor; getMemoryEstimate reports it only for the in-view and near states.
     */
    private final int _memoryEstimate;
    private final air.com.joongang.jsunday.A2013.image.BitmapFactory _bitmapFactory;
    private final Article _article;
    private final OverlayLifecycleDelegate _lifecycle;
    private final AudioOverlay _overlay;
    private final BackgroundExecutor _executor;
    private final OnGestureListener.SimpleOnGestureListener _gestureListener;
    /**
     * Frame lists for the constructor's orientation; either may be null or empty.
     */
    private final List<Asset> _playAssets, _pauseAssets;
    /**
     * Holds only the latest progress callback received while a swap is pending; onDraw replays it
     * after the swap.
     */
    private PendingProgressUpdate _pendingProgressUpdate = null;

    /**
     * Either an existing playable found through the playback manager or one created in the
     * constructor, so it is set once construction finishes.
     */
    private AudioPlayable _audioPlayable = null;
    // progress is only listened to while this view is in view or near
    private boolean _progressUpdatesEnabled = false;
    /**
     * Runs under _swapLock. Pause frames are chosen while playing with nonzero progress, play
     * frames otherwise. The frame index is progress as a fraction of max, times the list size,
     * clamped into range; a max of zero or less gives fraction 0 and frame 0. For example,
     * progress 30 of 120 with 4 frames gives 0.25 times 4, index 1, while 120 of 120 gives 4,
     * clamped to 3.
     */
    private final AudioPlayable.ProgressListener _progressListener =
            new AudioPlayable.ProgressListener() {
                @Override
                public void onProgress(boolean playing, int progress, int max) {
                    synchronized (_swapLock) {
                        // A queued asset not yet decoded, or a decoded bitmap not yet drawn, means
                        // a swap is pending, so the update is only stored for onDraw to replay.
                        if (_nextAsset != null || _nextOptions != null) {
                            if (_pendingProgressUpdate == null) {
                                _pendingProgressUpdate = new PendingProgressUpdate();
                            }

                            _pendingProgressUpdate.isPlaying = playing;
                            _pendingProgressUpdate.currentProgress = progress;
                            _pendingProgressUpdate.maxProgress = max;
                        } else {
                            // while an asset is being swapped in, progress updates are held back. there can only
                            // be one progress update pending per next frame. any updates that arrive again
                            // before the swap happens will be overridden.
                            _pendingProgressUpdate = null;

                            List<Asset> assets = null;
                            if (playing && progress != 0) {
                                assets = _pauseAssets;
                            } else {
                                assets = _playAssets;
                            }

                            if (assets != null && !assets.isEmpty()) {
                                float percentage;
                                if (max <= 0) {
                                    percentage = 0f;
                                } else {
                                    percentage = (float) progress / max;
                                }

                                // calculate next asset index and make sure it's in range of the assets array
                                int nextAssetIndex =
                                        Math.min((int) (percentage * assets.size()), assets.size() - 1);
                                // Negative progress would give a negative index, so the lower
                                // bound keeps it at 0.
                                nextAssetIndex = Math.max(0, nextAssetIndex);

                                Asset nextAsset = assets.get(nextAssetIndex);
                                // Identity comparison: a frame object that is already queued or
                                // already shown needs no new decode.
                                if (nextAsset != null && nextAsset != _nextAsset &&
                                        nextAsset != _currentAsset) {
                                    _nextAsset = nextAsset;
                                    _executor.execute(_decodeRunnable);

                                    DpsLog.v(DpsLogCategory.AUDIO, "Updating progress asset. isPlaying=%b, " +
                                            "progress=%d/%d, nextAsset=%s", playing, progress, max, _nextAsset.uri);
                                }
                            }
                        }
                    }
                }
            };

    /**
     * Decodes _nextAsset off the UI thread. The method is synchronized on the runnable, so only
     * one decode runs at a time even if the executor starts several. The lock is held only to read
     * the asset and take the retired swap options, not during decoding, so onDraw and the listener
     * are not blocked by it.
     */
    private final Runnable _decodeRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            // new asset is ready to be decoded
            Asset asset;
            BitmapFactory.Options options;
            synchronized (_swapLock) {
                asset = _nextAsset;
                if (asset == null) {
                    return;
                }

                options = _swapOptions;
                _swapOptions = null;
            }

            // The decoded result carries its bitmap in inBitmap, which onDraw later draws.
            BitmapFactory.Options decodedOptions =
                    _bitmapFactory.decodeAssetWithoutBitmapPool(_article, _overlay, _lifecycle.getLifecycleState(),
                            asset, options);

            synchronized (_swapLock) {
                if (_progressUpdatesEnabled) {
                    // progress updates are still enabled, so hand the decoded bitmap over to the next draw.
                    // otherwise the decoded bitmap is no longer needed and gets recycled.
                    _nextOptions = decodedOptions;
                    // Triggers a redraw so that onDraw performs the swap to _nextOptions.
                    UiUtils.postInvalidateWithCompatibility(AudioOverlayView.this);
                } else if (decodedOptions.inBitmap != null) {
                    decodedOptions.inBitmap.recycle();
                }
            }
        }
    };

    /**
     * Called by the lifecycle delegate on state changes; the flag check makes a repeated call with
     * the same value do nothing. Enabling lifts this view's visibility blocker and listens to
     * progress only when there is at least one play or pause frame. Disabling re-adds the blocker,
     * which the delegate refuses while audio plays, stops listening and recycles the decoded
     * bitmaps, so nothing is drawn until a new frame is decoded.
     */
    private void enableProgressUpdates(boolean enabled) {
        if (enabled) {
            if (!_progressUpdatesEnabled) {
                _progressUpdatesEnabled = true;
                _lifecycle.removeVisibilityBlocker(this);
                if ((_playAssets != null && _playAssets.size() > 0) ||
                        (_pauseAssets != null && _pauseAssets.size() > 0)) {
                    _audioPlayable.setProgressListener(_progressListener);
                }
            }
        } else {
            if (_progressUpdatesEnabled) {
                _progressUpdatesEnabled = false;
                _lifecycle.addVisibilityBlocker(this);
                _audioPlayable.setProgressListener(null);
                // Clearing _nextAsset makes a decode that has not started return early, and a
                // decode already running recycles its result because the flag is now false.
                synchronized (_swapLock) {
                    _nextAsset = null;
                    if (_nextOptions != null && _nextOptions.inBitmap != null) {
                        _nextOptions.inBitmap.recycle();
                        _nextOptions = null;
                    }
                    _nextOptions = null;

                    _currentAsset = null;
                    if (_currentOptions != null && _currentOptions.inBitmap != null) {
                        _currentOptions.inBitmap.recycle();
                        _currentOptions = null;
                    }
                    _currentOptions = null;

                    if (_swapOptions != null && _swapOptions.inBitmap != null) {
                        _swapOptions.inBitmap.recycle();
                        _swapOptions = null;
                    }
                }
            }
        }
    }

    /**
     * Orientations other than portrait and landscape throw. The constructor picks frames,
     * estimates memory, finds or creates the audio playable, then builds the lifecycle delegate
     * and gesture listener that both use it.
     */
    public AudioOverlayView(Context context, Article article, AudioOverlay overlay,
                            Orientation orientation, OverlayBindingActionService overlayBindingActionService,
                            BackgroundExecutor executor, ActivityLifecycleService activityLifecycleService,
                            ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaPlaybackManager,
                            air.com.joongang.jsunday.A2013.image.BitmapFactory bitmapFactory, BitmapUtils bitmapUtils,
                            SignalFactory signalFactory) {
        super(context);
        _article = article;
        _overlay = overlay;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _executor = executor;

        setContentDescription(_overlay.contentDescriptionForAutomation);

        // play assets are shown while the audio is not playing, pause assets while it is playing.
        // both are picked for the current orientation.
        switch (orientation) {
            case PORTRAIT:
                _playAssets = _overlay.portraitPlayAssets;
                _pauseAssets = _overlay.portraitPauseAssets;
                break;
            case LANDSCAPE:
                _playAssets = _overlay.landscapePlayAssets;
                _pauseAssets = _overlay.landscapePauseAssets;
                break;
            default:
                throw new IllegalArgumentException("Unsupported orientation " + orientation + " for overlay " +
                        _overlay.id);
        }

        // The estimate uses the first pause frame's size for at most two frames, so five pause
        // frames of one size count as two; a missing size or no pause frames gives 0.
        if (_pauseAssets != null && !_pauseAssets.isEmpty()) {
            Asset pauseAsset = _pauseAssets.get(0);
            Dimension assetSize = pauseAsset.size;
            if (assetSize == null) {
                _memoryEstimate = 0;
            } else {
                // we make the large assumption that only the first two pause assets will need to be
                // in memory at any given time to keep total estimate on the low side.
                _memoryEstimate =
                        Math.min(_pauseAssets.size(), 2) *
                                bitmapUtils.getEstimatedBitmapSizeInBytes(assetSize.width, assetSize.height);
            }
        } else {
            _memoryEstimate = 0;
        }

        // if the audio overlay supports continuing playing in the background, we search for an
        // audio playable in the background. if not, we search for an audio playable focused on
        // screen as long as it references the same overlay for the article.
        if (_overlay.continuePlayingInBackground) {
            // Background audio is looked up from the background playable, other audio from the
            // focused content; either is reused only if it belongs to this article and overlay id,
            // so this view controls that playback instead of starting a new one.
            AudioPlayable playable = mediaPlaybackManager.getBackgroundAudioPlayable();
            if (playable != null &&
                    playable.getArticle().getId().equals(_article.getId()) &&
                    playable.getAudioOverlay().id.equals(_overlay.id)) {
                _audioPlayable = playable;
            }
        } else {
            IPlayableContent playableContent = mediaPlaybackManager.getFocusContent();
            if (playableContent instanceof AudioPlayable &&
                    ((AudioPlayable) playableContent).getArticle().getId().equals(_article.getId()) &&
                    ((AudioPlayable) playableContent).getAudioOverlay().id.equals(_overlay.id)) {
                _audioPlayable = (AudioPlayable) playableContent;
            }
        }

        if (_audioPlayable == null) {
            OverlayTracker tracker = new OverlayTracker(overlay, article, OverlayType.AUDIO);
            // A new playable is given the pause frame count, or 0 when there is no pause list.
            _audioPlayable =
                    new AudioPlayable(_article, _overlay,
                            _pauseAssets == null ? 0 : _pauseAssets.size(), tracker,
                            threadUtils, mediaUtils, mediaPlaybackManager);
        }

        // The overrides tie progress updates to proximity: in view and near enable them, while
        // far, outside and exit far disable them.
        _lifecycle = new OverlayLifecycleDelegate(this, overlayBindingActionService, _overlay.autoStart,
                _overlay.autoStartDelay, executor, activityLifecycleService, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                enableProgressUpdates(true);
            }

            @Override
            public void onNear(int direction, WindowLocation windowLocation) {
                super.onNear(direction, windowLocation);
                enableProgressUpdates(true);
            }

            @Override
            public void onFar(int direction, WindowLocation windowLocation) {
                super.onFar(direction, windowLocation);
                enableProgressUpdates(false);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                enableProgressUpdates(false);
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                enableProgressUpdates(false);
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();

                // if the audio overlay is not a background audio playable, we reset the playable to stop playback.
                if (!_overlay.continuePlayingInBackground) {
                    _audioPlayable.getPlayDelegate().reset();
                    _audioPlayable.getPlayDelegate().release();
                }
            }

            @Override
            public void onAutoStart() {
                super.onAutoStart();
                // Auto start only plays audio with no progress yet, so audio that was already
                // played or paused is left alone; play runs on the UI thread, posted there when
                // called from another thread.
                if (_audioPlayable.getProgress() <= 0) {
                    if (!_threadUtils.isMainThread()) {
                        _threadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _audioPlayable.getTracker().trackStart(true);
                                _audioPlayable.getPlayDelegate().play();
                            }
                        }, 0, false);
                    } else {
                        _audioPlayable.getTracker().trackStart(true);
                        _audioPlayable.getPlayDelegate().play();
                    }
                }
            }

            @Override
            public ReadyState getReadyState() {
                // Reports full readiness unconditionally, without waiting for any frame to be
                // decoded.
                return ReadyState.FULL;
            }

            @Override
            public boolean addVisibilityBlocker(Object token) {
                if (_audioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING) {
                    // while the audio is playing, no visibility blocker is added
                    return false;
                }

                return super.addVisibilityBlocker(token);
            }
        };

        // One instance serves as both the double-tap listener and the gesture listener.
        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // we are merely indicating that someone did indeed tap on this overlay in order to prevent
                // further gesture processing in other views.
                return _lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps act only while in view, and manuallyStart is called before the toggle.
                // Paused or reset audio plays, playing audio pauses, and any other state throws.
                if (_lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
                    _lifecycle.manuallyStart();
                    IPlayable playable = _audioPlayable.getPlayDelegate();
                    switch (playable.getPlayState()) {
                        case PAUSED:
                        case RESET:
                            DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: playing audio overlay %s",
                                    _overlay.id);
                            playable.play();
                            break;
                        case PLAYING:
                            DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: pausing audio overlay %s",
                                    _overlay.id);
                            playable.pause();
                            break;
                        default:
                            throw new IllegalStateException("Unhandled play state: " + playable.getPlayState());
                    }
                    return true;
                }

                return false;
            }
        };
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    @Override
    public IPlayable getPlayDelegate() {
        return _audioPlayable.getPlayDelegate();
    }

    @Override
    public OverlayTracker getTracker() {
        return _audioPlayable.getTracker();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        final int memoryEstimate;
        // Only in-view and near states hold decoded frames, so all other states report 0.
        switch (lifecycleState) {
            case IN_VIEW:
            case NEAR:
                memoryEstimate = _memoryEstimate;
                break;
            default:
                memoryEstimate = 0;
                break;
        }
        return memoryEstimate;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public void executeAction(final OverlayAction action, final IOverlayActionTarget.ExecutionDelegate delegate,
                              final OnEventOverlayBinding.Type actionType) {
        // The action runs on the UI thread, and delegate.done is called on that same thread right
        // after the action returns.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                _audioPlayable.executeAction(action, delegate, actionType);
                delegate.done();
            }
        }, 0, false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap bitmapToDraw = null;
        synchronized (_swapLock) {
            if (_nextOptions != null) {
                bitmapToDraw = _nextOptions.inBitmap;

                _swapOptions = _currentOptions;
                _currentOptions = _nextOptions;
                _currentAsset = _nextAsset;

                _nextOptions = null;
                _nextAsset = null;

                // With the queue now empty, replaying the stored update lets it pick a frame and
                // start its decode. The lock is reentrant, so calling the listener while holding
                // it is allowed.
                if (_pendingProgressUpdate != null) {
                    _progressListener.onProgress(_pendingProgressUpdate.isPlaying,
                            _pendingProgressUpdate.currentProgress, _pendingProgressUpdate.maxProgress);
                }
            } else if (_currentOptions != null && _currentOptions.inBitmap != null) {
                bitmapToDraw = _currentOptions.inBitmap;
            }

            // Nothing is drawn once progress updates are off, even if a bitmap is still held.
            if (bitmapToDraw != null && _progressUpdatesEnabled) {
                // Scales to fit inside the measured size while keeping the aspect ratio, then
                // centres the result. A 100 by 100 bitmap in a 200 by 100 view gets scales 2 and
                // 1, uses 1, and is drawn at 100 by 100 at x 50, y 0. The offsets use integer
                // division, so an odd leftover drops half a pixel.
                float widthScale, heightScale;
                widthScale = (float) getMeasuredWidth() / bitmapToDraw.getWidth();
                heightScale = (float) getMeasuredHeight() / bitmapToDraw.getHeight();
                float scale = Math.min(widthScale, heightScale);
                int drawWidth = Math.round(bitmapToDraw.getWidth() * scale);
                int drawHeight = Math.round(bitmapToDraw.getHeight() * scale);
                int x = Math.round((getMeasuredWidth() - drawWidth) / 2);
                int y = Math.round((getMeasuredHeight() - drawHeight) / 2);

                _canvasRect.set(x, y, x + drawWidth, y + drawHeight);
                canvas.drawBitmap(bitmapToDraw, null, _canvasRect, null);
            }
        }
    }

    /**
     * Latest progress values held while a swap is pending.
     */
    private class PendingProgressUpdate {
        public boolean isPlaying;
        public int currentProgress;
        public int maxProgress;
    }
}
