/*
 * On-screen control bar for a CustomVideoView, with a play/pause button, a fullscreen button and a
 * seek bar. Button clicks do not act on the video; they are dispatched through two signals built
 * from the injected SignalFactory and exposed by package-private getters. Once setCustomVideoView
 * is called, the bar listens to the video, so the video sets the seek bar range, position and play
 * icon, while user drags on the bar pause, seek and resume the video. Each interaction restarts a
 * four-second timer that makes the controls invisible.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.content.delegates.IPlayable.PlayState;
import air.com.joongang.jsunday.A2013.content.overlays.CustomVideoView.OnPlayStateChangeListener;
import air.com.joongang.jsunday.A2013.content.overlays.CustomVideoView.OnPlayStateChangeListener.Playing;
import air.com.joongang.jsunday.A2013.content.overlays.CustomVideoView.OnProgressListener;
import air.com.joongang.jsunday.A2013.content.overlays.CustomVideoView.OnReadyListener;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.signal.SignalFactory.SignalImpl;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import javax.inject.Inject;

    public class CustomVideoControls extends FrameLayout 
            implements OnSeekBarChangeListener, OnPlayStateChangeListener, OnProgressListener, OnReadyListener {
        public static enum FullscreenState {
            YES, NO
        }

        /**
         * Set by the injection call in the constructor, which must come before the two
         * createSignal calls that read it.
         */
        @Inject SignalFactory _signalFactory;
        
        protected CustomVideoView _videoView;
        
        private final SignalImpl<PlayState> _togglePlayClickedSignal;
        private final SignalImpl<Void> _fullscreenClickedSignal;
        
        private final ImageButton _togglePlayButton;
        private final ImageButton _fullscreenButton;
        private final SeekBar _seekBar;
        
        /**
         * Set when a drag starts on a playing video, so onStopTrackingTouch knows to resume;
         * cleared when the drag ends.
         */
        private boolean _wasPlaying;
        /**
         * Applied in onReady after the bar's max has been set from the video duration, because
         * SeekBar clamps progress to the current max.
         */
        private int _seekToWhenReady = 0;
        
        public CustomVideoControls(Context context, AttributeSet attrs) {
            super(context, attrs);
            
            ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

            _togglePlayClickedSignal = _signalFactory.createSignal();
            _fullscreenClickedSignal = _signalFactory.createSignal();
            
            // Inflates into this FrameLayout, so the findViewById calls below find the button and
            // seek bar children.
            inflate(getContext(), R.layout.view_video_controller, this);
            
            _togglePlayButton = (ImageButton) findViewById(R.id.button_toggle_play);
            _togglePlayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches the state the user wants next, not the current one: a playing
                    // video yields PAUSED, anything else PLAYING.
                    if (_videoView != null) {
                        if (_videoView.isPlaying()) {
                            _togglePlayClickedSignal.dispatch(PlayState.PAUSED);
                        }
                        else {
                            _togglePlayClickedSignal.dispatch(PlayState.PLAYING);
                        }
                        
                        setHideTimerEnabled(true);
                    }
                }
            });
            
            _fullscreenButton = (ImageButton) findViewById(R.id.button_toggle_fullscreen);
            _fullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Void signal has no payload, so null is dispatched.
                    _fullscreenClickedSignal.dispatch(null);
                    setHideTimerEnabled(true);
                }
            });
            
            _seekBar = (SeekBar) findViewById(R.id.seek_bar);
            _seekBar.setOnSeekBarChangeListener(this);
        }
        
        public void setCustomVideoView(CustomVideoView videoView) {
            // Unregisters from the previous video so it no longer drives these controls; the new
            // videoView must be non-null since the add calls dereference it.
            if (_videoView != null) {
                _videoView.removeOnReadyListener(this);
                _videoView.removeOnProgressListener(this);
                _videoView.removeOnPlayStateChangeListener(this);
            }
            
            _videoView = videoView;
            
            _videoView.addOnReadyListener(this);
            _videoView.addOnProgressListener(this);
            _videoView.addOnPlayStateChangeListener(this);
        }
        
        public int getSeekBarProgress() {
            return _seekBar.getProgress();
        }
        
        public void setSeekBarProgress(int progress) {
            // Also kept for onReady, because the bar's max may not match the video duration yet;
            // e.g. progress 15000 set while max is still 100 would otherwise clamp to 100.
            _seekToWhenReady = progress;
            _seekBar.setProgress(progress);
        }
        
        public void setHideTimerEnabled(boolean enabled) {
            // Does nothing while the bar is not visible. Enabling cancels any pending hide before
            // posting a new one, so repeated clicks extend the 4000 ms delay instead of stacking
            // callbacks.
            if (getVisibility() == VISIBLE) {
                if (enabled) {
                    removeCallbacks(_hideControlsRunnable);
                    postDelayed(_hideControlsRunnable, 4000);
                }
                else {
                    removeCallbacks(_hideControlsRunnable);
                }
            }
        }
        
        void setFullscreenState(FullscreenState state) {
            if (state == null) {
                throw new IllegalArgumentException("State must be non-null!");
            }
            
            if (state == FullscreenState.YES) {
                _fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.rb_btn_sm_fullscreen));
            }
            else {
                _fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.rb_btn_sm_standard));
            }
        }
        
        Signal<PlayState> getTogglePlayClickedSignal() {
            return _togglePlayClickedSignal;
        }
        
        Signal<Void> getFullscreenClickedSignal() {
            return _fullscreenClickedSignal;
        }
        
        /**
         * Uses INVISIBLE, so the bar keeps its layout space; no method of this class makes it
         * visible again.
         */
        private Runnable _hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
            }
        };
        
        @Override
        public void onReady() {
            if (_videoView != null) {
                // Bar units match getDuration, onProgress and seekTo, so progress is a video
                // position; with duration 60000 and a pending 15000 the thumb sits a quarter
                // along.
                _seekBar.setMax(_videoView.getDuration());
                _seekBar.setProgress(_seekToWhenReady);
            }
        }

        @Override
        public void onProgress(int progress) {
            // SeekBar reports this programmatic change to onProgressChanged with fromUser false,
            // so playback updates never loop back into seekTo.
            _seekBar.setProgress(progress);
        }
        
        @Override
        public void onPlayStateChange(Playing playing) {
            Resources res = getResources();
            if (playing == Playing.YES) {
                _togglePlayButton.setImageDrawable(res.getDrawable(R.drawable.rb_btn_sm_pause));
            }
            else {
                _togglePlayButton.setImageDrawable(res.getDrawable(R.drawable.rb_btn_sm_play));
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (_videoView != null) {
                // Only user drags seek the video, and each one restarts the hide timer.
                if (fromUser) {
                    _videoView.seekTo(_seekBar.getProgress(), true);
                    setHideTimerEnabled(true);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (_videoView != null) {
                // Remembers whether playback was running when the drag began; the video is paused
                // either way so seeking happens while stopped.
                if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                    _wasPlaying = true;
                }

                _videoView.pause();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (_videoView != null) {
                // Resumes only if playback was running at drag start, then resets the flag for the
                // next drag.
                if (_wasPlaying) {
                    _videoView.play();
                }
                _wasPlaying = false;
            }
            
        }
    }
