/*
 * Plays one video overlay full screen and keeps its position and playing state in the overlay's
 * view model, which the folio view model hands over. onCreate wires the video view and its
 * controls, and each onResume prepares the view, which leads to onReady. onReady seeks to the
 * saved time and may start playback. onPause copies progress and state into the view model without
 * dispatching and unprepares the view; onDestroy re-sends the final values with dispatch when the
 * activity is finishing. Playback events are reported to the overlay's tracker throughout.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.analytics.overlays.VideoOverlayTracker;
import air.com.joongang.jsunday.A2013.content.delegates.IPlayable;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.VideoOverlay;
import air.com.joongang.jsunday.A2013.folioview.model.ContentViewModel;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.folioview.model.VideoOverlayViewModel;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.DpsActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import javax.inject.Inject;

public class FullscreenVideoActivity extends DpsActivity implements CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener, CustomVideoView.OnReadyListener
{
    @Inject DeviceUtils _deviceUtils;
    @Inject FolioViewModel _folioViewModel;

    /**
     * Read once in the constructor and used each time the controls are repositioned.
     */
    private final boolean _immersiveModeEnabled;
    private VideoOverlayViewModel _videoViewModel;
    private CustomVideoView _videoView = null;
    private FullscreenCustomVideoControls _videoControls = null;
    /**
     * Only the first onReady may auto-start a video that does not play in context; later onReady
     * calls, such as those after a resume, do not.
     */
    private boolean _isFirstTimeBeingReady = true;
    /**
     * Set on every resume. It is cleared either by an auto-start in onReady or by the first
     * play-button press, which then sends the start events before the resume event.
     */
    private boolean _needsAnalyticsStartEvent = false;
    private VideoOverlayTracker _tracker;

    public FullscreenVideoActivity()
    {
        // Injection runs in the constructor rather than in onCreate because the next line already
        // reads _deviceUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _immersiveModeEnabled = _deviceUtils.isImmersiveModeEnabled();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _videoViewModel = _folioViewModel.getFullscreenVideoOverlay();

        // The activity can only run after the folio view model holds a fullscreen video overlay.
        if (_videoViewModel == null)
        {
            throw new IllegalStateException("View model did not contain the video overlay");
        }

        _tracker = _videoViewModel.getTracker();
        // Removed again in onDestroy.
        _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);
        
        final VideoOverlay videoOverlay = _videoViewModel.model;
        setContentView(R.layout.fullscreen_overlay_custom_video);

        _videoView = (CustomVideoView)findViewById(R.id.fullscreen_overlay_custom_video_view);
        _videoView.setDataUri(videoOverlay.uri);
        _videoView.addOnReadyListener(this);
        _videoView.addOnFinishedListener(this);
        _videoView.addOnErrorListener(this);
        _videoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view){
                // The controls are only made visible through toggleControlVisibility, so when
                // pausing is not allowed this activity never shows them.
                if (_videoViewModel.model.allowPause)
                {
                    toggleControlVisibility();
                }
            }
        });

        _videoControls = (FullscreenCustomVideoControls)findViewById(R.id.fullscreen_overlay_custom_video_controls);
        _videoControls.setCustomVideoView(_videoView);
        // The controls start hidden and appear on the first tap.
        _videoControls.setVisibility(View.INVISIBLE);
        _videoControls.setFullscreenState(CustomVideoControls.FullscreenState.YES);
        _videoControls.getFullscreenClickedSignal().add(_fullscreenButtonClickedHandler);
        _videoControls.getTogglePlayClickedSignal().add(_togglePlayButtonClickedHandler);

        // A saved seek time equal to the finished seek time means the last viewing ran to the end,
        // which onFinishedPlaying records. Resetting the view model makes the video start over
        // instead of opening at its end.
        if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime())
        {
            _videoViewModel.reset();
        }
    }

    @Override
    public void onReady()
    {
        adjustVideoControlsPositionInImmersiveMode();

        final int seekTime = _videoViewModel.getSeekTime();
        // seekTime is the value onPause stored, so playback continues where it was before a
        // rotation or a trip to the background.
        _videoView.seekTo(seekTime, true);

        _videoControls.setSeekBarProgress(seekTime);

        // Start the video if it was playing, or if it doesn't play in context and
        // this is the first time the video is being opened.
        if (_videoViewModel.isPlaying() || (!_videoViewModel.model.playInContext && _isFirstTimeBeingReady))
        {
            // The start is tracked here, so a later play-button press does not report a second
            // start.
            _needsAnalyticsStartEvent = false;

            // A video that does not play in context begins fresh when it opens full screen and is
            // tracked as a start; an in-context video continues from the page and is tracked as a
            // resume.
            if (!_videoViewModel.model.playInContext)
            {
                _tracker.trackVideoStart(_videoView.getProgress(), _videoView.getDuration());
            }
            else
            {
                _tracker.trackVideoResume(_videoView.getProgress());
            }                
            _videoView.play();
        }

        _isFirstTimeBeingReady = false;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfiguration)
    {
        super.onConfigurationChanged(newConfiguration);
        // The real display size changes with rotation, so the controls' top margin is recomputed.
        adjustVideoControlsPositionInImmersiveMode();
    }

    @Override
    public void onFinishedPlaying()
    {
        _tracker.trackVideoStop(_videoView.getProgress());
        // The end position is stored before reset so the view model keeps it; the next onCreate
        // compares the seek time against it.
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());
        _videoViewModel.reset();
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Progress and state are copied only from a prepared view. DispatchChange.NO keeps
        // listeners from being notified until onDestroy sends the final values.
        if (_videoView.isPrepared())
        {
            _videoViewModel.setSeekTime(_videoView.getProgress(), _videoView, ContentViewModel.DispatchChange.NO);

            // If the activity wasn't finishing or encountering configuration changes we don't want to resume the video after coming back to the activity.
            if (isChangingConfigurations() || isFinishing())
            {
                _videoViewModel.setPlaying((_videoView.getState() == CustomVideoView.State.PLAYING), _videoView, ContentViewModel.DispatchChange.NO);
            }
            else
            {
                _videoViewModel.setPlaying(false, _videoView, ContentViewModel.DispatchChange.NO);
            }
        }

        // Pausing happens after the state was saved, so a video that was playing is still recorded
        // as playing across a configuration change.
        if (_videoView.getState() == CustomVideoView.State.PLAYING)
        {
            _tracker.trackVideoPause(_videoView.getProgress());
            _videoView.pause();
        }

        // Releases the player. onResume prepares it again, and that leads back to onReady.
        _videoView.unprepare();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _needsAnalyticsStartEvent = true;
        _videoView.prepare();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The values that onPause saved silently are set again with DispatchChange.YES so that
        // listeners receive the final playing state and position.
        if (isFinishing())
        {
            _videoViewModel.setPlaying(_videoViewModel.isPlaying(), _videoView, ContentViewModel.DispatchChange.YES);
            _videoViewModel.setSeekTime(_videoViewModel.getSeekTime(), _videoView, ContentViewModel.DispatchChange.YES);

            if (!_videoViewModel.model.playInContext)
            {
                // Mirrors onReady, which tracks a start only for videos that do not play in
                // context.
                _tracker.trackVideoStop(_videoView.getProgress());
            }
        }

        // Removing the handler stops the view model from calling back into an activity that has
        // been destroyed.
        _videoView.close();
        _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Zero for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }    

    @Override
    protected void onNewIntent(Intent intent)
    {
        // If the activity is launched while it's already running, just recreate it.
        recreate();
    }

    @Override
    public void onError(final MediaPlayer player, final int what, final int extra)
    {
        // Errors are handled as the end of playback: the stop is tracked, the position is stored
        // and the activity finishes.
        DpsLog.e(DpsLogCategory.VIDEO, "An error occured while rendering fullscreen video (what=%d, extra=%d).", what, extra);
        onFinishedPlaying();
    }

    /**
     * The fullscreen button on the controls leaves full screen by finishing; onDestroy then
     * dispatches the state.
     */
    private Signal.Handler<Void> _fullscreenButtonClickedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(final Void eventData)
        {
            finish();
        }
    };

    /**
     * For any dispatch whose data is not this handler object, if the view model no longer reports
     * playing, the video is closed and the activity finishes.
     */
    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
        @Override
        public void onDispatch(final Object eventData)
        {
            if (eventData != this)
            {
                if (!_videoViewModel.isPlaying())
                {
                    _videoView.close();
                    FullscreenVideoActivity.this.finish();
                }
            }
        }
    };
    
    /**
     * Receives the state the play button asks for. PLAYING and PAUSED are handled, and any other
     * value throws.
     */
    private final Signal.Handler<IPlayable.PlayState> _togglePlayButtonClickedHandler = new Signal.Handler<IPlayable.PlayState>() {
        @Override
        public void onDispatch(final IPlayable.PlayState playState)
        {
            if (playState == IPlayable.PlayState.PLAYING)
            {
                if(_needsAnalyticsStartEvent){
                    _needsAnalyticsStartEvent = false;
                    _tracker.trackStart(false);
                    _tracker.trackVideoStart(_videoView.getProgress(), _videoView.getDuration());
                }
                _tracker.trackVideoResume(_videoView.getProgress());
                _videoView.play();
            }
            else if (playState == IPlayable.PlayState.PAUSED)
            {
                _tracker.trackVideoPause(_videoView.getProgress());
                _videoView.pause();
            }
            else
            {
                throw new IllegalArgumentException("Unexpected play state: " + playState);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event)
    {
        // super runs first so views still receive the touch, and its result is returned unchanged.
        // While the controls are visible, holding a finger down stops the hide timer.
        final boolean result = super.dispatchTouchEvent(event);

        if (_videoControls.getVisibility() == View.VISIBLE)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Touch down, cancel the hide timer.
                _videoControls.setHideTimerEnabled(false);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Touch up, (re)start the hide timer.
                _videoControls.setHideTimerEnabled(true);
            }
        }

        return result;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Tracks a stop when the activity goes to the background. Finishing is covered by
        // onDestroy, and configuration changes are skipped because playback continues.
        if (!isChangingConfigurations() && !isFinishing())
        {
            _tracker.trackVideoStop(_videoView.getProgress());
        }
    }

    private void toggleControlVisibility()
    {
        // A start is sent on every tap, whether the tap shows or hides the controls.
        _tracker.trackStart(false);
        if (_videoControls.getVisibility() == View.VISIBLE)
        {
            // The hide timer runs only while the controls are visible: it is stopped before hiding
            // and started after showing.
            _videoControls.setHideTimerEnabled(false);
            _videoControls.setVisibility(View.INVISIBLE);
        }
        else
        {
            _videoControls.setVisibility(View.VISIBLE);
            _videoControls.setHideTimerEnabled(true);
        }
    }

    /**
     * getRealSize needs a newer API level, so the lint warning is suppressed; the call is only
     * reached when immersive mode is enabled.
     */
    @SuppressLint("NewApi")
    private void adjustVideoControlsPositionInImmersiveMode()
    {
        // In immersive mode the video controls are moved up so they don't overlap
        // the soft navigation bar.
        if (_immersiveModeEnabled)
        {
            // The real size includes the area under the soft navigation bar. For example, a real
            // height of 1920, controls 120 high and a bar of 144 give a top margin of 1920 − 120 −
            // 144 = 1656.
            final Point realSize = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(realSize);

            final RelativeLayout.LayoutParams fullscreenControlsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, _videoControls.getHeight());
            fullscreenControlsLayoutParams.topMargin = realSize.y - _videoControls.getHeight() - _deviceUtils.getSoftNavigationBarHeight();

            _videoControls.setLayoutParams(fullscreenControlsLayoutParams);
        }
    }
}
