/*
 * Adds auto-start handling and binding-service registration to the overlay content lifecycle. The
 * near, far and in-view callbacks register the overlay with the binding service, and exiting far
 * unregisters it and drops the activity-pause listener. When auto-start is enabled, the overlay
 * schedules a DelayedStarter once it is in view, focused and free of visibility blockers. The
 * starter waits, re-checks the cancel flag, the state and the focus, and then calls the
 * onAutoStart hook, which subclasses override. Leaving view, going near or far, pausing a
 * FolioActivity or starting manually cancels a pending starter, and losing focus always clears it.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.content.LoadPriority;
import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegate;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.folioview.FolioActivity;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;

import android.app.Activity;

import java.util.concurrent.Executor;

public class OverlayLifecycleDelegate extends ContentLifecycleDelegate
{
	public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService,
	                                boolean autoStart, int autoStartDelay,
	                                Executor executor,
	                                ActivityLifecycleService activityLifecycleService,
	                                SignalFactory signalFactory)
	{
		super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
		_bindingService = bindingService;
		_autoStart = autoStart;
		_autoStartDelay = autoStartDelay;
		_executor = executor;

		// Without a lifecycle service, a paused FolioActivity does not cancel a pending
		// auto-start.
		if (activityLifecycleService != null)
		{
			_activityLifecycleService = activityLifecycleService;
			_activityPausedHandler = new Signal.Handler<Activity>()
			{
				@Override
				public void onDispatch(Activity activity)
				{
					if (activity instanceof FolioActivity)
					{
						cancelAutoStart();
					}
				}
			};
			activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		}
		else
		{
			_activityLifecycleService = null;
			_activityPausedHandler = null;
		}
	}

	public OverlayLifecycleDelegate(IOverlayView content, boolean autoStart, int autoStartDelay,
	                                Executor executor, ActivityLifecycleService activityLifecycleService,
	                                SignalFactory signalFactory)
	{
		// This constructor leaves out the binding service, so the registration calls do nothing.
		this(content, null, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
	}

	public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService,
	                                SignalFactory signalFactory)
	{
		// This form never auto-starts and never listens for activity pauses.
		this(content, bindingService, false, 0, null, null, signalFactory);
	}

	@Override
	public void onInView()
	{
		// Registration runs on near, far and in view alike, so the same overlay can be registered
		// several times during one visit. autoStart follows the base call so that its IN_VIEW
		// check reads the state the base class leaves.
		registerWithBindingService();

		super.onInView();

		autoStart();
	}

	public void onAutoStart()
	{
		// Stub
	}

	public void manuallyStart()
	{
		if (_state != IContentLifecycle.LifecycleState.IN_VIEW)
		{
			DpsLog.e(DpsLogCategory.OVERLAYS,
					"OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW",
					_content.getClass().getSimpleName(), _state);
			return;
		}

		// A manual start only cancels a pending auto-start. A starter that has already fired stays
		// in place and blocks any further auto-start until resetAutoStart runs.
		cancelAutoStart();
	}

	@Override
	public void onNear(int fromState, WindowLocation windowLocation)
	{
		registerWithBindingService();

		super.onNear(fromState, windowLocation);

		cancelAutoStart();
	}

	@Override
	public void onFar(int fromState, WindowLocation windowLocation)
	{
		registerWithBindingService();

		super.onFar(fromState, windowLocation);

		cancelAutoStart();
	}

	@Override
	public void onExitFar()
	{
		super.onExitFar();

		cancelAutoStart();
		// The overlay is unregistered after the base call, and the pause handler is removed so the
		// signal no longer refers to this delegate.
		unregisterWithBindingService();

		if(_activityLifecycleService != null)
		{
			_activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
		}
	}

	@Override
	public void onFocus()
	{
		super.onFocus();

		autoStart();
	}

	@Override
	public void onUnfocus()
	{
		super.onUnfocus();

		// Unlike cancelAutoStart, this always clears the starter, so focusing again can auto-start
		// once more.
		resetAutoStart();
	}

	@Override
	public boolean removeVisibilityBlocker(Object blocker)
	{
		boolean blockerExistedAndWasRemoved = super.removeVisibilityBlocker(blocker);

		// Removing what may have been the last blocker can make canAutoStart true, so auto-start
		// is retried even when nothing was removed.
		autoStart();

		return blockerExistedAndWasRemoved;
	}

	/**
	 * @return true if the overlay is in view, focused and not blocked, so it may auto start.
	 */
	protected boolean canAutoStart()
	{
		return _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused && _visibilityBlockers.isEmpty();
	}

	private void autoStart()
	{
		// A non-null _starter blocks a new one. Once a starter has fired, the overlay does not
		// auto-start again until resetAutoStart clears it.
		if (_autoStart && _starter == null)
		{
			if (canAutoStart())
			{
				//dispatch runnable to start delayed auto start.
				if (_autoStartDelay <= 0)
				{
					_starter = new DelayedStarter(0);
					if (_executor != null)
					{
						_executor.execute(_starter);
					}
					else
					{
						// With no delay and no executor, onAutoStart runs at once on the calling
						// thread.
						_starter.run();
					}
				}
				else
				{
					_starter = new DelayedStarter(_autoStartDelay);
					_executor.execute(_starter);
				}
			}
		}
	}

	protected void resetAutoStart()
	{
		if (_starter != null)
		{
			_starter.cancel();
			_starter = null;
		}
	}

	private void cancelAutoStart()
	{
		if (_starter != null)
		{
			// The starter is cleared only if it has not fired yet. A fired starter is kept to stop
			// a repeat, so going near and returning to view does not restart the overlay.
			boolean canAutoStart = _starter.cancel();
			if (canAutoStart)
			{
				_starter = null;
			}
		}
	}

	private void registerWithBindingService()
	{
		if (_bindingService != null)
		{
			// The cast assumes that the content given to the constructor, stored by the base
			// class, is an IOverlayView.
			final IOverlayView overlayView = (IOverlayView) _content;
			final Article article = overlayView.getArticle();
			final Overlay overlay = overlayView.getData();
			_bindingService.registerOverlay(article, overlay, _content.getView());
		}
	}

	private void unregisterWithBindingService()
	{
		if (_bindingService != null)
		{
			final IOverlayView overlayView = (IOverlayView) _content;
			final Article article = overlayView.getArticle();
			final Overlay overlay = overlayView.getData();
			_bindingService.unregisterOverlay(article, overlay);
		}
	}

	/**
	 * Each starter is used for one run. The cancel flag and the started flag are both guarded by
	 * the starter's own monitor.
	 */
	private class DelayedStarter implements Runnable
	{
		private int _delay;
		private boolean _canceled = false;
		private boolean _hasStarted = false;

		public DelayedStarter(int delay)
		{
			_delay = delay;
		}

		@Override
		public synchronized void run()
		{
			if (_delay > 0)
			{
				try
				{
					// wait releases the monitor, so cancel can get in, set the flag and wake the
					// wait early. Any wake-up, including an interrupt, falls through to the checks
					// below.
					this.wait(_delay);
				}
				catch (InterruptedException e)
				{
				}
			}

			// State and focus are checked again after the wait, because either may have changed
			// during it. The blocker check that canAutoStart makes is not repeated here.
			if (!_canceled && _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused)
			{
				_hasStarted = true;
				onAutoStart();
			}
		}

		public synchronized boolean cancel()
		{
			_canceled = true;
			this.notifyAll();
			// A return of true means the start was prevented. A return of false means onAutoStart
			// had already been called.
			return !_hasStarted;
		}
	}

	private final ActivityLifecycleService _activityLifecycleService;
	private final Signal.Handler<Activity> _activityPausedHandler;
	private OverlayBindingActionService _bindingService;
	private boolean _autoStart;
	private int _autoStartDelay;
	private Executor _executor;
	private DelayedStarter _starter;
}
