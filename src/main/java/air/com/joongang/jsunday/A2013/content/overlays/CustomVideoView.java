package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.utils.MediaUtils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Plays a video file on the platform's MediaPlayer, like a VideoView, and reports to its listeners
 * when it is ready, how far it has played, when it starts or stops playing, when it reaches the
 * end and when the player fails. The player exists only between prepare() and unprepare(); the
 * position is kept across the two, so preparing again resumes where it was. The picture keeps its
 * aspect ratio inside the view. All calls belong on the main thread.
 */
public class CustomVideoView extends TextureView
{
	/**
	 * UNPREPARED has no player, PREPARING waits for it, PAUSED and PLAYING are prepared.
	 */
	public enum State
	{
		UNPREPARED,
		PREPARING,
		PAUSED,
		PLAYING
	}

	public interface OnPlayStateChangeListener
	{
		public enum Playing
		{
			YES,
			NO
		}

		void onPlayStateChange(Playing playing);
	}

	public interface OnProgressListener
	{
		/**
		 * The position in milliseconds, reported while playing and after a seek.
		 */
		void onProgress(int progress);
	}

	public interface OnReadyListener
	{
		/**
		 * Called once the player has prepared, so the duration is known and playback can start.
		 */
		void onReady();
	}

	public interface OnErrorListener
	{
		/**
		 * The player has failed and has been released; what and extra are MediaPlayer's error
		 * codes.
		 */
		void onError(MediaPlayer player, int what, int extra);
	}

	public interface OnFinishedListener
	{
		void onFinishedPlaying();
	}

	/**
	 * Milliseconds between progress reports while playing.
	 */
	private static final int PROGRESS_INTERVAL = 250;

	@Inject MediaUtils _mediaUtils;

	/**
	 * Uses the main looper, so progress reports run on the thread whose state changes they read.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());
	/**
	 * Every dispatch walks over a copy of its list, so a listener may add or remove listeners
	 * while being called.
	 */
	private final List<OnPlayStateChangeListener> _playStateChangeListeners = new ArrayList<OnPlayStateChangeListener>();
	private final List<OnProgressListener> _progressListeners = new ArrayList<OnProgressListener>();
	private final List<OnReadyListener> _readyListeners = new ArrayList<OnReadyListener>();
	private final List<OnErrorListener> _errorListeners = new ArrayList<OnErrorListener>();
	private final List<OnFinishedListener> _finishedListeners = new ArrayList<OnFinishedListener>();

	private Uri _dataUri = null;
	private MediaPlayer _player = null;
	private Surface _surface = null;
	private State _state = State.UNPREPARED;
	/**
	 * Last known position and duration in milliseconds, read while there is no prepared player.
	 */
	private int _progress = 0;
	private int _duration = 0;
	private int _videoWidth = 0;
	private int _videoHeight = 0;

	public CustomVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

		setSurfaceTextureListener(_surfaceTextureListener);
	}

	public void setDataUri(Uri uri)
	{
		_dataUri = uri;
	}

	/**
	 * Creates the player and starts preparing it; the ready listeners hear when it is done. Does
	 * nothing while a player exists. A file that cannot be opened reaches the error listeners.
	 */
	public void prepare()
	{
		if (_player != null)
		{
			return;
		}

		_player = _mediaUtils.getMediaPlayer();
		_player.setOnPreparedListener(_preparedListener);
		_player.setOnCompletionListener(_completionListener);
		_player.setOnErrorListener(_errorListener);
		_player.setOnVideoSizeChangedListener(_videoSizeChangedListener);
		// Set before the try block, so a failure there finds a player for fail() to release. It
		// does so without a play state report, because the state is not PLAYING.
		_state = State.PREPARING;

		try
		{
			_player.setDataSource(getContext(), _dataUri);
			// With no surface yet, the surface texture listener attaches one once the texture
			// exists.
			if (_surface != null)
			{
				_player.setSurface(_surface);
			}
			_player.prepareAsync();
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.VIDEO, e, "Failed to open video %s", _dataUri);
			// The listeners see an unknown error with MEDIA_ERROR_IO as its extra.
			fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	/**
	 * Releases the player, keeping the position for the next prepare().
	 */
	public void unprepare()
	{
		if (_player != null)
		{
			// The position is read only from a prepared player. While PREPARING, the kept position
			// stays as seekTo() or an earlier unprepare() left it.
			if (isPrepared())
			{
				_progress = _player.getCurrentPosition();
			}
			releasePlayer();
		}
	}

	/**
	 * Releases the player and drops the listeners; the view is not used again.
	 */
	public void close()
	{
		unprepare();
		_playStateChangeListeners.clear();
		_progressListeners.clear();
		_readyListeners.clear();
		_errorListeners.clear();
		_finishedListeners.clear();
	}

	/**
	 * Starts or resumes playback of a prepared video; does nothing otherwise.
	 */
	public void play()
	{
		// In PREPARING this does nothing. Callers wait for onReady() before play() takes effect.
		if (_state == State.PAUSED)
		{
			_player.start();
			_state = State.PLAYING;
			dispatchPlayStateChange(OnPlayStateChangeListener.Playing.YES);
			// Removed before posting, so a quick pause and play leaves a single progress loop.
			_handler.removeCallbacks(_progressRunnable);
			_handler.post(_progressRunnable);
		}
	}

	public void pause()
	{
		if (_state == State.PLAYING)
		{
			_player.pause();
			enterPaused();
		}
	}

	/**
	 * Moves to the given position in milliseconds; without a prepared player the position is kept
	 * for the next prepare(). With notify, the progress listeners hear the new position.
	 */
	public void seekTo(int position, boolean notify)
	{
		// Kept in every state. If the player is still PREPARING, onPrepared seeks to it.
		_progress = position;
		if (isPrepared())
		{
			_player.seekTo(position);
		}
		if (notify)
		{
			dispatchProgress(position);
		}
	}

	public int getDuration()
	{
		// Reads 0 until a player has prepared once.
		return isPrepared() ? _player.getDuration() : _duration;
	}

	public int getProgress()
	{
		return isPrepared() ? _player.getCurrentPosition() : _progress;
	}

	public State getState()
	{
		return _state;
	}

	public boolean isPlaying()
	{
		return _state == State.PLAYING;
	}

	public boolean isPrepared()
	{
		return _state == State.PAUSED || _state == State.PLAYING;
	}

	public void addOnPlayStateChangeListener(OnPlayStateChangeListener listener)
	{
		_playStateChangeListeners.add(listener);
	}

	public void removeOnPlayStateChangeListener(OnPlayStateChangeListener listener)
	{
		_playStateChangeListeners.remove(listener);
	}

	public void addOnProgressListener(OnProgressListener listener)
	{
		_progressListeners.add(listener);
	}

	public void removeOnProgressListener(OnProgressListener listener)
	{
		_progressListeners.remove(listener);
	}

	public void addOnReadyListener(OnReadyListener listener)
	{
		_readyListeners.add(listener);
	}

	public void removeOnReadyListener(OnReadyListener listener)
	{
		_readyListeners.remove(listener);
	}

	public void addOnErrorListener(OnErrorListener listener)
	{
		_errorListeners.add(listener);
	}

	public void addOnFinishedListener(OnFinishedListener listener)
	{
		_finishedListeners.add(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on both the view size and the video size, so it is redone when either
		// changes.
		updateTransform();
	}

	/**
	 * A playing video has stopped, paused or at its end: the progress reports stop, the position
	 * is kept and the play state listeners hear of it.
	 */
	private void enterPaused()
	{
		_state = State.PAUSED;
		_handler.removeCallbacks(_progressRunnable);
		_progress = _player.getCurrentPosition();
		dispatchPlayStateChange(OnPlayStateChangeListener.Playing.NO);
	}

	/**
	 * Lets the player go; if it was playing, the play state listeners hear that it stopped.
	 */
	private void releasePlayer()
	{
		// Read before the state becomes UNPREPARED.
		final boolean wasPlaying = (_state == State.PLAYING);
		_handler.removeCallbacks(_progressRunnable);
		_player.release();
		_player = null;
		_state = State.UNPREPARED;
		if (wasPlaying)
		{
			dispatchPlayStateChange(OnPlayStateChangeListener.Playing.NO);
		}
	}

	/**
	 * Drops the failed player, then tells the error listeners.
	 */
	private void fail(int what, int extra)
	{
		// Taken before releasePlayer() clears the field, so the listeners get the player that
		// failed.
		final MediaPlayer player = _player;
		releasePlayer();
		for (OnErrorListener listener : new ArrayList<OnErrorListener>(_errorListeners))
		{
			listener.onError(player, what, extra);
		}
	}

	/**
	 * Scales the picture down to fit the view with its own aspect ratio, centred; a TextureView
	 * would otherwise stretch it over the whole view.
	 */
	private void updateTransform()
	{
		if (_videoWidth > 0 && _videoHeight > 0 && getWidth() > 0 && getHeight() > 0)
		{
			// Example: a 1000x500 view and 1920x1080 video give scale = min(0.521, 0.463) = 0.463,
			// so the picture is 889x500.
			final float scale = Math.min((float)getWidth() / _videoWidth, (float)getHeight() / _videoHeight);
			final Matrix matrix = new Matrix();
			// The texture is already stretched over the view, so each factor is the fitted size
			// over the view size, pivoting on the centre. In the example above: x 0.889, y 1.0.
			matrix.setScale(_videoWidth * scale / getWidth(), _videoHeight * scale / getHeight(), getWidth() / 2f, getHeight() / 2f);
			setTransform(matrix);
		}
	}

	private void dispatchPlayStateChange(OnPlayStateChangeListener.Playing playing)
	{
		for (OnPlayStateChangeListener listener : new ArrayList<OnPlayStateChangeListener>(_playStateChangeListeners))
		{
			listener.onPlayStateChange(playing);
		}
	}

	private void dispatchProgress(int progress)
	{
		for (OnProgressListener listener : new ArrayList<OnProgressListener>(_progressListeners))
		{
			listener.onProgress(progress);
		}
	}

	/**
	 * Reports the position and posts itself again while playing.
	 */
	private final Runnable _progressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The loop ends itself once the state leaves PLAYING, even if a post was not removed.
			if (_state == State.PLAYING)
			{
				dispatchProgress(_player.getCurrentPosition());
				_handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	private final MediaPlayer.OnPreparedListener _preparedListener = new MediaPlayer.OnPreparedListener()
	{
		@Override
		public void onPrepared(MediaPlayer player)
		{
			// A callback of a player released meanwhile is ignored.
			if (player == _player)
			{
				// Ready means PAUSED, not playing. A listener has to call play().
				_state = State.PAUSED;
				_duration = player.getDuration();
				// Resumes from the kept position. At 0 no seek is needed.
				if (_progress > 0)
				{
					player.seekTo(_progress);
				}
				for (OnReadyListener listener : new ArrayList<OnReadyListener>(_readyListeners))
				{
					listener.onReady();
				}
			}
		}
	};

	private final MediaPlayer.OnCompletionListener _completionListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer player)
		{
			// The player stays prepared at the end, so the progress reads as the duration.
			if (player == _player && _state == State.PLAYING)
			{
				enterPaused();
				for (OnFinishedListener listener : new ArrayList<OnFinishedListener>(_finishedListeners))
				{
					listener.onFinishedPlaying();
				}
			}
		}
	};

	private final MediaPlayer.OnErrorListener _errorListener = new MediaPlayer.OnErrorListener()
	{
		@Override
		public boolean onError(MediaPlayer player, int what, int extra)
		{
			DpsLog.e(DpsLogCategory.VIDEO, "Video player error (what=%d, extra=%d) for %s", what, extra, _dataUri);
			if (player == _player)
			{
				// An error from a player already let go is only logged.
				fail(what, extra);
			}
			// Handled, so the player does not go on to report a completion.
			return true;
		}
	};

	private final MediaPlayer.OnVideoSizeChangedListener _videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
	{
		@Override
		public void onVideoSizeChanged(MediaPlayer player, int width, int height)
		{
			// The size can be 0x0 until it is known. updateTransform() skips that case.
			_videoWidth = width;
			_videoHeight = height;
			updateTransform();
		}
	};

	/**
	 * The player draws into the view's surface while it exists; without one it plays on unseen.
	 */
	private final SurfaceTextureListener _surfaceTextureListener = new SurfaceTextureListener()
	{
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
		{
			// Each texture gets a new Surface, which is released in onSurfaceTextureDestroyed.
			_surface = new Surface(texture);
			if (_player != null)
			{
				_player.setSurface(_surface);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
		{
			updateTransform();
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
		{
			if (_player != null)
			{
				// Detached before the surface is released, so the player never holds a released
				// surface.
				_player.setSurface(null);
			}
			_surface.release();
			_surface = null;
			// Returning true lets the TextureView release the texture itself.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture texture)
		{
		}
	};
}
