package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.content.delegates.IPlayable;
import air.com.joongang.jsunday.A2013.content.overlays.AudioPlayable;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.AudioOverlay;
import air.com.joongang.jsunday.A2013.folioview.FolioActivity;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.MediaUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Media playback manager is responsible for handling media playback and
 * media button presses.
 */
@Singleton
public class MediaPlaybackManager extends BroadcastReceiver {

    /**
     * The foreground playable that is playable based upon what article is in view.
     */
    private IPlayableContent _foregroundPlayable = null;

    /**
     * The background playable that is playable based upon background audio service.
     */
    private static AudioPlayable _backgroundAudioPlayable = null;

    /**
     * The remote control client used to display information on the lock screen.
     */
    private RemoteControlClient _backgroundAudioRemoteControlClient = null;

    /**
     * Manipulate media controls.
     */
    @Inject
    MediaUtils _mediaUtils;

    @Inject
    ActivityLifecycleService _activityLifecycleService;

    @Inject
    public MediaPlaybackManager() {
        // Injection is skipped when no application exists, leaving both injected fields null; the
        // listener registration below is guarded for that case.
        if (MainApplication.getApplication() != null) {
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }
        if (_activityLifecycleService != null && _activityLifecycleService.getActivityPausedSignal() != null) {
            _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        }
    }

    /**
     * Set the focus content
     * @param playable The article in focus for the current article layer.
     */
    public void setFocusContent(final IPlayableContent playable) {
        // Identity comparison: setting the same object again does nothing and does not stop it.
        if (_foregroundPlayable != playable) {
            // A new foreground item stops background audio; clearing the foreground (null) leaves
            // background audio playing.
            stopPlayables(playable != null, true);
            _foregroundPlayable = playable;
        }
    }

    /**
     * Set the background audio artifact.
     * @param playable The background audio artifact.
     */
    public void setBackgroundAudioPlayable(final AudioPlayable playable) {
        if (_backgroundAudioPlayable != playable) {
            // Background audio always stops the foreground; the old background is stopped only
            // when replacing it with non-null.
            stopPlayables(true, playable != null);
            if (_backgroundAudioPlayable != null) {
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
            }
            _backgroundAudioPlayable = playable;
            if (_backgroundAudioPlayable != null) {
                // The listener is called once at once so the notification and lock screen match
                // the new playable's current state.
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
                _backgroundAudioPlayStateListener.onPlayStateChange(_backgroundAudioPlayable, _backgroundAudioPlayable.getPlayDelegate().getPlayState());
            }
        }

        // Runs even when the playable is unchanged, so lock-screen metadata and the remote control
        // client are refreshed on every call.
        if (_backgroundAudioPlayable != null) {
            // Register this object to receive media button events.
            _backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);
            // There is an audio to play. Display its information on the lock screen.
            final String displayDescription = _backgroundAudioPlayable.getDisplaySubtext();
            _backgroundAudioRemoteControlClient.editMetadata(true)
              .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _backgroundAudioPlayable.getDisplayTitle())
              .putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, displayDescription)
              .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, displayDescription)
              .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, displayDescription)
              .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, _backgroundAudioPlayable.getDuration())
              .apply();
            // The lock screen is shown as playing here regardless of the delegate's actual state;
            // the listener corrects it on the next state change.
            _backgroundAudioRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        } else if (_backgroundAudioRemoteControlClient != null) {
            // There is no audio to play. Release our media focus.
            _mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
            _backgroundAudioRemoteControlClient = null;
        }
    }

    /**
     * Stop the non-active playables that are playing.
     * @param stopBackground Stop the backround audio if it is playing.
     * @param stopForeground Stop the foreground audio if it is playing.
     */
    private void stopPlayables(final boolean stopBackground, final boolean stopForeground) {
        if (_backgroundAudioPlayable != null && stopBackground) {
            _backgroundAudioPlayable.getPlayDelegate().pause();
            _backgroundAudioPlayable.getPlayDelegate().release();
        }

        if ((_foregroundPlayable != null) && stopForeground) {
            _foregroundPlayable.getPlayDelegate().pause();
            _foregroundPlayable.getPlayDelegate().release();
            // Clearing the field means a later setFocusContent with the same object is treated as
            // a change.
            _foregroundPlayable = null;
        }
    }

    /**
     * @return The article in focus for the current article layer.
     */
    public IPlayableContent getFocusContent() {
        return _foregroundPlayable;
    }

    /**
     * @return The background playable representing background audio.
     */
    public AudioPlayable getBackgroundAudioPlayable() {
        return _backgroundAudioPlayable;
    }

    /**
     * Called when the current article that is in view changes.
     */
    public void onFocusArticleChanged() {
        if (_foregroundPlayable != null) {
            // Unlike stopPlayables, this resets rather than pauses before releasing.
            _foregroundPlayable.getPlayDelegate().reset();
            _foregroundPlayable.getPlayDelegate().release();
            _foregroundPlayable = null;
        }
    }

    /**
     * Stops the background audio if it belongs to the given folio.
     */
    private void stopBackgroundAudio(final Folio folio) {

        // Compares folios by identity; a playable with no article would fail here.
        if ((_backgroundAudioPlayable != null) && _backgroundAudioPlayable.getArticle().getFolio() == folio) {
            _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "STOP_BACKGROUND_AUDIO");
        }
    }

    /**
     * Stops background audio of a folio whose download was cancelled.
     */
    public void informOfDownloadCancellation(final Folio folio) {
        stopBackgroundAudio(folio);
    }

    /**
     * Stops background audio of a folio that is archived.
     */
    public void informOfArchive(final Folio folio) {
        stopBackgroundAudio(folio);
    }

    /**
     * Handles audio output changes and media button presses.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // The extra is read for every action but only used for media buttons.
        final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {

            // Only audio foreground content is paused when output becomes noisy; other foreground
            // types keep playing.
            if (_foregroundPlayable instanceof AudioPlayable) {
                final IPlayable foregroundPlayableDelegate = _foregroundPlayable.getPlayDelegate();
                final AudioOverlay foregroundAudioOverlay = ((AudioPlayable) _foregroundPlayable).getAudioOverlay();
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing foreground audio. %s", foregroundAudioOverlay.id);
                foregroundPlayableDelegate.pause();
            }

            if (_backgroundAudioPlayable != null) {
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing background audio. %s", _backgroundAudioPlayable.getAudioOverlay().id);
                _backgroundAudioPlayable.getPlayDelegate().pause();
            }

        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action) && _backgroundAudioPlayable != null && event.getAction() == KeyEvent.ACTION_UP) {
            String commandAction = null;

            // Keys not listed leave commandAction null and send nothing.
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    commandAction = "PLAY_BACKGROUND_AUDIO";
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    commandAction = "TOGGLE_BACKGROUND_AUDIO";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    commandAction = "PAUSE_BACKGROUND_AUDIO";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    commandAction = "STOP_BACKGROUND_AUDIO";
                    break;
            }

            if (commandAction != null) {
                _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, commandAction);
            }
        }
    }

    /**
     * Once the background audio playable changes state, we send an intent
     * to the background audio service to update the notification and update
     * the play state shown on the lock screen.
     */
    private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener = new IPlayable.OnPlayStateChangedListener() {
        @Override
        public void onPlayStateChange(final IPlayableContent playable, final IPlayable.PlayState playState) {
            // Events from a playable that is no longer the background one are ignored.
            if (_backgroundAudioPlayable == playable) {
                _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "UPDATE_BACKGROUND_AUDIO_NOTIFICATION");
                if (_backgroundAudioRemoteControlClient != null) {
                    _backgroundAudioRemoteControlClient.setPlaybackState(playState == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        }
    };

    /**
     * When a Folio activity pauses, the foreground playable is paused and released.
     * It is forgotten if the activity is finishing.
     */
    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            // The foreground is released on every FolioActivity pause but kept as the focus unless
            // the activity is finishing, so it can be resumed.
            if (activity instanceof FolioActivity && _foregroundPlayable != null) {
                _foregroundPlayable.getPlayDelegate().pause();
                _foregroundPlayable.getPlayDelegate().release();
                if (activity.isFinishing()) {
                    _foregroundPlayable = null;
                }
            }
        }
    };
}
