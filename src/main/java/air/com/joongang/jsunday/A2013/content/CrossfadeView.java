package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegate;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.UiUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Layers an optional background, a required foreground and an optional viewport view, fading the
 * foreground in over the background once the foreground has no visibility blockers left. Lifecycle
 * events are forwarded to every child that exists.
 */
public class CrossfadeView extends ViewGroup implements IContent, IScalableContent, OnImmediateScreenChangeListener
{
	//--------------------------------------
	//  Signal Handlers
	//--------------------------------------
	
	@SuppressWarnings("FieldCanBeLocal")
	private Signal.Handler<IContent> _backgroundReadyHandler = null;
	private final Signal.Handler<IContent> _foregroundReadyHandler;
	private final Signal.Handler<Integer> _foregroundChangingVisibilityHandler;

	//--------------------------------------
	//  Private Properties
	//--------------------------------------

	private final AtomicBoolean _needsCrossfadeOnAttach = new AtomicBoolean(false); // used to delay crossfading until attached to window
	/**
	 * True from the moment a crossfade is requested until its animation ends or it is cancelled. A
	 * queued crossfade runnable checks it, so clearing it cancels the fade before it runs.
	 */
	private final AtomicBoolean _crossfadeToForegroundInitiated = new AtomicBoolean(false);
	/**
	 * Zero or less skips the animation, and the foreground shows at once.
	 */
	private final int _crossfadeDuration;

	/**
	 * Last height scale passed on to the children. A repeat of the same scale is ignored unless
	 * the call is animated.
	 */
	private float _viewportViewScale = 1;
	private final Rect _viewPositionRect = new Rect(0, 0, 0, 0);
	private final Rect _viewportRect = new Rect(0, 0, 0, 0);

	//--------------------------------------
	//  Content Views and Injected Properties
	//--------------------------------------

	protected final IContent _backgroundView, _foregroundView, _viewportView;
	/**
	 * Reports this view's combined state. Visibility blockers are routed to the foreground and
	 * viewport rather than kept here.
	 */
	protected final ContentLifecycleDelegate _lifecycleDelegate;
	@Inject
	ThreadUtils _threadUtils;

	// stored runnable used for crossfading rather than create-on-the-fly
	private final Runnable _crossfadeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			crossfadeToForegroundView();
		}
	};


	//--------------------------------------
	//  Constructor
	//--------------------------------------

	/**
	 * @param viewportView The view with this type implements {@link IScalableContent} Viewport it will be added on top of foregroundView,
	 *                     and it should only receive scaling events.
	 *                     The purpose of having viewportView is so it can receive {@link IScalableContent} events without interfering
	 *                     with the parent {@link IScalableContent} Object. This also determines the z-Order. viewportView will
	 *                     be added on top of foregroundView.
	 * @param crossfadeDuration The length of time to use for fading in the foreground over the background. Zero or less
	 *                          specifies that no crossfading animation will happen.
	 */
	public CrossfadeView(Context context, LoadPriority.ContentType contentType, IContent backgroundView, IContent foregroundView, IContent viewportView, SignalFactory signalFactory, int crossfadeDuration)
	{
		// Members are injected straight after super, so _threadUtils is set before any handler
		// below can run.
		super(context);
		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

		if (foregroundView == null)
			throw new IllegalArgumentException("Foreground view was null");
		// Scaling calls cast the viewport to IScalableContent, so a wrong type is rejected here
		// instead of failing later with a ClassCastException.
		if (viewportView != null && !(viewportView instanceof IScalableContent))
			throw new IllegalArgumentException("Viewport view must implement IScalableContent");

		// member vars
		_backgroundView = backgroundView;
		_foregroundView = foregroundView;
		_viewportView = viewportView;
		_crossfadeDuration = crossfadeDuration;

		// lifecycle delegate init
		_lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory)
		{
			@Override
			public void onInView()
			{
				if (_backgroundView != null)
					_backgroundView.getLifecycleDelegate().onInView();
				_foregroundView.getLifecycleDelegate().onInView();
				if (_viewportView != null)
					_viewportView.getLifecycleDelegate().onInView();
				super.onInView();
			}

			@Override
			public void onNear(int distance, WindowLocation location)
			{
				if (_backgroundView != null)
					_backgroundView.getLifecycleDelegate().onNear(distance, location);
				_foregroundView.getLifecycleDelegate().onNear(distance, location);
				if (_viewportView != null)
					_viewportView.getLifecycleDelegate().onNear(distance, location);
				super.onNear(distance, location);
			}

			@Override
			public void onFar(int distance, WindowLocation location)
			{
				if (_backgroundView != null)
					_backgroundView.getLifecycleDelegate().onFar(distance, location);
				_foregroundView.getLifecycleDelegate().onFar(distance, location);
				if (_viewportView != null)
					_viewportView.getLifecycleDelegate().onFar(distance, location);
				// Recomputed because the children may have dropped their ready state while moving
				// to far.
				updateReadyState();
				super.onFar(distance, location);
			}

			@Override
			public void onOutside()
			{
				if (_backgroundView != null)
					_backgroundView.getLifecycleDelegate().onOutside();
				_foregroundView.getLifecycleDelegate().onOutside();
				if (_viewportView != null)
					_viewportView.getLifecycleDelegate().onOutside();
				setReadyState(IContentLifecycle.ReadyState.NONE);
				super.onOutside();
			}

			@Override
			public void onExitFar()
			{
				if (_backgroundView != null)
					_backgroundView.getLifecycleDelegate().onExitFar();
				_foregroundView.getLifecycleDelegate().onExitFar();
				if (_viewportView != null)
					_viewportView.getLifecycleDelegate().onExitFar();
				setReadyState(IContentLifecycle.ReadyState.NONE);
				super.onExitFar();
			}

			@Override
			public boolean addVisibilityBlocker(Object item)
			{
				if (_viewportView != null)
					_viewportView.getLifecycleDelegate().addVisibilityBlocker(item);
				// Only the foreground's answer is returned. The viewport gets the blocker too, but
				// its result is ignored.
				return _foregroundView.getLifecycleDelegate().addVisibilityBlocker(item);
			}

			@Override
			public boolean removeVisibilityBlocker(Object item)
			{
				if(_viewportView != null)
					_viewportView.getLifecycleDelegate().removeVisibilityBlocker(item);
				// Only when the foreground's last blocker is actually removed does the fade start,
				// so a removal that changes nothing never triggers it.
				if (_foregroundView.getLifecycleDelegate().removeVisibilityBlocker(item))
				{
					postCrossfadeToForegroundView();
					return true;
				}
				return false;
			}
		};

		// handlers 
		_foregroundReadyHandler = new Signal.Handler<IContent>()
		{
			@Override
			public void onDispatch(IContent content)
			{
				// if the foreground has no content to show yet, we want to be invisible. Delay fading/activation
				if (content.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL)
				{
					// The foreground lost full readiness, so any pending fade is dropped and this
					// view is blocked again until it becomes FULL.
					postCancelCrossfadeToForegroundView();
					_lifecycleDelegate.addVisibilityBlocker(CrossfadeView.this);
				}
				else
					_lifecycleDelegate.removeVisibilityBlocker(CrossfadeView.this);

				updateReadyState();
			}
		};
		_foregroundView.getLifecycleDelegate().addReadyToDisplayHandler(_foregroundReadyHandler);

		if (_backgroundView != null)
		{
			// background view renders first, foreground view over that. position auto-matches parent class position
			// the background and the foreground are added to this so we can layout and measure its contents
			// view not added with MATCH_PARENT, as we catch measure calls & use it to layout
			addView(_backgroundView.getView(), -1);
			// Only created when a background exists, because nothing else needs to react to
			// background readiness.
			_backgroundReadyHandler = new Signal.Handler<IContent>()
			{
				@Override
				public void onDispatch(IContent content)
				{
					updateReadyState();
				}
			};
			_backgroundView.getLifecycleDelegate().addReadyToDisplayHandler(_backgroundReadyHandler);

			// Watch foreground's visibility so we can remove the background view's external visibility 
			// blocker when the foreground becomes hidden, and block the background when the foreground is visible
			_foregroundChangingVisibilityHandler = new Signal.Handler<Integer>()
			{
				@Override
				public void onDispatch(Integer visibility)
				{
					switch (visibility)
					{
						// Blocks the background once the foreground covers it. During a fade the
						// background stays visible underneath, and the animation end adds the
						// blocker instead.
						case View.VISIBLE:
							// if crossfade in progress, don't block the background yet
							if(!_crossfadeToForegroundInitiated.get())
								_backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
							break;
						case View.INVISIBLE:
							// remove visibility blocker on background, in case it had it
							_backgroundView.getLifecycleDelegate().removeVisibilityBlocker(CrossfadeView.this);
							break;
					}
				}
			};
			// Registered only when a background exists, since the handler dereferences
			// _backgroundView.
			_foregroundView.getLifecycleDelegate().getChangingVisibilitySignal().add(_foregroundChangingVisibilityHandler);
		}
		else
			_foregroundChangingVisibilityHandler = null;

		// move the foreground to the top. Its position matches the parent's
		addView(_foregroundView.getView(), -1);

		if (_viewportView != null)
		{
			// move the viewport view to the top. its position matches the parent's, but it will be adjusted on scaling events
			addView(_viewportView.getView(), -1);
		}

	}

	//--------------------------------------
	//  Public methods
	//--------------------------------------

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public void onImmediateScreenEnter()
	{
		// pass the immediate screen enter to the background while the foreground isn't fully ready
		if(_backgroundView instanceof OnImmediateScreenChangeListener)
		{
			// The background only gets the screen-enter event while it is still what the user
			// sees, meaning the foreground is not yet FULL.
			if (_foregroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL )
				((OnImmediateScreenChangeListener)_backgroundView).onImmediateScreenEnter();
		}
	}

	@Override
	public void onImmediateScreenExit()
	{
		// do nothing
	}

	//--------------------------------------
	//  Private Methods
	//--------------------------------------

	private void updateReadyState()
	{
		// Foreground state wins. With the foreground at NONE, a background that has any content
		// still makes this view PARTIAL.
		switch (_foregroundView.getLifecycleDelegate().getReadyState())
		{
			case FULL:
				_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
				break;
			case PARTIAL:
				_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
				break;
			case NONE:
				if (_backgroundView != null && _backgroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.NONE)
					_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
				else
					_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
				break;
		}
	}
	
	/**
	 * Can be called from any thread. Off the main thread the fade is posted to the UI thread, or
	 * deferred to onAttachedToWindow when there is no handler yet.
	 */
	private void postCrossfadeToForegroundView()
	{
		_crossfadeToForegroundInitiated.set(true);

		if(_threadUtils.isMainThread())
			crossfadeToForegroundView();
		else
		{
			// Locks on the same object as onAttachedToWindow, so a request cannot be lost between
			// the getHandler check and attachment.
			synchronized(_needsCrossfadeOnAttach)
			{
				// If not attached yet, crossfade once attached to the window
				if (getHandler() == null)
					_needsCrossfadeOnAttach.set(true);
				else
				{
					// post it so that it calls on next animation frame (so that we avoid changing state in the same frame)
					_threadUtils.postOnUiThread(_crossfadeRunnable, 0, true);
				}
			}
		}
	}

	private void crossfadeToForegroundView()
	{
		if (!_threadUtils.isMainThread())
			throw new RuntimeException("Crossfading must be performed on the ui thread");

		// The flag is false when a cancel ran before this posted runnable, so nothing is animated.
		if (_crossfadeToForegroundInitiated.get())  // ignore post, the crossfade was canceled
		{
			if (_crossfadeDuration > 0)
			{
				final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
				alpha.setDuration(_crossfadeDuration);
				// Keeps the foreground fully opaque after the animation instead of snapping back.
				alpha.setFillAfter(true);
				alpha.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// Hides the background only after the foreground has fully faded in.
						if(_backgroundView != null)
							_backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
						_crossfadeToForegroundInitiated.set(false);
					}
				});

				// Starting from the current animation time makes the fade begin immediately rather
				// than whenever the view next draws.
				alpha.setStartTime(AnimationUtils.currentAnimationTimeMillis());
				_foregroundView.getView().setAnimation(alpha);
			}
			else
				_crossfadeToForegroundInitiated.set(false);
		}
	}

	private void postCancelCrossfadeToForegroundView()
	{
		if(_threadUtils.isMainThread())
			cancelCrossfadeToForegroundView();
		else
		{
			synchronized(_needsCrossfadeOnAttach)
			{
				// Not attached yet, so cancelling just clears the deferred request.
				if (getHandler() == null)
					_needsCrossfadeOnAttach.set(false);
				else
				{
					// post it so that it calls on next animation frame (so that we avoid changing state in the same frame)
					post(new Runnable()
					{
						@Override
						public void run()
						{
							cancelCrossfadeToForegroundView();
						}
					});
				}
			}
		}
	}

	private void cancelCrossfadeToForegroundView()
	{
		if (!_threadUtils.isMainThread())
			throw new RuntimeException("Crossfading must be performed on the ui thread");

		// getAndSet clears the flag and reads it in one step, so the animation is only cleared
		// when a fade was really in progress.
		if(_crossfadeToForegroundInitiated.getAndSet(false))
			_foregroundView.getView().clearAnimation();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		synchronized(_needsCrossfadeOnAttach)
		{
			// Replays a crossfade that was requested from a background thread before this view had
			// a handler.
			if (_needsCrossfadeOnAttach.getAndSet(false) && _crossfadeDuration >= 0)
				postCrossfadeToForegroundView();
		}
	}

	//--------------------------------------
	//  IScalableContent
	//--------------------------------------

	@Override
	public void setScalingFactor(float widthScale, float heightScale, final Rect contentBounds, final boolean animated)
	{
		synchronized(CrossfadeView.this)
		{
			// A non-positive height scale is ignored. The children get null bounds, and only the
			// viewport receives a rect relative to this view's position.
			if ((animated || heightScale != _viewportViewScale) && heightScale > 0)
			{
				_viewportViewScale = heightScale;
				if (_backgroundView != null)
					((IScalableContent) _backgroundView).setScalingFactor(widthScale, heightScale, null, animated);
				((IScalableContent) _foregroundView).setScalingFactor(widthScale, heightScale, null, animated);
				if (_viewportView != null)
				{
					// Recomputes the viewport rect from this view's current frame, because the
					// bounds passed in are expressed in the parent's space.
					_viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
					UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, contentBounds, _viewportRect);
					((IScalableContent) _viewportView).setScalingFactor(widthScale, heightScale, _viewportRect, animated);
				}

				requestLayout();
			}
		}
	}

	@Override
	public void setViewportWhenScaled(final Rect pTargetRect, final boolean animated)
	{
		synchronized (CrossfadeView.this)
		{
			if (_viewportView != null)
			{
				_viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom()); // these are ints, accessing this way is fine as we're synchronized
				UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, pTargetRect, _viewportRect);
				((IScalableContent) _viewportView).setViewportWhenScaled(_viewportRect, animated);
			}
		}
	}


	//--------------------------------------
	//  IContent
	//--------------------------------------

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public boolean setLayerType(final int layerType)   // can't use dynamic layer types so this intentionally not implemented
	{
		return false;
	}


	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		// The total is the sum over all existing children.
		int memEstimate = _foregroundView.getMemoryEstimate(lifecycleState);
		if (_backgroundView != null)
			memEstimate += _backgroundView.getMemoryEstimate(lifecycleState);
		if (_viewportView != null)
			memEstimate += _viewportView.getMemoryEstimate(lifecycleState);
		return memEstimate;
	}


	//--------------------------------------
	//  ViewGroup overrides
	//--------------------------------------

	/**
	 * Measure is called before layout. Every child is measured with at most this view's size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// build measure spec from view
		int myWidth = MeasureSpec.getSize(widthMeasureSpec);
		int myHeight = MeasureSpec.getSize(heightMeasureSpec);

		// set our attributes then measure our child using our attributes
		this.setMeasuredDimension(myWidth, myHeight);

		// Children are measured AT_MOST this view's size, but onLayout still stretches each one to
		// fill it.
		for(int i=0, c=getChildCount(); i < c; i++)
		{
			final View child = getChildAt(i);
			int cMesWidth = MeasureSpec.makeMeasureSpec(myWidth, MeasureSpec.AT_MOST);
			int cMesHeight = MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.AT_MOST);
			child.measure(cMesWidth, cMesHeight);
		}
	}

	/**
	 * Lay our children out to match the parent's measurements. Proxy layout comes after measurement is done.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int myWidth = getWidth();
		int myHeight = getHeight();

		// layout from the top-down
		for (int i = 0, c = getChildCount(); i < c; i++)
		{
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE)
			{
				// Every visible child fills the view, and the later children (foreground,
				// viewport) draw on top.
				child.layout(0, 0, myWidth, myHeight);
			}
		}
	}



}
