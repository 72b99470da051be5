package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.content.overlays.AudioPlayable;
import air.com.joongang.jsunday.A2013.content.overlays.BackgroundAudioService;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per graph, so every caller shares the same cached AudioManager.
 */
@Singleton
public class MediaUtils {

	private final AudioManager _audioManager;

	@Inject
	public MediaUtils() {
		// The AudioManager is looked up once here from the application context, so construction
		// needs MainApplication's context to exist already.
		_audioManager = (AudioManager) MainApplication.getAppContext()
				.getSystemService(Context.AUDIO_SERVICE);
	}

	// ///////////////////////////////////////////////////////////////////////
	// RemoteControlClient utility methods
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Register MediaButtonEventReceiver
	 * 
	 * It's a wrapper for AudioManager#registerMediaButtonEventReceiver()
	 * 
	 * @param broadcastReceiver
	 *            the receiver for media button events
	 */
	public void registerMediaButtonEventReceiver(BroadcastReceiver broadcastReceiver) {
        // The receiver is identified only by its class name inside this package, so it must be a
        // manifest-declared receiver; an anonymous or dynamically registered instance would not be
        // found.
        ComponentName mediaButtonReceiver = new ComponentName(
        		MainApplication.getAppContext().getPackageName(),
        		broadcastReceiver.getClass().getName());
        _audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
	}
	
	/**
	 * Register RemoteControlClient
	 *
	 * It's a wrapper for AudioManager#registerRemoteControlClient()
	 *
	 * @param broadcastReceiver
	 *            the receiver for media button events
	 * @return the registered RemoteControlClient
	 */
	public RemoteControlClient registerRemoteControlClient(final BroadcastReceiver broadcastReceiver) {
        // The media button receiver is registered before the client because the client's
        // PendingIntent targets that same component.
        registerMediaButtonEventReceiver(broadcastReceiver);

        final ComponentName mediaButtonReceiver = new ComponentName(
        		MainApplication.getAppContext().getPackageName(),
        		broadcastReceiver.getClass().getName());

    	final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    	mediaButtonIntent.setComponent(mediaButtonReceiver);

    	// Request code 0 and flags 0 mean a second call with the same receiver class gets back the
    	// matching existing PendingIntent instead of a new one.
    	final PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(
    			MainApplication.getAppContext(), 0, mediaButtonIntent, 0);

    	final RemoteControlClient remoteControlClient = new RemoteControlClient(
    			mediaButtonPendingIntent);

    	// Registration happens before the flags are set; callers get a client already registered
    	// with the AudioManager and must pass it to unregisterRemoteControlClient to release it.
    	_audioManager.registerRemoteControlClient(remoteControlClient);

        // Only play, pause and stop are advertised; next, previous and other transport keys are
        // not offered.
        remoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                RemoteControlClient.FLAG_KEY_MEDIA_STOP
                );

        return remoteControlClient;
	}

	/**
	 * Unregister RemoteControlClient
	 * 
	 * It's a wrapper for AudioManager#unregisterRemoteControlClient()
	 * 
	 * @param remoteControlClient
	 *            to unregister
	 */
	public void unregisterRemoteControlClient(final RemoteControlClient remoteControlClient) {
		_audioManager.unregisterRemoteControlClient(remoteControlClient);
	}

	// ///////////////////////////////////////////////////////////////////////
	// MediaPlayer utility methods
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Return AudioManager
	 * 
	 * @return _audioManager, cached in constructor
	 */
	public AudioManager getAudioManager() {
		return _audioManager;
	}

	/**
	 * Return MediaPlayer
	 * 
	 * @return MediaPlayer, instantiated with new MediaPlayer()
	 */
	public MediaPlayer getMediaPlayer() {
		// A new player is returned on every call, so the caller owns it and must release it.
		return new MediaPlayer();
	}

	/**
	 * Start BackgroundAudioService
	 */
	public void startBackgroundAudioService(AudioPlayable audioPlayable, String playerAction) {
    	// playerAction becomes the intent action that the service reads to pick what to do.
    	Intent audioPlayerIntent = new Intent(playerAction);

    	// Pass the uri of the AudioOverlay
    	// to BackgroundAudioService
    	audioPlayerIntent.putExtra("playable_uri", String.valueOf(audioPlayable.getAudioOverlay().uri));

    	// Set Cooperative component : Background Audio Service
    	audioPlayerIntent.setClassName(BackgroundAudioService.PACKAGE_NAME,
    			BackgroundAudioService.CLASS_NAME);

    	// Start Background Audio Service
    	MainApplication.getAppContext().startService(audioPlayerIntent);		
	}
	
}
