/*
 * Keeps a foreground notification for the audio overlay that MediaPlaybackManager holds as its
 * background playable. Notification button intents are turned into play, pause, toggle and stop
 * calls on that playable's delegate. Each start command re-reads the playable and rebuilds the
 * notification. The service stops itself when there is no playable, when the playable is reset, or
 * on stop.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.content.delegates.IPlayable;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import javax.inject.Inject;

public class BackgroundAudioService extends Service
{
    /**
     * Package and class name address the button intents back to this service.
     */
    public static final String PACKAGE_NAME = MainApplication.getApplication().getPackageName();
    public static final String CLASS_NAME = BackgroundAudioService.class.getCanonicalName();

    private AudioPlayable _playable = null;
    @Inject MediaPlaybackManager _mediaPlaybackManager;
    @Inject OverlayFactory _overlayFactory;
    private RemoteViews _remoteView = null;
    private NotificationCompat.Builder _builder = null;

    @Override
    public void onCreate()
    {
        // Injection must come first, since the factory and manager fields are null until then.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _remoteView = _overlayFactory.getViewForAudioNotification();
        _remoteView.setImageViewResource(R.id.previousButton, 2130837521);

        _builder = _overlayFactory.getBuilderForAudioNotification(this);
        _builder.setSmallIcon(2130837523);
        _builder.setOngoing(true);
        _builder.setContent(_remoteView);

        updatePlayable();
    }

    private void updatePlayable()
    {
        _playable = _mediaPlaybackManager.getBackgroundAudioPlayable();
        // With no background playable there is nothing to show, so the service stops instead of
        // going to the foreground.
        if (_playable == null)
        {
            DpsLog.e(DpsLogCategory.AUDIO, "Failed to retrieve background audio playable for notification. Will not display notification.");
            stopSelf();
        }
        else
        {
            String displayTitle = _playable.getDisplayTitle();
            _builder.setTicker(displayTitle);
            _remoteView.setTextViewText(R.id.title, displayTitle);
            _remoteView.setTextViewText(R.id.caption, _playable.getDisplaySubtext());

            Intent playIntent = new Intent("TOGGLE_BACKGROUND_AUDIO");
            playIntent.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
            playIntent.setClassName(PACKAGE_NAME, CLASS_NAME);

            // Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT. Their different
            // actions keep them separate, and the flag refreshes their extras on each rebuild.
            _remoteView.setOnClickPendingIntent(2131099690, PendingIntent.getService(MainApplication.getAppContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent stopIntent = new Intent("STOP_BACKGROUND_AUDIO");
            stopIntent.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
            stopIntent.setClassName(PACKAGE_NAME, CLASS_NAME);

            _remoteView.setOnClickPendingIntent(R.id.cancelButton, PendingIntent.getService(MainApplication.getAppContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Reusing id 11 replaces the same notification on every update rather than adding
            // another.
            startForeground(11, _builder.build());
        }
    }

    /**
     * Refreshes the toggle button image for the current state. A RESET playable stops the service
     * without reposting the notification.
     */
    private void updatePlayState()
    {
        switch(_playable.getPlayDelegate().getPlayState())
        {
            case PAUSED:
                _remoteView.setImageViewResource(2131099690, 2130837523);
                break;
            case PLAYING:
                _remoteView.setImageViewResource(2131099690, 2130837522);
                break;
            case RESET:
                stopSelf();
                return;
        }

        startForeground(11, _builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart delivers a null intent
        String action = intent != null ? intent.getAction() : null;

        // Reloading first makes every action target the playable the manager holds now. If there
        // is none, updatePlayable has already stopped the service.
        updatePlayable();

        if (_playable != null)
        {
            IPlayable playDelegate = _playable.getPlayDelegate();

            if ("TOGGLE_BACKGROUND_AUDIO".equals(action))
            {
                switch(playDelegate.getPlayState())
                {
                    case PLAYING:
                        playDelegate.pause();
                        break;
                    case PAUSED:
                        playDelegate.play();
                        break;
                    case RESET:
                        stopSelf();
                        break;
                }
            }
            else if ("PLAY_BACKGROUND_AUDIO".equals(action))
            {
                playDelegate.play();
            }
            else if ("PAUSE_BACKGROUND_AUDIO".equals(action))
            {
                playDelegate.pause();
            }
            else if ("UPDATE_BACKGROUND_AUDIO_NOTIFICATION".equals(action))
            {
                updatePlayState();
            }
            else if ("STOP_BACKGROUND_AUDIO".equals(action))
            {
                playDelegate.reset();
                // Clearing the manager's background playable before stopping keeps a later start
                // from rebuilding the notification for this overlay.
                _mediaPlaybackManager.setBackgroundAudioPlayable(null);
                stopSelf();
            }
        }

        // START_STICKY has the system restart the service after it is killed. The restart rebuilds
        // the notification from the manager's current playable.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
