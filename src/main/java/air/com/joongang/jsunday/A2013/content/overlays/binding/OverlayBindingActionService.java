/*
 * Tracks overlay views per article and overlay id and wires the bindings their data declares
 * between them. A match binding updates the owning view whenever a target view reports a property
 * change. An event binding schedules the binding's action on the owning view when a target view
 * fires an event of the matching type. A binding whose target has not registered yet is parked in
 * a pending set and wired when that target registers. All state is cleared on a folio change or
 * when a FolioActivity is destroyed, and scheduling is refused while a FolioActivity is paused.
 */
package air.com.joongang.jsunday.A2013.content.overlays.binding;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.content.overlays.IOverlayView;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.BaseOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.BindableOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.IOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.MatchOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.folioview.FolioActivity;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OverlayBindingActionService
{
	/**
	 * Used only to detect a folio change in setCurrentFolio.
	 */
	private Folio _currentFolio;
	/**
	 * One view per "id@articleIndex" key; the first registration wins.
	 */
	private Map<OverlayHashKey, IOverlayView> _overlays = new HashMap<OverlayHashKey, IOverlayView>();
	/**
	 * Keyed by the target a binding names; each entry holds the views waiting for that target to
	 * register.
	 */
	private Map<OverlayHashKey, Set<IOverlayView>> _pendingHookups = new HashMap<OverlayHashKey, Set<IOverlayView>>();
	private Map<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.Event>>> _eventHandlers = new HashMap<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.Event>>>();
	private Map<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.PropertyChange>>> _changeHandlers = new HashMap<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.PropertyChange>>>();
	/**
	 * Read and written only under the _taskScheduler lock; it starts true so scheduling works
	 * before any lifecycle signal arrives.
	 */
	private boolean _isActivityInForeground = true;
	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			if (activity instanceof FolioActivity)
			{
				// This is the same lock scheduleAction holds, so no task can slip in between
				// clearing the flag and cancelling queued tasks.
				synchronized (_taskScheduler)
				{
					_isActivityInForeground = false;
					_taskScheduler.cancelAll();
				}
			}
		}
	};
	private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{		
			if (activity instanceof FolioActivity)
				reset();
		}
	};
	private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			if (activity instanceof FolioActivity)
			{
				synchronized (_taskScheduler)
				{	
					_isActivityInForeground = true;
				}
			}
		}
	};
	private final OverlayActionTaskScheduler _taskScheduler;

	@Inject
	public OverlayBindingActionService(BackgroundExecutor executor)
	{
		this(new OverlayActionTaskScheduler(executor, 10));
	}

	OverlayBindingActionService(OverlayActionTaskScheduler scheduler)
	{
		// Injection must come first because the lines below dereference _activityLifecycleService.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_taskScheduler = scheduler;
		_activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		_activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
		_activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
	}

	@Inject
	ActivityLifecycleService _activityLifecycleService;

	public void setCurrentFolio(Folio folio)
	{
		// This compares references, so passing the same folio again keeps the registered overlays,
		// while passing null after a folio resets them.
		if (folio != _currentFolio)
		{
			_currentFolio = folio;
			reset();
		}
	}

	public void registerOverlay(Article article, Overlay overlay, View view)
	{
		if (view instanceof IOverlayView)
		{
			OverlayHashKey key = new OverlayHashKey(article, overlay);

			if (!_overlays.containsKey(key))
			{
				IOverlayView overlayView = (IOverlayView)view;

				DpsLog.d(DpsLogCategory.OVERLAYS, "Registering overlay %s with binding service...", overlay.id);
				_overlays.put(key, overlayView);
				// A null targetId processes every binding of this view, and the same call also
				// wires any views that were waiting for this overlay.
				hookupListeners(article, overlayView, null);

				if (overlayView instanceof IBindableOverlayView)
					((IBindableOverlayView)overlayView).registerChildrenForBinding(this);
			}
			else
				DpsLog.d(DpsLogCategory.OVERLAYS, "Ignoring register to overlay %s since already there?", overlay.id);
		}
		else
			DpsLog.w(DpsLogCategory.OVERLAYS, "Ignoring register for overlay since not an IOverlayView?!?");
	}

	public void unregisterOverlay(Article article, Overlay overlay)
	{
		DpsLog.d(DpsLogCategory.OVERLAYS, "Unregistering overlay %s", overlay.id);
		OverlayHashKey key = new OverlayHashKey(article, overlay);

		// The result is null when the overlay was never registered, and removeListeners ignores
		// null because the instanceof check fails.
		IOverlayView view = _overlays.remove(key);
		// This clears every handler on the view's signals, including handlers added for other
		// views' bindings that target it.
		removeListeners(view);

		_eventHandlers.remove(key);
		_changeHandlers.remove(key);

		if (view != null)
		{
			if (view instanceof IBindableOverlayView)
				((IBindableOverlayView)view).unregisterChildrenForBinding(this);
		}
	}

	public void reset()
	{
		DpsLog.d(DpsLogCategory.OVERLAYS, "Resetting binding service");
		// Queued tasks are cancelled before the views they refer to are dropped.
		_taskScheduler.cancelAll();

		for (IOverlayView view : _overlays.values())
			removeListeners(view);

		_overlays.clear();
		_pendingHookups.clear();
		_eventHandlers.clear();
		_changeHandlers.clear();
	}

	public synchronized View getOverlayById(Article article, String id)
	{
		// For example, id "btn" in the article at index 3 looks up key "btn@3"; the method returns
		// null if nothing is registered there or the view is not a View.
		OverlayHashKey key = new OverlayHashKey(article, id);

		IOverlayView view = _overlays.get(key);
		return (view instanceof View) ? (View)view : null;
	}

	public void cancelEventTasksForOverlay(Article article, OnEventOverlayBinding.Type type, String id)
	{
		_taskScheduler.cancelTasksByIdAndEventType(makeId(article, id), type);
	}

	private void scheduleAction(BaseOverlayAction action, IOverlayView view, Article article, Overlay overlay, OnEventOverlayBinding.Type type)
	{
		synchronized (_taskScheduler)
		{
			// An event that arrives while paused is dropped, not deferred.
			if (!_isActivityInForeground)
				DpsLog.d(DpsLogCategory.OVERLAYS, "Failed to schedule overlay binding action; activity is in the background");
			else
			{
				String id = overlay.id;
				// The factory may return null, and then nothing is scheduled.
				Runnable runnable = OverlayActionTasks.createTaskForAction(action, view, id, type, this);

				if (runnable != null)
				{
					String taskId = makeId(article, id);
					
					// Earlier tasks under the same id are cancelled first, so the newest event's
					// action replaces them.
					_taskScheduler.cancelTasksById(taskId);
					_taskScheduler.schedule(runnable, taskId, type);
				}
			}
		}
	}

	private void removeListeners(IOverlayView view)
	{
		if (view instanceof IBindableOverlayView)
		{
			IBindableOverlayView bindableView = (IBindableOverlayView)view;

			bindableView.getEventSignal().removeAll();
			bindableView.getPropertyChangeSignal().removeAll();
		}
	}

	private void registerEventHandler(Article article, String id, Signal.Handler<IBindableOverlayView.Event> handler)
	{
		// Handlers are keyed by the id of the view whose signal they were added to.
		OverlayHashKey key = new OverlayHashKey(article, id);

		List<Signal.Handler<IBindableOverlayView.Event>> list = _eventHandlers.get(key);

		if (list == null)
		{
			list = new ArrayList<Signal.Handler<IBindableOverlayView.Event>>();
			_eventHandlers.put(key, list);
		}

		list.add(handler);
	}

	private void registerChangeHandler(Article article, Overlay overlay, Signal.Handler<IBindableOverlayView.PropertyChange> handler)
	{
		OverlayHashKey key = new OverlayHashKey(article, overlay);

		List<Signal.Handler<IBindableOverlayView.PropertyChange>> list = _changeHandlers.get(key);

		if (list == null)
		{
			list = new ArrayList<Signal.Handler<IBindableOverlayView.PropertyChange>>();
			_changeHandlers.put(key, list);
		}

		list.add(handler);
	}

	private void addPendingHookup(Article article, String id, IOverlayView view)
	{
		OverlayHashKey key = new OverlayHashKey(article, id);

		Set<IOverlayView> set = _pendingHookups.get(key);

		if (set == null)
		{
			// A set, so a view that waits on the same target through several bindings is stored
			// once.
			set = new HashSet<IOverlayView>();
			_pendingHookups.put(key, set);
		}

		set.add(view);
	}

	private void hookupListeners(Article article, IOverlayView view, String targetId)
	{
		Overlay data = view.getData();
		String id = data.id;

		// Only BindableOverlay data carries bindings; other views can still act as targets for
		// pending views.
		if (data instanceof BindableOverlay)
		{
			BindableOverlay bindableOverlay = (BindableOverlay)data;

			if (bindableOverlay.bindings != null)
			{
				for (IOverlayBinding binding : bindableOverlay.bindings)
					processBinding(article, binding, view, targetId);
			}
		}

		// Views whose bindings target this overlay were waiting for it to register
		Set<IOverlayView> set = _pendingHookups.remove(new OverlayHashKey(article, id));

		if (set != null)
		{
			// Each waiting view is re-run with targetId set to this overlay's id, so only its
			// bindings aimed here are wired and bindings already wired are not duplicated. For
			// example, if A targets "B" and registers first, A is parked under "B@i"; when B
			// registers, A is re-run for target "B" only.
			for (IOverlayView pendingView : set)
				hookupListeners(article, pendingView, id);
		}
	}

	private void processBinding(final Article article, IOverlayBinding binding, final IOverlayView hookupView, String targetId)
	{
		if (binding instanceof MatchOverlayBinding)
		{
			final MatchOverlayBinding matchBinding = (MatchOverlayBinding)binding;

			// On the first pass targetId is null and every binding qualifies.
			if ((targetId == null) || targetId.equals(matchBinding.target))
			{
				IOverlayView targetOverlayView = hookupView;

				// A null target means the binding watches the owning view itself, so the lookup is
				// skipped.
				if (matchBinding.target != null)
					targetOverlayView = _overlays.get(new OverlayHashKey(article, matchBinding.target));

				if (targetOverlayView != null)
				{
					// If either view is not bindable, the binding is skipped silently.
					if ((targetOverlayView instanceof IBindableOverlayView) && (hookupView instanceof IBindableOverlayView))
					{
						IBindableOverlayView targetView = (IBindableOverlayView)targetOverlayView;
						final IBindableOverlayView fHookupView = (IBindableOverlayView)hookupView;

						Signal.Handler<IBindableOverlayView.PropertyChange> changeHandler = new Signal.Handler<IBindableOverlayView.PropertyChange>()
						{
							@Override
							public void onDispatch(IBindableOverlayView.PropertyChange change)
							{
								if (matchBinding.attributeToMatch.equals(change.name))
								{
									if (matchBinding.valueToMatch != null)
										fHookupView.handleMatch(matchBinding, matchBinding.valueToMatch.equals(change.value));
									else
										DpsLog.e(DpsLogCategory.OVERLAYS, "Null match binding value to match");
								}
							}
						};

						// The handler is stored under the target's key, so unregistering the
						// target drops it.
						registerChangeHandler(article, targetOverlayView.getData(), changeHandler);
						targetView.getPropertyChangeSignal().add(changeHandler);
					}
				}
				else
					addPendingHookup(article, matchBinding.target, hookupView);
			}
		}
		else if (binding instanceof OnEventOverlayBinding)
		{
			OnEventOverlayBinding eventBinding = (OnEventOverlayBinding)binding;

			if ((targetId == null) || targetId.equals(eventBinding.target))
			{
				IOverlayView targetOverlayView = hookupView;

				if (eventBinding.target != null)
					targetOverlayView = _overlays.get(new OverlayHashKey(article, eventBinding.target));

				if (targetOverlayView != null)
					addEventHandler(article, targetOverlayView, hookupView, eventBinding);
				else
					addPendingHookup(article, eventBinding.target, hookupView);
			}
		}
	}

	private void addEventHandler(final Article article, IOverlayView view, final IOverlayView bindingOwner, final OnEventOverlayBinding eventBinding)
	{
		if (view instanceof IBindableOverlayView)
		{
			IBindableOverlayView bindableView = (IBindableOverlayView)view;

			Signal.Handler eventHandler = new Signal.Handler<IBindableOverlayView.Event>()
			{
				@Override
				public void onDispatch(IBindableOverlayView.Event event)
				{
					// The owner's data is read at dispatch time instead of being captured when the
					// handler is created.
					Overlay data = bindingOwner.getData();

					if (eventBinding.type == event.type)
						scheduleAction(eventBinding.action, bindingOwner, article, data, event.type);
				}
			};

			bindableView.getEventSignal().add(eventHandler);
			registerEventHandler(article, view.getData().id, eventHandler);
		}
	}

	static String makeId(Article article, String id)
	{
		// For example, id "btn" with article index 2 gives "btn@2", so the same overlay id in
		// different articles yields distinct keys.
		return id + "@" + article.getIndex();
	}

	/**
	 * Equality and hash rest only on the "id@index" string, so a key built from an Overlay matches
	 * one built from the same id string.
	 */
	public static class OverlayHashKey
	{
		private final String _key;

		public OverlayHashKey(Article article, Overlay overlay)
		{
			this._key = makeId(article, overlay.id);
		}

		public OverlayHashKey(Article article, String id)
		{
			this._key = makeId(article, id);
		}

		@Override
		public int hashCode()
		{
			return _key.hashCode();
		}

		@Override
		public boolean equals(Object other)
		{
			return ((other instanceof OverlayHashKey) ? _key.equals(((OverlayHashKey)other)._key) : false);
		}
		
		@Override
		public String toString()
		{
			return _key;
		}
	}
}
