package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.analytics.overlays.ITrackableOverlay;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker;
import air.com.joongang.jsunday.A2013.analytics.overlays.VideoOverlayTracker;
import air.com.joongang.jsunday.A2013.content.IPlayableContent;
import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.content.delegates.ContentPlayDelegate;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.content.delegates.IPlayable;
import air.com.joongang.jsunday.A2013.content.overlays.binding.IOverlayActionTarget;
import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.OverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.PauseOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.ResetOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.StartOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.StopOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.VideoOverlay;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.folioview.gesture.HasOnDoubleTapListener;
import air.com.joongang.jsunday.A2013.folioview.model.ContentViewModel;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.folioview.model.VideoOverlayViewModel;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import javax.inject.Inject;

/**
 * The view of a video overlay. A video played in context plays inside the overlay's bounds, with
 * CustomVideoControls along its bottom (shown by default or on a tap, if pausing is allowed) and a
 * button that continues it in FullscreenVideoActivity; the position and playing state travel both
 * ways through the overlay's VideoOverlayViewModel. A video not played in context opens straight
 * in the fullscreen player. The player is prepared when playback is asked for and released when
 * the overlay leaves the view or loses focus.
 */
public class VideoOverlayView extends FrameLayout implements IOverlayView, IPlayableContent, IOverlayActionTarget,
		ITrackableOverlay, HasOnDoubleTapListener
{
	/**
	 * These four fields are filled by the application graph in the constructor. Nothing may use
	 * them before that injection call.
	 */
	@Inject FolioViewModel _folioViewModel;
	@Inject MediaPlaybackManager _mediaPlaybackManager;
	@Inject ThreadUtils _threadUtils;
	@Inject BackgroundExecutor _executor;

	private final Article _article;
	private final VideoOverlayViewModel _viewModel;
	private final VideoOverlay _overlay;
	private final VideoOverlayTracker _tracker;
	private final CustomVideoView _videoView;
	private final CustomVideoControls _controls;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final GestureDetector.SimpleOnGestureListener _tapListener;
	/**
	 * This is a reused buffer for getLocationOnScreen, so a tap does not allocate. Index 0 is x
	 * and index 1 is y.
	 */
	private final int[] _location = new int[2];

	/**
	 * Set while playback waits for the player to get ready.
	 */
	private boolean _playWhenReady = false;
	/**
	 * Whether this view listens to the view model, which outlives it.
	 */
	private boolean _isListeningToViewModel = false;

	public VideoOverlayView(Context context, Article article, VideoOverlayViewModel viewModel, Orientation orientation,
	                        OverlayBindingActionService bindingService, ActivityLifecycleService activityLifecycleService,
	                        SignalFactory signalFactory)
	{
		super(context);

		// Injection runs first: the lifecycle delegate below needs the executor.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_article = article;
		_viewModel = viewModel;
		_overlay = viewModel.model;
		_tracker = viewModel.getTracker();

		if (_overlay.contentDescriptionForAutomation != null)
		{
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}

		_videoView = new CustomVideoView(context, null);
		_videoView.setDataUri(_overlay.uri);
		_videoView.addOnReadyListener(_readyListener);
		_videoView.addOnFinishedListener(_finishedListener);
		_videoView.addOnErrorListener(_errorListener);
		addView(_videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_controls = new CustomVideoControls(context, null);
		_controls.setCustomVideoView(_videoView);
		_controls.setFullscreenState(CustomVideoControls.FullscreenState.NO);
		_controls.getTogglePlayClickedSignal().add(_togglePlayClickedHandler);
		_controls.getFullscreenClickedSignal().add(_fullscreenClickedHandler);
		// Outside its context the video has no inline player, so no controls either.
		if (!_overlay.playInContext)
		{
			_controls.setVisibility(View.GONE);
		}
		else if (!_overlay.showControlsByDefault)
		{
			// INVISIBLE rather than GONE, so a tap on a playing video can show them again.
			_controls.setVisibility(View.INVISIBLE);
		}
		addView(_controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, _overlay.autoStart, _overlay.autoStartDelay,
		                                                  _executor, activityLifecycleService, signalFactory)
		{
			@Override
			public void onInView()
			{
				super.onInView();
				// Listening is idempotent, because onInView and onNear both ask for it. Listening
				// from onNear on means a position handed back by the fullscreen player reaches the
				// inline player before the overlay comes into view.
				listenToViewModel(true);
				_tracker.trackView();
			}

			@Override
			public void onNear(int subPriority, WindowLocation location)
			{
				super.onNear(subPriority, location);
				listenToViewModel(true);
				// Moving from in view to near stops the video and lets the player go.
				stopPlayback();
			}

			@Override
			public void onFar(int subPriority, WindowLocation location)
			{
				super.onFar(subPriority, location);
				stopPlayback();
			}

			@Override
			public void onOutside()
			{
				super.onOutside();
				stopPlayback();
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();
				stopPlayback();
				// Listening ends only once the overlay is past far. The view model outlives this
				// view, so a handler left on it would keep the view alive.
				listenToViewModel(false);
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				stopPlayback();
			}

			/**
			 * Called on the executor's thread once the overlay has been in view and focused for
			 * the overlay's delay.
			 */
			@Override
			public void onAutoStart()
			{
				super.onAutoStart();
				// start touches views, so it is posted to the UI thread.
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						start(true);
					}
				});
			}

			/**
			 * There is nothing to load before the overlay can show.
			 */
			@Override
			public ReadyState getReadyState()
			{
				return ReadyState.FULL;
			}
		};

		_tapListener = new GestureDetector.SimpleOnGestureListener()
		{
			/**
			 * A tap starts a video that is not playing; on a playing one it shows or hides the
			 * controls, if pausing is allowed. Taps on the visible controls are theirs.
			 */
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event)
			{
				if (_lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.IN_VIEW)
				{
					// A tap outside the IN_VIEW state is not consumed and is left to other
					// listeners.
					return false;
				}

				if (!isOnControls(event))
				{
					if (!_videoView.isPlaying())
					{
						start(false);
					}
					else if (_overlay.allowPause)
					{
						toggleControlsVisibility();
					}
				}
				// Taps on visible controls are consumed here too, so they do not reach other
				// listeners.
				return true;
			}
		};
	}

	/**
	 * Plays in context, or opens the fullscreen player for a video that does not play in context.
	 */
	private void start(boolean isAutoStart)
	{
		// This is tracked before branching, so opening the fullscreen player also counts as a
		// start.
		_tracker.trackStart(isAutoStart);
		if (_overlay.playInContext)
		{
			_playDelegate.play();
		}
		else
		{
			openFullscreen();
		}
	}

	/**
	 * Plays the prepared video, sending the start event once per run of the video.
	 */
	private void startPlayback()
	{
		_tracker.trackVideoStart(_videoView.getProgress(), _videoView.getDuration());
		_tracker.trackVideoResume(_videoView.getProgress());
		_videoView.play();
	}

	/**
	 * Pauses and releases the player when the overlay goes out of view or focus; playing again
	 * prepares it again at the same position.
	 */
	private void stopPlayback()
	{
		// Pausing first records the pause while the player still knows its progress. Releasing
		// then unprepares it.
		_playDelegate.pause();
		_playDelegate.release();
	}

	/**
	 * Hands the position and the playing state to FullscreenVideoActivity through the view model
	 * and starts it; the inline player pauses meanwhile.
	 */
	private void openFullscreen()
	{
		// A video that never plays inline is handed over as playing, so the fullscreen player
		// starts it at once.
		final boolean isPlaying = _videoView.isPlaying() || !_overlay.playInContext;
		// Nothing is dispatched here. FullscreenVideoActivity reads these values when it starts,
		// and these handlers would ignore this view as originator anyway.
		_viewModel.setSeekTime(_videoView.getProgress(), _videoView, ContentViewModel.DispatchChange.NO);
		_viewModel.setPlaying(isPlaying, this, ContentViewModel.DispatchChange.NO);
		// Through the play delegate, so that playing again when the fullscreen player hands back
		// is a change of its state.
		_playDelegate.pause();
		_folioViewModel.setFullscreenVideoOverlay(_viewModel);

		final Context context = getContext();
		final Intent intent = new Intent(context, FullscreenVideoActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
		// an Activity.
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private void toggleControlsVisibility()
	{
		if (_controls.getVisibility() == View.VISIBLE)
		{
			// The hide timer runs only while the controls are shown. When hidden by hand, no timer
			// is left to fire later.
			_controls.setHideTimerEnabled(false);
			_controls.setVisibility(View.INVISIBLE);
		}
		else
		{
			_controls.setVisibility(View.VISIBLE);
			_controls.setHideTimerEnabled(true);
		}
	}

	private boolean isOnControls(MotionEvent event)
	{
		if (_controls.getVisibility() != View.VISIBLE)
		{
			// Hidden controls take no taps.
			return false;
		}
		// Raw coordinates are screen coordinates, so they are compared with the controls'
		// on-screen location. The range is half-open, so a tap at x = left + width falls outside.
		_controls.getLocationOnScreen(_location);
		return event.getRawX() >= _location[0] && event.getRawX() < _location[0] + _controls.getWidth()
			&& event.getRawY() >= _location[1] && event.getRawY() < _location[1] + _controls.getHeight();
	}

	private void listenToViewModel(boolean listen)
	{
		if (listen != _isListeningToViewModel)
		{
			_isListeningToViewModel = listen;
			if (listen)
			{
				_viewModel.getSeekTimeChangedSignal().add(_seekTimeChangedHandler);
				_viewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);
			}
			else
			{
				_viewModel.getSeekTimeChangedSignal().remove(_seekTimeChangedHandler);
				_viewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
			}
		}
	}

	/**
	 * The overlay's play state; playing prepares the player first if needed, and release lets the
	 * player go, keeping the position.
	 */
	private final ContentPlayDelegate _playDelegate = new ContentPlayDelegate(this)
	{
		@Override
		public boolean play()
		{
			// This acts only when the delegate's play state changes. A second play while playing
			// does nothing.
			if (super.play())
			{
				// Other playing media (audio overlays) stop.
				_mediaPlaybackManager.setFocusContent(VideoOverlayView.this);
				_videoView.setVisibility(View.VISIBLE);
				if (_videoView.isPrepared())
				{
					startPlayback();
				}
				else
				{
					// onReady clears this and starts playback once preparation ends.
					_playWhenReady = true;
					_videoView.prepare();
				}
				return true;
			}
			return false;
		}

		@Override
		public boolean pause()
		{
			if (super.pause())
			{
				// Clearing this stops a prepare still in progress from starting playback when it
				// completes.
				_playWhenReady = false;
				// No pause is tracked if the player was only preparing.
				if (_videoView.isPlaying())
				{
					_tracker.trackVideoPause(_videoView.getProgress());
					_videoView.pause();
				}
				return true;
			}
			return false;
		}

		@Override
		public boolean reset()
		{
			if (super.reset())
			{
				_playWhenReady = false;
				_videoView.pause();
				// The stop is tracked before the seek, so it reports the position reached and not
				// 0.
				_tracker.trackVideoStop(_videoView.getProgress());
				_videoView.seekTo(0, true);
				// Clears the shared position and playing state, so the fullscreen player and a
				// later inline play start from the beginning.
				_viewModel.reset();
				return true;
			}
			return false;
		}

		@Override
		public void release()
		{
			super.release();
			_playWhenReady = false;
			_videoView.unprepare();
		}
	};

	private final CustomVideoView.OnReadyListener _readyListener = new CustomVideoView.OnReadyListener()
	{
		@Override
		public void onReady()
		{
			// The controls were told first and put the seek bar at the start; a player prepared
			// again resumes where it was.
			_controls.setSeekBarProgress(_videoView.getProgress());
			if (_playWhenReady)
			{
				_playWhenReady = false;
				startPlayback();
			}
		}
	};

	private final CustomVideoView.OnFinishedListener _finishedListener = new CustomVideoView.OnFinishedListener()
	{
		@Override
		public void onFinishedPlaying()
		{
			// The end of the video rewinds it to 0 through reset and clears the view model.
			_playDelegate.reset();
			if (_overlay.hideWhenFinishedPlaying)
			{
				_videoView.setVisibility(View.INVISIBLE);
			}
		}
	};

	private final CustomVideoView.OnErrorListener _errorListener = new CustomVideoView.OnErrorListener()
	{
		@Override
		public void onError(MediaPlayer player, int what, int extra)
		{
			DpsLog.e(DpsLogCategory.VIDEO, "Video overlay %s cannot play (what=%d, extra=%d)", _overlay.id, what, extra);
			// An error resets the overlay, so the next tap or action prepares the player again
			// from 0.
			_playDelegate.reset();
		}
	};

	private final Signal.Handler<IPlayable.PlayState> _togglePlayClickedHandler = new Signal.Handler<IPlayable.PlayState>()
	{
		@Override
		public void onDispatch(IPlayable.PlayState playState)
		{
			// The payload is the state asked for. PLAYING goes through start, so the tap is
			// tracked like any other start.
			if (playState == IPlayable.PlayState.PLAYING)
			{
				start(false);
			}
			else
			{
				_playDelegate.pause();
			}
		}
	};

	private final Signal.Handler<Void> _fullscreenClickedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void data)
		{
			openFullscreen();
		}
	};

	/**
	 * The fullscreen player reports where it stopped when it closes; the inline player goes on
	 * from there.
	 */
	private final Signal.Handler<CustomVideoView> _seekTimeChangedHandler = new Signal.Handler<CustomVideoView>()
	{
		@Override
		public void onDispatch(CustomVideoView originator)
		{
			// Seeks this view made itself are ignored. A video outside its context has no inline
			// player to move.
			if (originator != _videoView && _overlay.playInContext)
			{
				_videoView.seekTo(_viewModel.getSeekTime(), true);
				_controls.setSeekBarProgress(_viewModel.getSeekTime());
			}
		}
	};

	private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>()
	{
		@Override
		public void onDispatch(Object originator)
		{
			// openFullscreen sets the state with this view as originator, so its own change does
			// not pause or replay it here.
			if (originator != VideoOverlayView.this && _overlay.playInContext)
			{
				if (_viewModel.isPlaying())
				{
					_playDelegate.play();
				}
				else
				{
					_playDelegate.pause();
				}
			}
		}
	};

	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, final OnEventOverlayBinding.Type triggeringEvent)
	{
		// Actions may arrive off the UI thread. done is called on the UI thread after every
		// action, even an ignored one, so the binding service is never left waiting.
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (action instanceof StartOverlayAction)
				{
					start(false);
				}
				else if (action instanceof PauseOverlayAction)
				{
					_playDelegate.pause();
				}
				else if (action instanceof StopOverlayAction)
				{
					// Stop rewinds to 0 and then lets the player go. Reset alone keeps the player
					// prepared.
					_playDelegate.reset();
					_playDelegate.release();
				}
				else if (action instanceof ResetOverlayAction)
				{
					_playDelegate.reset();
				}
				else
				{
					DpsLog.w(DpsLogCategory.VIDEO, "Video overlay %s ignores %s", _overlay.id, action.getClass().getSimpleName());
				}
				delegate.done();
			}
		});
	}

	@Override
	public IPlayable getPlayDelegate()
	{
		return _playDelegate;
	}

	@Override
	public OverlayTracker getTracker()
	{
		return _tracker;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		return _tapListener;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		// Do nothing
		return false;
	}

	/**
	 * The decoded frames live in the player's surface buffers, not in bitmaps the app holds.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		return 0;
	}

	@Override
	public Overlay getData()
	{
		return _overlay;
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}
}
