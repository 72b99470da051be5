package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.analytics.overlays.ITrackableOverlay;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayStartTracker;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker;
import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.content.IScalableContent;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.content.overlays.binding.IBindableOverlayView;
import air.com.joongang.jsunday.A2013.content.overlays.binding.IOverlayActionTarget;
import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.ChangeStateOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.IOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.MatchOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.MultiStateOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.NextStateOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.OverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.PauseOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.PlaySlideshowOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.ResetOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.StopOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.folioview.FolioActivity;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.folioview.gesture.HasOnDoubleTapListener;
import air.com.joongang.jsunday.A2013.folioview.gesture.HasOnGestureListener;
import air.com.joongang.jsunday.A2013.folioview.gesture.OnGestureListener;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a multi-state object, which slideshows are too: one {@link StateView} per state, of
 * which only the current one shows. The state changes through the overlay actions aimed at it
 * (change state, next state, play slideshow, stop, pause, reset), through swipes if the overlay
 * has a swipe behavior, and through match bindings on its "state"; each change fades between the
 * states over the overlay's transition duration with a {@link SlideshowAnimator} and is reported
 * as the "state" property, which the match bindings of buttons follow. Taps, double taps and the
 * overlay coming into view are reported as events for the bindings. The current state is kept in
 * the page's data store while the overlay is away.
 */
public class MultiStateOverlayView extends ViewGroup implements IOverlayView, IBindableOverlayView, IOverlayActionTarget,
		ITrackableOverlay, IScalableContent, HasOnGestureListener, HasOnDoubleTapListener
{
	/**
	 * Creates the tasks that play slideshows, so that tests can stand in their own.
	 */
	public static class PlaySlideshowTaskFactory
	{
		public PlaySlideshowTaskFactory()
		{
		}

		PlaySlideshowTask createTask(MultiStateOverlayView view, PlaySlideshowOverlayAction action)
		{
			return new PlaySlideshowTask(view, action);
		}
	}

	/**
	 * Plays a slideshow on the UI thread: every delayInMs it moves one state on (back, with
	 * reverseDirection), wrapping around. With stopAtEnd it stops on reaching the last state;
	 * otherwise it stops after wrapping around loopCount times, or never for a loopCount of 0 or
	 * less.
	 */
	static class PlaySlideshowTask implements Runnable
	{
		private final MultiStateOverlayView _view;
		private final PlaySlideshowOverlayAction _action;
		private int _loops = 0;
		private boolean _isStopped = false;

		PlaySlideshowTask(MultiStateOverlayView view, PlaySlideshowOverlayAction action)
		{
			_view = view;
			_action = action;
		}

		void start()
		{
			// The current state stays for one delay before the first step.
			_view._threadUtils.postOnUiThread(this, _action.delayInMs, true);
		}

		void stop()
		{
			_isStopped = true;
			// The flag also stops a run that is already under way or was posted past the removal.
			_view._threadUtils.removeUiThreadRunnable(this);
		}

		@Override
		public void run()
		{
			if (_isStopped)
			{
				return;
			}

			final boolean forward = !_action.reverseDirection;
			// Wrapping is asked for, so -1 only comes when there are no states.
			final int next = _view.nextStateIndex(forward, true);
			if (next < 0)
			{
				_view.stopSlideshow();
				return;
			}
			// Read before showState() moves on. True when the current state is the last one in
			// this direction, so this step wraps to the other end. With no state showing it is
			// false.
			final boolean wraps = _view.isLastState(forward);
			_view.showState(_view._stateViews.get(next), _action.stateTransitionDurationInMs, null);
			if (wraps)
			{
				++_loops;
			}

			// Example: 3 states, forward, from state 0. With stopAtEnd, it shows 1 and 2 and stops
			// on 2. Without it and a loopCount of 2, it shows 1, 2, 0, 1, 2, 0 and stops on 0.
			if ((_action.stopAtEnd && _view.isLastState(forward))
				|| (!_action.stopAtEnd && wraps && _action.loopCount > 0 && _loops >= _action.loopCount))
			{
				_view.stopSlideshow();
			}
			else
			{
				_view._threadUtils.postOnUiThread(this, _action.delayInMs, true);
			}
		}
	}

	private final Article _article;
	private final MultiStateOverlay _overlay;
	private final IOverlayDataStore _dataStore;
	private final ActivityLifecycleService _activityLifecycleService;
	private final PlaySlideshowTaskFactory _playSlideshowTaskFactory;
	private final SignalFactory _signalFactory;
	private final ThreadUtils _threadUtils;
	private final OverlayStartTracker _tracker;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
	private final SignalFactory.SignalImpl<Event> _eventSignal;
	private final OnGestureListener.SimpleOnGestureListener _gestureListener;

	/**
	 * The views of the states, in the overlay's order.
	 */
	private final List<StateView> _stateViews = new ArrayList<StateView>();
	/**
	 * The state showing, or null while no state shows (hidden until triggered).
	 */
	private StateView _currentState = null;

	/**
	 * The running fade, the state it fades out and whom to tell when it ends. The lock is shared
	 * with the animator.
	 */
	private final Object _animatorLock = new Object();
	private SlideshowAnimator _animator = null;
	private StateView _fadingOutState = null;
	private IOverlayActionTarget.ExecutionDelegate _transitionDelegate = null;

	/**
	 * At most one slideshow runs. startSlideshow() stops the previous one.
	 */
	private PlaySlideshowTask _slideshowTask = null;
	/**
	 * Set once the overlay is in view and focused; the enter view event goes out then.
	 */
	private boolean _hasEnteredView = false;
	private float _swipeDistance = 0;
	private boolean _isSwipeHandled = false;

	public MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Context context,
	                             Orientation orientation, OverlayFactory overlayFactory, ActivityLifecycleService activityLifecycleService,
	                             PlaySlideshowTaskFactory playSlideshowTaskFactory, SignalFactory signalFactory, ThreadUtils threadUtils,
	                             OverlayBindingActionService bindingService)
	{
		super(context);

		_article = article;
		_overlay = overlay;
		_dataStore = dataStore;
		_activityLifecycleService = activityLifecycleService;
		_playSlideshowTaskFactory = playSlideshowTaskFactory;
		_signalFactory = signalFactory;
		_threadUtils = threadUtils;
		_tracker = new OverlayStartTracker(overlay, article, OverlayType.SLIDESHOW);
		_propertyChangeSignal = signalFactory.createSignal();
		_eventSignal = signalFactory.createSignal();

		if (overlay.contentDescriptionForAutomation != null)
		{
			setContentDescription(overlay.contentDescriptionForAutomation);
		}

		// The state views share this overlay's tracker as their children's parent tracker.
		for (MultiStateOverlay.State state : overlay.states.values())
		{
			StateView stateView = overlayFactory.createStateView(context, article, state, dataStore, orientation, _tracker);
			_stateViews.add(stateView);
			addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// Every state but the current one is blocked by this view.
		_currentState = restoreFromDataStore();
		for (StateView stateView : _stateViews)
		{
			if (stateView != _currentState)
			{
				// Unblocked by showState() when the state becomes current; the state it replaces
				// is blocked again.
				stateView.getLifecycleDelegate().addVisibilityBlocker(this);
			}
		}

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, signalFactory)
		{
			@Override
			public void onInView()
			{
				super.onInView();
				for (StateView stateView : _stateViews)
				{
					stateView.getLifecycleDelegate().addReadyToDisplayHandler(_stateReadyHandler);
					stateView.getLifecycleDelegate().onInView();
				}
				updateReadyState();
				_tracker.trackView();
				// The enter view events need both in view and focus. Whichever comes second sends
				// them.
				enterViewIfVisible();
			}

			@Override
			public void onNear(int subPriority, WindowLocation location)
			{
				super.onNear(subPriority, location);
				for (StateView stateView : _stateViews)
				{
					stateView.getLifecycleDelegate().addReadyToDisplayHandler(_stateReadyHandler);
					stateView.getLifecycleDelegate().onNear(subPriority, location);
				}
				updateReadyState();
				leaveView();
			}

			@Override
			public void onFar(int subPriority, WindowLocation location)
			{
				super.onFar(subPriority, location);
				for (StateView stateView : _stateViews)
				{
					stateView.getLifecycleDelegate().addReadyToDisplayHandler(_stateReadyHandler);
					stateView.getLifecycleDelegate().onFar(subPriority, location);
				}
				updateReadyState();
				leaveView();
			}

			@Override
			public void onOutside()
			{
				super.onOutside();
				for (StateView stateView : _stateViews)
				{
					stateView.getLifecycleDelegate().onOutside();
				}
				leaveView();
			}

			@Override
			public void onExitFar()
			{
				// Stored first, so a later view of this overlay built on the same data store
				// restores this state.
				storeIntoDataStore();
				super.onExitFar();
				for (StateView stateView : _stateViews)
				{
					stateView.getLifecycleDelegate().onExitFar();
				}
				leaveView();
			}

			@Override
			public void onFocus()
			{
				super.onFocus();
				if (_currentState != null)
				{
					// Only the current state becomes active on focus. onUnfocus() sets every state
					// to NONE.
					_currentState.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
				}
				enterViewIfVisible();
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				for (StateView stateView : _stateViews)
				{
					stateView.onStateTransitionBegin(StateView.ActiveStateChange.NONE);
				}
				leaveView();
			}
		};

		_gestureListener = new OnGestureListener.SimpleOnGestureListener()
		{
			/**
			 * Takes the gesture if the overlay changes state on swipes, so the drag comes here.
			 */
			@Override
			public boolean onDown(MotionEvent event)
			{
				_swipeDistance = 0;
				_isSwipeHandled = false;
				// The gesture is taken only if the overlay changes state on swipes and is in view.
				return _overlay.swipeBehavior != MultiStateOverlay.SwipeBehavior.NONE && isInView();
			}

			@Override
			public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D delta)
			{
				// Taken only when the drag's main axis is the swipe axis.
				if (isHorizontalSwipe() != (Math.abs(delta.x) >= Math.abs(delta.y)))
				{
					return null;
				}
				final OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
				descriptor.delta = new OnGestureListener.Vector2D(delta);
				// The whole delta is consumed, so the page does not move along.
				descriptor.consumed = new OnGestureListener.Vector2D(delta);
				return descriptor;
			}

			/**
			 * A drag of a quarter of the overlay along the swipe direction changes the state once
			 * per gesture.
			 */
			@Override
			public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D delta, OnGestureListener.Vector2D origin,
			                                           OnGestureListener.ScrollDescriptor scrollDescriptor)
			{
				_swipeDistance += isHorizontalSwipe() ? delta.x : delta.y;
				final int size = isHorizontalSwipe() ? getWidth() : getHeight();
				// Example: a 400 px wide overlay with horizontal swipes changes state after 100
				// px. Further dragging in the same gesture does nothing.
				if (!_isSwipeHandled && Math.abs(_swipeDistance) >= size / 4f)
				{
					_isSwipeHandled = true;
					onSwipe(_swipeDistance > 0);
				}
				return null;
			}

			@Override
			public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
			{
				final float velocity = isHorizontalSwipe() ? velocityX : velocityY;
				// A fling counts only if it runs mostly along the swipe axis and no drag has
				// changed the state in this gesture.
				if (!_isSwipeHandled && Math.abs(velocity) >= Math.abs(isHorizontalSwipe() ? velocityY : velocityX))
				{
					_isSwipeHandled = true;
					onSwipe(velocity < 0);
				}
				// True once either the drag or this fling has changed the state.
				return _isSwipeHandled;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event)
			{
				return onTap(OnEventOverlayBinding.Type.CLICK);
			}

			@Override
			public boolean onDoubleTap(MotionEvent event)
			{
				return onTap(OnEventOverlayBinding.Type.DOUBLECLICK);
			}
		};
	}

	// -----------------------------------------------------
	// States
	// -----------------------------------------------------

	/**
	 * The state the overlay starts in: none if it is hidden until triggered, else its default
	 * state, else its first.
	 */
	private StateView getInitialState()
	{
		if (_overlay.hiddenUntilTriggered || _stateViews.isEmpty())
		{
			return null;
		}
		// A default state that names no state falls back to the first.
		final StateView defaultState = findState(_overlay.defaultState == null ? null : _overlay.defaultState.id);
		return (defaultState != null) ? defaultState : _stateViews.get(0);
	}

	private StateView findState(String name)
	{
		for (StateView stateView : _stateViews)
		{
			// A null name finds nothing, since equals(null) is false.
			if (stateView.getName().equals(name))
			{
				return stateView;
			}
		}
		return null;
	}

	/**
	 * The index of the state after (or before) the current one, wrapping around if asked to; -1
	 * past an end. From no state, forward starts at the first and backward at the last.
	 */
	int nextStateIndex(boolean forward, boolean wrap)
	{
		final int count = _stateViews.size();
		if (count == 0)
		{
			return -1;
		}
		if (_currentState == null)
		{
			return forward ? 0 : count - 1;
		}

		int next = _stateViews.indexOf(_currentState) + (forward ? 1 : -1);
		if (next < 0 || next >= count)
		{
			if (!wrap)
			{
				return -1;
			}
			next = forward ? 0 : count - 1;
		}
		return next;
	}

	boolean isLastState(boolean forward)
	{
		// With no state showing, neither end counts as reached.
		return _currentState != null && _stateViews.indexOf(_currentState) == (forward ? _stateViews.size() - 1 : 0);
	}

	/**
	 * Makes the given state the current one (null shows none), fading between the two over the
	 * duration while the overlay is in view, else at once. The delegate, if any, is told when the
	 * change is done. Runs on the UI thread.
	 */
	void showState(StateView state, int duration, IOverlayActionTarget.ExecutionDelegate delegate)
	{
		// The same state again is done at once, with no fade and no property change.
		if (state == _currentState)
		{
			if (delegate != null)
			{
				delegate.done();
			}
			return;
		}

		// A fade still running ends at once.
		endTransition(true);

		final StateView oldState = _currentState;
		_currentState = state;
		// Only while focused do states hear they become active or inactive. Unfocused, they all
		// stay NONE.
		if (_lifecycleDelegate.isFocused())
		{
			if (oldState != null)
			{
				oldState.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_INACTIVE);
			}
			if (state != null)
			{
				state.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
			}
		}
		// The new state is reported before any fade, so bindings follow it at once.
		updateReadyState();
		dispatchStateChange();

		// A fade needs a positive duration and the overlay in view. Otherwise the switch is
		// immediate.
		if (duration > 0 && isInView())
		{
			synchronized (_animatorLock)
			{
				_fadingOutState = oldState;
				_transitionDelegate = delegate;
				_animator = new SlideshowAnimator(this, state, oldState, duration, _signalFactory, _animatorLock);
				_animator.setAnimationsCompleteHandler(new Signal.Handler<StateView>()
				{
					@Override
					public void onDispatch(StateView fadedInState)
					{
						// The fade ended by itself, so there is nothing to cancel.
						endTransition(false);
					}
				});
				_animator.start();
			}
		}
		else
		{
			if (state != null)
			{
				// The new state starts from its initial look before it is unblocked.
				state.resetToInitialState();
				state.getLifecycleDelegate().removeVisibilityBlocker(this);
			}
			if (oldState != null)
			{
				oldState.getLifecycleDelegate().addVisibilityBlocker(this);
				deactivate(oldState);
			}
			if (delegate != null)
			{
				delegate.done();
			}
		}
	}

	/**
	 * Finishes the fade's bookkeeping: the faded out state goes out of focus and the action that
	 * asked for the change is done. With cancel the fade is first cut short.
	 */
	private void endTransition(boolean cancel)
	{
		final StateView fadingOutState;
		final IOverlayActionTarget.ExecutionDelegate delegate;
		synchronized (_animatorLock)
		{
			// With no fade running there is nothing to end, and its delegate has already been
			// told.
			if (_animator == null)
			{
				return;
			}
			if (cancel)
			{
				_animator.cancel();
			}
			// Fields are cleared under the lock. The callbacks below run outside it, so a delegate
			// may start another change.
			fadingOutState = _fadingOutState;
			delegate = _transitionDelegate;
			_animator = null;
			_fadingOutState = null;
			_transitionDelegate = null;
		}

		if (fadingOutState != null)
		{
			deactivate(fadingOutState);
		}
		if (delegate != null)
		{
			delegate.done();
		}
	}

	private void deactivate(StateView stateView)
	{
		// A state faded out and made current again meanwhile stays active.
		if (stateView != _currentState)
		{
			stateView.onStateTransitionBegin(StateView.ActiveStateChange.NONE);
		}
	}

	/**
	 * Moves one state on in the direction asked for, as a swipe or a next state action does.
	 */
	private void showNextState(boolean forward, boolean wrap, IOverlayActionTarget.ExecutionDelegate delegate)
	{
		final int next = nextStateIndex(forward, wrap);
		if (next < 0)
		{
			// With no state that way, the action is done and nothing changes.
			if (delegate != null)
			{
				delegate.done();
			}
			return;
		}
		showState(_stateViews.get(next), _overlay.stateTransitionDuration, delegate);
	}

	/**
	 * The overlay is ready as far as its current state is.
	 */
	private void updateReadyState()
	{
		final StateView current = _currentState;
		// No state showing counts as fully ready.
		_lifecycleDelegate.setReadyState((current == null) ? IContentLifecycle.ReadyState.FULL : current.getLifecycleDelegate().getReadyState());
	}

	private final Signal.Handler<IContent> _stateReadyHandler = new Signal.Handler<IContent>()
	{
		@Override
		public void onDispatch(IContent content)
		{
			// The readiness of states not showing does not matter.
			if (content == _currentState)
			{
				updateReadyState();
			}
		}
	};

	// -----------------------------------------------------
	// Slideshow
	// -----------------------------------------------------

	private void startSlideshow(PlaySlideshowOverlayAction action)
	{
		stopSlideshow();
		_slideshowTask = _playSlideshowTaskFactory.createTask(this, action);
		// The pause handler is held only while a slideshow runs. stopSlideshow() removes it.
		_activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		_slideshowTask.start();
	}

	void stopSlideshow()
	{
		if (_slideshowTask != null)
		{
			_slideshowTask.stop();
			_slideshowTask = null;
			_activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
		}
	}

	/**
	 * A slideshow stops while the reader is in the background.
	 */
	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			// Only the pausing of the reader's activity stops a slideshow.
			if (activity instanceof FolioActivity)
			{
				// Stopped on the UI thread, where the task runs.
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						stopSlideshow();
					}
				});
			}
		}
	};

	// -----------------------------------------------------
	// Gestures and events
	// -----------------------------------------------------

	private boolean isInView()
	{
		return _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
	}

	private boolean isHorizontalSwipe()
	{
		return _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL
			|| _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE;
	}

	private boolean isReverseSwipe()
	{
		return _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE
			|| _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE;
	}

	/**
	 * A swipe to the left (or up) shows the next state, the other way the previous one; reverse
	 * behaviors swap the two. The ends wrap around if the overlay is circular.
	 */
	private void onSwipe(boolean towardsStart)
	{
		_tracker.trackStart(false);
		// Example: HORIZONTAL_REVERSE with towardsStart true moves backward.
		showNextState(towardsStart != isReverseSwipe(), _overlay.circularViewEnabled, null);
	}

	/**
	 * Reports the tap as an event; it is taken if the overlay has a binding for it.
	 */
	private boolean onTap(OnEventOverlayBinding.Type type)
	{
		if (!isInView())
		{
			return false;
		}

		_tracker.trackStart(false);
		dispatchEvent(type);
		// The event goes out in any case. The tap is taken only if a binding listens for its type.
		for (IOverlayBinding binding : _overlay.bindings)
		{
			if (binding instanceof OnEventOverlayBinding && ((OnEventOverlayBinding)binding).type == type)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Once the overlay is in view and focused: reports its state for the match bindings and the
	 * enter view event.
	 */
	private void enterViewIfVisible()
	{
		if (!_hasEnteredView && isInView() && _lifecycleDelegate.isFocused())
		{
			_hasEnteredView = true;
			// The state goes out again, so the bindings match what shows on entry.
			dispatchStateChange();
			dispatchEvent(OnEventOverlayBinding.Type.ENTERVIEW);
		}
	}

	/**
	 * Out of view or focus a slideshow stops, and coming back counts as entering the view again.
	 */
	private void leaveView()
	{
		// Cleared, so the next entry into view sends the events again.
		_hasEnteredView = false;
		stopSlideshow();
		_tracker.trackStop();
	}

	/**
	 * Lets the page's scroll view leave a drag in the swipe direction to this overlay while there
	 * is a state that way.
	 */
	@Override
	public boolean canScrollHorizontally(int direction)
	{
		return isHorizontalSwipe() && canSwipe(direction);
	}

	@Override
	public boolean canScrollVertically(int direction)
	{
		return _overlay.swipeBehavior != MultiStateOverlay.SwipeBehavior.NONE && !isHorizontalSwipe() && canSwipe(direction);
	}

	private boolean canSwipe(int direction)
	{
		// A positive direction means forward, unless the swipe behavior is reversed.
		return isInView() && nextStateIndex((direction > 0) != isReverseSwipe(), _overlay.circularViewEnabled) >= 0;
	}

	private void dispatchEvent(OnEventOverlayBinding.Type type)
	{
		final Event event = new Event();
		event.view = this;
		event.type = type;
		_eventSignal.dispatch(event);
	}

	private void dispatchStateChange()
	{
		final PropertyChange change = new PropertyChange();
		change.view = this;
		change.name = "state";
		// Null while no state shows.
		change.value = (_currentState == null) ? null : _currentState.getName();
		_propertyChangeSignal.dispatch(change);
	}

	// -----------------------------------------------------
	// IOverlayActionTarget and IBindableOverlayView
	// -----------------------------------------------------

	/**
	 * Called on the binding service's threads; the action runs on the UI thread. A state change is
	 * done when its fade ends.
	 */
	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, final OnEventOverlayBinding.Type triggeringEvent)
	{
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (action instanceof ChangeStateOverlayAction)
				{
					final StateView state = findState(((ChangeStateOverlayAction)action).state);
					if (state == null)
					{
						DpsLog.w(DpsLogCategory.MSO, "MSO %s has no state %s", _overlay.id, ((ChangeStateOverlayAction)action).state);
						delegate.done();
					}
					else
					{
						showState(state, _overlay.stateTransitionDuration, delegate);
					}
				}
				else if (action instanceof NextStateOverlayAction)
				{
					final NextStateOverlayAction nextState = (NextStateOverlayAction)action;
					// With stopAtEnd there is no wrapping, so at the end the action is simply
					// done.
					showNextState(nextState.isForwardDirection, !nextState.stopAtEnd, delegate);
				}
				else if (action instanceof PlaySlideshowOverlayAction)
				{
					// A toggle stops a running slideshow. Otherwise a new one starts, replacing
					// any running one.
					if (((PlaySlideshowOverlayAction)action).toggle && _slideshowTask != null)
					{
						stopSlideshow();
					}
					else
					{
						startSlideshow((PlaySlideshowOverlayAction)action);
					}
					// Done at once, not when the slideshow ends.
					delegate.done();
				}
				else if (action instanceof StopOverlayAction || action instanceof PauseOverlayAction)
				{
					stopSlideshow();
					delegate.done();
				}
				else if (action instanceof ResetOverlayAction)
				{
					stopSlideshow();
					// Reset shows the initial state at once, without a fade. For an overlay hidden
					// until triggered, that means none.
					showState(getInitialState(), 0, delegate);
				}
				else
				{
					DpsLog.w(DpsLogCategory.MSO, "MSO %s ignores %s", _overlay.id, action.getClass().getSimpleName());
					delegate.done();
				}
			}
		});
	}

	/**
	 * A match binding may set the "state" of the overlay.
	 */
	@Override
	public void handleMatch(final MatchOverlayBinding match, final boolean isMatched)
	{
		if ("state".equals(match.attributeToSet))
		{
			// A name that is no state of the overlay, null included, is ignored.
			final String name = isMatched ? match.valueToSetIfMatch : match.valueToSetIfNoMatch;
			final StateView state = findState(name);
			if (state != null)
			{
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showState(state, _overlay.stateTransitionDuration, null);
					}
				});
			}
		}
	}

	@Override
	public Signal<Event> getEventSignal()
	{
		return _eventSignal;
	}

	@Override
	public Signal<PropertyChange> getPropertyChangeSignal()
	{
		return _propertyChangeSignal;
	}

	@Override
	public void registerChildrenForBinding(OverlayBindingActionService bindingService)
	{
		for (StateView stateView : _stateViews)
		{
			stateView.registerChildrenForBinding(bindingService);
		}
	}

	@Override
	public void unregisterChildrenForBinding(OverlayBindingActionService bindingService)
	{
		for (StateView stateView : _stateViews)
		{
			stateView.unregisterChildrenForBinding(bindingService);
		}
	}

	// -----------------------------------------------------
	// Data store
	// -----------------------------------------------------

	private void storeIntoDataStore()
	{
		// Null is stored while no state shows. restoreFromDataStore() then gives the initial
		// state.
		_dataStore.storeDataForOverlay(_overlay, (_currentState == null) ? null : _currentState.getName());
	}

	/**
	 * A stored state name that is not a state of the overlay, null included, gives the initial
	 * state.
	 */
	private StateView restoreFromDataStore()
	{
		final Object value = _dataStore.retrieveDataForOverlay(_overlay);
		final StateView state = (value instanceof String) ? findState((String)value) : null;
		return (state != null) ? state : getInitialState();
	}

	// -----------------------------------------------------
	// IContent, IOverlayView
	// -----------------------------------------------------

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
		boolean ret = false;
		for (StateView stateView : _stateViews)
		{
			// The call comes first so that no state is skipped.
			ret = stateView.setLayerType(layerType) || ret;
		}
		return ret;
	}

	/**
	 * Every state is loaded along with the overlay, so that changes show at once.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		int ret = 0;
		for (StateView stateView : _stateViews)
		{
			ret += stateView.getMemoryEstimate(lifecycleState);
		}
		return ret;
	}

	@Override
	public MultiStateOverlay getData()
	{
		return _overlay;
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}

	@Override
	public OverlayTracker getTracker()
	{
		return _tracker;
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		return _gestureListener;
	}

	// -----------------------------------------------------
	// IScalableContent, ViewGroup
	// -----------------------------------------------------

	@Override
	public void setScalingFactor(float anchorScalingFactor, float scalingFactor, Rect viewport, boolean immediate)
	{
		for (StateView stateView : _stateViews)
		{
			stateView.setScalingFactor(anchorScalingFactor, scalingFactor, viewport, immediate);
		}
	}

	@Override
	public void setViewportWhenScaled(Rect viewport, boolean immediate)
	{
		for (StateView stateView : _stateViews)
		{
			stateView.setViewportWhenScaled(viewport, immediate);
		}
	}

	/**
	 * The states measure themselves from the overlay's bounds and the scale.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		for (StateView stateView : _stateViews)
		{
			// Every state gets the overlay's own measure specs.
			stateView.measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Example: EXACTLY 300 or AT_MOST 300 gives 300; UNSPECIFIED gives 0.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (StateView stateView : _stateViews)
		{
			// Every state sits at the overlay's top left, at its own measured size.
			stateView.layout(0, 0, stateView.getMeasuredWidth(), stateView.getMeasuredHeight());
		}
	}
}
