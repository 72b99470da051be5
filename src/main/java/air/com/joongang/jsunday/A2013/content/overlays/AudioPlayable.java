/*
 * Plays one audio overlay of an article through a MediaPlayer that is created only when needed. An
 * anonymous ContentPlayDelegate drives it, and its play, pause, reset and release steps must run
 * on the main thread. play() registers this object with MediaPlaybackManager, then creates the
 * player and prepares it asynchronously. onPrepared seeks to the saved position and starts
 * playback only if the delegate still reports PLAYING. release() keeps the current position in
 * _seekProgress so a later play() resumes there, while reset() zeroes it. A self-reposting
 * runnable reports progress to an optional listener, and audio focus changes pause, duck or
 * release playback.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker;
import air.com.joongang.jsunday.A2013.content.IPlayableContent;
import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.content.delegates.ContentPlayDelegate;
import air.com.joongang.jsunday.A2013.content.delegates.IPlayable;
import air.com.joongang.jsunday.A2013.content.overlays.binding.IOverlayActionTarget;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.AudioOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.OverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.PauseOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.StartOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.StopOverlayAction;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.utils.MediaUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.CalledFromWrongThreadException;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayable implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener, IPlayableContent, IOverlayActionTarget
{
    /**
     * Receives the current position and the duration cached by onPrepared, both in milliseconds.
     * It is called by the progress runnable, reset() and release().
     */
    public interface ProgressListener
    {
        public void onProgress(boolean isPlaying, int progressMs, int durationMs);
    }

    private final ThreadUtils _threadUtils;
    private final Article _article;
    private final AudioOverlay _audioOverlay;
    private final IPlayable _playDelegate;
    private final OverlayTracker _tracker;
    /**
     * Null whenever no player exists. play() creates it and reset() and release() set it back to
     * null, so every use checks it first.
     */
    private MediaPlayer _mediaPlayer = null;
    /**
     * Position in ms to seek to once the player is prepared. release() stores the current position
     * here and reset() sets it to 0, which decides between resuming and restarting.
     */
    private int _seekProgress = 0;
    /**
     * Stays 0 until the first preparation finishes in onPrepared.
     */
    private int _duration = 0;
    private final AudioManager _audioManager;
    private boolean _hasDeviceAudioFocus = false;
    private final MediaPlaybackManager _mediaPlaybackManager;
    /**
     * True only between onPrepared and the next reset or release. While it is false the player is
     * still loading, so starting it or setting its volume is skipped.
     */
    private boolean _isMediaPlayerPrepared = false;
    private ProgressListener _progressListener = null;
    /**
     * Delay in ms between progress reports while playing. onPrepared may lower it below 314 so
     * that each pause asset gets roughly two updates.
     */
    private int _progressUpdateInterval = 314;
    private final int _pauseAssetCount;
    private final MediaUtils _mediaUtils;

    public AudioPlayable(Article article, AudioOverlay audioOverlay, int pauseAssetCount, OverlayTracker audioTracker, ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaPlaybackManager)
    {
        _pauseAssetCount = pauseAssetCount;
        _tracker = audioTracker;
        _threadUtils = threadUtils;
        _mediaUtils = mediaUtils;
        _audioManager = _mediaUtils.getAudioManager();
        _mediaPlaybackManager = mediaPlaybackManager;

        _article = article;
        _audioOverlay = audioOverlay;

        // Each override runs the base delegate's step first and touches the MediaPlayer only when
        // that step returns true. Inside this class, reset() and release() resolve to these
        // overrides.
        _playDelegate = new ContentPlayDelegate(this)
        {
            @Override
            public boolean play()
            {
                if (!_threadUtils.isMainThread())
                {
                    throw new CalledFromWrongThreadException("Must call play() on main thread");
                }

                if (super.play())
                {
                    _tracker.trackStart(false);

                    // With no player yet, the manager is told first, then a player is built and
                    // prepared asynchronously. Playback itself starts later in onPrepared, if the
                    // delegate then reports PLAYING.
                    if (_mediaPlayer == null)
                    {
                        try
                        {
                            DpsLog.d(DpsLogCategory.AUDIO, "Audio media player is null. Preparing player for playback. continuePlayingInBackground=%b, id=%s",
                                    _audioOverlay.continuePlayingInBackground, _audioOverlay.id);

                            // Background overlays are handed to the manager as the background
                            // playable, which BackgroundAudioService reads to build its
                            // notification. Other overlays become the focus content.
                            if (_audioOverlay.continuePlayingInBackground)
                            {
                                _mediaPlaybackManager.setBackgroundAudioPlayable(AudioPlayable.this);
                            }
                            else
                            {
                                _mediaPlaybackManager.setFocusContent(AudioPlayable.this);
                            }

                            _mediaPlayer = _mediaUtils.getMediaPlayer();
                            _mediaPlayer.setOnCompletionListener(AudioPlayable.this);
                            _mediaPlayer.setOnErrorListener(AudioPlayable.this);
                            _mediaPlayer.setOnPreparedListener(AudioPlayable.this);
                            _mediaPlayer.setDataSource(MainApplication.getAppContext(), _audioOverlay.uri);
                            _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            _mediaPlayer.prepareAsync();
                        }
                        catch (Exception e)
                        {
                            // Any failure while creating or configuring the player tears it down
                            // through this delegate's reset and release, leaving no player and the
                            // position at 0.
                            DpsLog.e(DpsLogCategory.AUDIO, e, "Failed to setDataSource for overlay %s", _audioOverlay.id);
                            reset();
                            release();
                        }
                    }
                    else if (_isMediaPlayerPrepared && !_mediaPlayer.isPlaying())
                    {
                        gainFocusAndStartPlaying();
                    }

                    return true;
                }

                return false;
            }

            @Override
            public boolean pause()
            {
                if (!_threadUtils.isMainThread())
                {
                    throw new CalledFromWrongThreadException("Must call pause() on main thread");
                }

                if (super.pause())
                {
                    if (_mediaPlayer != null && _mediaPlayer.isPlaying())
                    {
                        DpsLog.d(DpsLogCategory.AUDIO, "Pausing audio overlay: %s", _audioOverlay.id);
                        _mediaPlayer.pause();
                    }
                    _tracker.trackStop();
                    return true;
                }

                return false;
            }

            @Override
            public boolean reset()
            {
                if (!_threadUtils.isMainThread())
                {
                    throw new CalledFromWrongThreadException("Must call reset() on main thread");
                }

                // Position and listener are cleared before the base check, so the listener sees 0
                // even when super.reset() declines.
                _seekProgress = 0;
                if (_progressListener != null)
                {
                    _progressListener.onProgress(false, _seekProgress, _duration);
                }

                if (super.reset())
                {
                    DpsLog.d(DpsLogCategory.AUDIO, "Resetting audio overlay: %s", _audioOverlay.id);
                    if (_mediaPlayer != null)
                    {
                        // Releasing here, before release() runs, discards the position. That is
                        // why the stop action and completion call reset() then release(): playback
                        // then restarts from 0.
                        _mediaPlayer.release();
                        _mediaPlayer = null;
                        _isMediaPlayerPrepared = false;
                        abandonFocus();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void release()
            {
                if (!_threadUtils.isMainThread())
                {
                    throw new CalledFromWrongThreadException("Must call release() on main thread");
                }

                super.release();
                if (_mediaPlayer != null)
                {
                    DpsLog.d(DpsLogCategory.AUDIO, "Releasing audio overlay: %s", _audioOverlay.id);
                    // The listener is told playback stopped, using the last known position, before
                    // the final position is read from the player.
                    if (_progressListener != null)
                    {
                        _progressListener.onProgress(false, _seekProgress, _duration);
                    }
                    // Saved so that the next play() creates a new player, which onPrepared seeks
                    // back to this point.
                    _seekProgress = _mediaPlayer.getCurrentPosition();
                    _mediaPlayer.release();
                    _mediaPlayer = null;
                    _isMediaPlayerPrepared = false;
                    abandonFocus();
                }
            }

            @Override
            public boolean changeVolume(float volume)
            {
                // Volume reaches the player only once it is prepared. Otherwise onPrepared applies
                // the delegate's volume when preparation ends.
                if (super.changeVolume(volume))
                {
                    if (_mediaPlayer != null && _isMediaPlayerPrepared)
                    {
                        _mediaPlayer.setVolume(volume, volume);
                    }
                    return true;
                }

                return false;
            }
        };
    }

    /**
     * Setting a listener posts the progress runnable at once, so the listener gets the current
     * state even while paused.
     */
    public void setProgressListener(ProgressListener listener)
    {
        _progressListener = listener;
        if (_progressListener != null)
        {
            _threadUtils.postOnUiThread(_progressRunnable, 0, true);
        }
    }

    public AudioOverlay getAudioOverlay()
    {
        return _audioOverlay;
    }

    public Article getArticle()
    {
        return _article;
    }

    private void gainFocusAndStartPlaying()
    {
        DpsLog.d(DpsLogCategory.AUDIO, "Gain focus and start playing audio for overlay %s", _audioOverlay.id);

        // Playback starts only if focus is granted. A denied request goes through pause(), so the
        // delegate state and tracker show that nothing is playing.
        if (_audioManager.requestAudioFocus(AudioPlayable.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            _hasDeviceAudioFocus = true;
            _mediaPlayer.start();
            if (_progressListener != null)
            {
                // Restarts progress reporting, since the runnable stops reposting itself once
                // playback is not active.
                _threadUtils.postOnUiThread(_progressRunnable, 0, true);
            }
        }
        else
        {
            _playDelegate.pause();
        }
    }

    private void abandonFocus()
    {
        // The flag stops abandonAudioFocus from running when focus was never granted or was
        // already given up. Both reset and release call this method.
        if (_hasDeviceAudioFocus)
        {
            _hasDeviceAudioFocus = false;
            _audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Reposts itself every _progressUpdateInterval ms only while the player is playing. Once
     * playback stops it makes one last report and the loop ends. Tracking is stopped whenever
     * nothing is playing.
     */
    private final Runnable _progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (_progressListener != null)
            {
                boolean isPlaying = false;
                if (_mediaPlayer != null && _isMediaPlayerPrepared)
                {
                    try
                    {
                        // If these calls throw IllegalStateException, the previous position is
                        // reported and isPlaying stays false, which ends the loop.
                        isPlaying = _mediaPlayer.isPlaying();
                        _seekProgress = _mediaPlayer.getCurrentPosition();
                    }
                    catch (IllegalStateException e)
                    {
                        // DO NOTHING
                    }

                    _progressListener.onProgress(isPlaying, _seekProgress, _duration);
                    if (isPlaying)
                    {
                        _threadUtils.postOnUiThread(_progressRunnable, _progressUpdateInterval, true);
                    }
                }
                else
                {
                    _progressListener.onProgress(false, _seekProgress, _duration);
                }
            }

            if (_mediaPlayer == null || !_mediaPlayer.isPlaying())
            {
                _tracker.trackStop();
            }
        }
    };

    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    /**
     * Falls back to the overlay id when the article title is null or blank, and the result is
     * trimmed. For example, a title of "  Intro " shows as "Intro".
     */
    public String getDisplayTitle()
    {
        String title = _article.getTitle();
        if (title == null || title.trim().length() == 0)
        {
            title = _audioOverlay.id;
        }
        return title.trim();
    }

    /**
     * Uses the folio number, or the magazine title when the number is blank. Returns an empty
     * string rather than null when there is no folio or neither value is set.
     */
    public String getDisplaySubtext()
    {
        String subtext = null;
        Folio folio = _article.getFolio();
        if (folio != null)
        {
            subtext = folio.getFolioNumber();
            if (subtext == null || subtext.trim().length() == 0)
            {
                subtext = folio.getMagazineTitle();
            }
        }
        return (subtext == null) ? "" : subtext.trim();
    }

    public int getDuration()
    {
        return _duration;
    }

    public int getProgress()
    {
        return _seekProgress;
    }

    @Override
    public IPlayable getPlayDelegate()
    {
        return _playDelegate;
    }

    @Override
    public void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type overlayType)
    {
        // Stop resets before releasing, so the position is 0 and the player is already gone when
        // release() runs. Other action types are ignored.
        if (action instanceof StartOverlayAction)
        {
            _playDelegate.play();
        }
        else if (action instanceof PauseOverlayAction)
        {
            _playDelegate.pause();
        }
        else if (action instanceof StopOverlayAction)
        {
            _playDelegate.reset();
            _playDelegate.release();
        }
    }

    // OnPreparedListener
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Ensure our callback was called for this content
        if (mp != null && _mediaPlayer == mp)
        {
            // The identity check above ignores callbacks from a player that has since been
            // released and replaced.
            DpsLog.d(DpsLogCategory.AUDIO, "Audio finished preparing. %s", _audioOverlay.id);
            _isMediaPlayerPrepared = true;
            _duration = _mediaPlayer.getDuration();
            if (_duration > 0 && _pauseAssetCount > 0)
            {
                // A 60000 ms clip with 10 pause assets gives 60000 / 10 / 2 = 3000, capped to 314.
                // A 2000 ms clip with 10 assets gives 100 ms.
                _progressUpdateInterval = Math.min(314, (_duration / _pauseAssetCount / 2));
            }

            // Seeks to 0 on a fresh start or to the position saved by release(), and applies any
            // volume change made while preparing.
            _mediaPlayer.seekTo(_seekProgress);
            _mediaPlayer.setVolume(_playDelegate.getVolume(), _playDelegate.getVolume());

            // Starts only if play is still wanted. A pause issued during preparation leaves the
            // player prepared but idle.
            switch (_playDelegate.getPlayState())
            {
                case PLAYING:
                    gainFocusAndStartPlaying();
                    break;
                default:
                    break;
            }
        }
    }

    // OnCompletionListener
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Ensure our callback was called for this content
        if (mp != null && _mediaPlayer == mp)
        {
            // A finished clip ends tracking and is torn down completely, so the next play() starts
            // from the beginning with a new player.
            DpsLog.d(DpsLogCategory.AUDIO, "Audio play completed. Resetting overlay. %s", _audioOverlay.id);
            _tracker.trackStop();
            _playDelegate.reset();
            _playDelegate.release();
        }
    }

    // OnErrorListener
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        DpsLog.e(DpsLogCategory.AUDIO, "An error occured preparing audio for playback (what=%d, extra=%d) (id = %s)", what, extra, _audioOverlay.id);

        // Returning false makes MediaPlayer go on to call onCompletion, which tears the player
        // down.
        return false;
    }

    // AudioManager.OnAudioFocusChangeListener
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                DpsLog.d(DpsLogCategory.AUDIO, "Gained audio focus. Restoring the audio volume back to normal. %s", _audioOverlay.id);
                // Focus regained after ducking restores full volume.
                _playDelegate.changeVolume(1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Resetting the audio overlay. %s", _audioOverlay.id);
                // A permanent loss pauses and then releases the player. The position is kept, so a
                // later play() resumes there.
                _playDelegate.pause();
                _playDelegate.release();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                DpsLog.d(DpsLogCategory.AUDIO, "Temporarily lost audio focus. Decreasing the audio volume until focus is restored. %s", _audioOverlay.id);
                // Ducking lowers volume to 0.2 of normal until AUDIOFOCUS_GAIN restores it to 1.0.
                _playDelegate.changeVolume(0.2f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Pausing the audio overlay. %s", _audioOverlay.id);
                // A transient loss only pauses, keeping the prepared player for a quick resume.
                _playDelegate.pause();
                break;
            default:
                DpsLog.v(DpsLogCategory.AUDIO, "Unhandled audio focus change %d - %s", focusChange, _audioOverlay.id);
                break;
        }
    }
}
