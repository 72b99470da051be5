/*
 * Shows an image button whose normal bitmap is replaced by a down bitmap while pressed, with both
 * bitmaps rendered asynchronously. The lifecycle delegate built in the constructor drives memory:
 * near and in-view start rendering, while far, outside and exit-far release the bitmaps. Exit-far
 * also saves the pressed state to the data store, and the constructor restores it. Touch input
 * arrives only through the gesture listener handed to the host, not through onTouchEvent. An
 * unhandled tap dispatches a CLICK event on the event signal, and match bindings set the pressed
 * state through handleMatch.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.analytics.overlays.ITrackableOverlay;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayStartTracker;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker;
import air.com.joongang.jsunday.A2013.content.AbstractRenderer;
import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.content.RendererFactory;
import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegate;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.content.overlays.binding.IBindableOverlayView;
import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.foliomodel.ButtonOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.IOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.MatchOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.folioview.gesture.HasOnDoubleTapListener;
import air.com.joongang.jsunday.A2013.folioview.gesture.HasOnGestureListener;
import air.com.joongang.jsunday.A2013.folioview.gesture.OnGestureListener;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.BitmapUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class for handling and displaying button overlay views.
 */
public class ButtonOverlayView extends ImageButton implements ScaleGestureDetector.OnScaleGestureListener, ITrackableOverlay, IContent, IBindableOverlayView, HasOnDoubleTapListener, HasOnGestureListener {

	/**
	 * Reset to false on each onDown. Long press, double tap, scroll, scale and a dispatched CLICK
	 * set it to true, so onUp fires CLICK at most once and only for a plain tap.
	 */
	private boolean _gestureHandled;
    // Last value passed to setPressed, restored after a window focus change.
    private boolean _pressed;
    /**
     * True when any binding is a MatchOverlayBinding. In that case onUp and onSingleTapUp leave
     * the button pressed, so the down bitmap stays shown until handleMatch or a cancelling gesture
     * changes it.
     */
    private boolean _hasMatchBinding;

    private OnGestureListener.SimpleOnGestureListener _gestureListener = null;

    /**
     * Pressed state captured at onDown. Cancelling gestures restore it, and it limits start/stop
     * tracking to presses that began unpressed.
     */
    private boolean _isPressedBeforeOnDown = false;

    /**
     * Renderer, in-flight render and loaded bitmap for the normal state; the renderer is null when
     * this orientation has no such asset. The future stays set after completion until unloadAssets
     * clears it, which stops loadAssets from rendering twice.
     */
    private AbstractRenderer _upStateRenderer = null;
    private ListenableFuture<RefCountedBitmap> _upStateFuture = null;
    private RefCountedBitmap _upStateBitmap = null;

    /**
     * Same trio for the down state, released and cleared together with the up state in
     * unloadAssets.
     */
    private AbstractRenderer _downStateRenderer = null;
    private ListenableFuture<RefCountedBitmap> _downStateFuture = null;
    private RefCountedBitmap _downStateBitmap = null;

    /**
     * Track whether the view should be notified to update its drawable state
     * when it is attached to the window. (There is no handler available until
     * the view is attached.)
     */
    private AtomicBoolean _updateDrawableOnAttach = new AtomicBoolean(false);

    private final OverlayBindingActionService _bindingService;
    private final RendererFactory _rendererFactory;
    private final SignalFactory _signalFactory;
    private final OverlayTracker _tracker;
    private final ThreadUtils _threadUtils;
    private SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
    private SignalFactory.SignalImpl<Event> _eventSignal;

    private final Article _article;
    private final ButtonOverlay _overlay;
    private Orientation _orientation;
    private final Asset _upStateAsset;
    private final Asset _downStateAsset;
    private ContentLifecycleDelegate _lifecycleDelegate;
    /**
     * Fixed at construction from the asset sizes, whether or not the bitmaps are loaded.
     */
    private final int _memoryEstimate;

    ButtonOverlayView(Article article, ButtonOverlay aOverlay, IOverlayDataStore store, Context context, Orientation orientation
            , OverlayBindingActionService bindingService
            , RendererFactory rendererFactory
            , SignalFactory signalFactory
            , ThreadUtils threadUtils    
            , BitmapUtils bitmapUtils) {
        super(context);

        _bindingService = bindingService;
        _rendererFactory = rendererFactory;
        _signalFactory = signalFactory;
        _threadUtils = threadUtils;
        _tracker = new OverlayStartTracker(aOverlay, article, OverlayType.BUTTON);

        _propertyChangeSignal = _signalFactory.createSignal();
        _eventSignal = _signalFactory.createSignal();

        _article = article;
        _overlay = aOverlay;
        _orientation = orientation;
        if (aOverlay.contentDescriptionForAutomation != null) {
            setContentDescription(aOverlay.contentDescriptionForAutomation);
        }
        
        _hasMatchBinding = false;
        if (_overlay.bindings != null) {
			for (IOverlayBinding binding : _overlay.bindings) {
				if (binding instanceof MatchOverlayBinding) {
					_hasMatchBinding = true;
					break;
				}
			}
		}
        
        setBackgroundColor(Color.TRANSPARENT);
        setScaleType(ImageView.ScaleType.FIT_XY);
        setPadding(0, 0, 0, 0);

        initializeGestureDetector();

        //Load Image
        if (_orientation == Orientation.LANDSCAPE) {
            // Orientation is fixed per instance; any value other than LANDSCAPE takes the portrait
            // assets in the else branch.
            _upStateAsset = aOverlay.landscapeNormalAsset;
            _downStateAsset = aOverlay.landscapeDownAsset;
        } else {
            _upStateAsset = aOverlay.portraitNormalAsset;
            _downStateAsset = aOverlay.portraitDownAsset;
        }

        if (_upStateAsset != null) {
            _upStateRenderer = _rendererFactory.rendererForAsset(article, _upStateAsset);
        }

        if (_downStateAsset != null) {
            _downStateRenderer = _rendererFactory.rendererForAsset(article, _downStateAsset);
        }

        // Works before the delegate exists because setPressed and getData only use fields assigned
        // above.
        restoreFromDataStore(store);

        // Loading callbacks call super first and then start rendering. Unloading callbacks release
        // the bitmaps before calling super.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, _bindingService, signalFactory) {

            @Override
            public void onNear(int aDirection, WindowLocation location) {
                super.onNear(aDirection, location);
                loadAssets();
            }

            @Override
            public void onInView() {
                super.onInView();
                loadAssets();
                _tracker.trackView();
            }

            @Override
            public void onFar(int aDirection, WindowLocation location) {
                unloadAssets();
                super.onFar(aDirection, location);
            }

            @Override
            public void onOutside() {
                unloadAssets();
                super.onOutside();
            }

            @Override
            public void onExitFar() {
                unloadAssets();
                // unloadAssets leaves the pressed flag untouched, so the stored value is the state
                // the user last saw.
                storeIntoDataStore(store);
                super.onExitFar();
            }
        };
        // Restore Selected Toggle State
        restoreFromDataStore(store);
        
        // Sums one estimate per present asset, and a missing asset adds 0; with only a normal
        // asset, the total equals that single bitmap's estimate.
        _memoryEstimate = (_upStateAsset == null ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes(_upStateAsset.size.width, _upStateAsset.size.height))
                        + (_downStateAsset == null ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes(_downStateAsset.size.width, _downStateAsset.size.height));
    }
    
    private void initializeGestureDetector() {

        // The host feeds gestures to this listener, and the same object serves as both gesture and
        // double-tap listener.
        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDown");
                _isPressedBeforeOnDown = isPressed();
                _gestureHandled = false;
                setPressed(true);
                // A press that starts from an already pressed state, such as one set by a match
                // binding, is not counted again; onUp applies the same test before trackStop, so
                // start and stop stay paired.
                if (!_isPressedBeforeOnDown) {
                    _tracker.trackStart(false);
                }
                
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                //We will treat this as a failure because a long press will cancel the click event (from onUp)
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button long press");
                _gestureHandled = true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDoubleTap");
                // A double tap puts the button back to its state before the gesture and suppresses
                // the CLICK.
                setPressed(_isPressedBeforeOnDown);
                _gestureHandled = true;
                return true;
            }

            @Override
            public boolean onUp(MotionEvent event) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onUp");
                // Without a match binding the button springs back. With one, it stays pressed so
                // the selection set by a match remains visible.
                if(!_hasMatchBinding) {
				   setPressed(false);
                }
                // Example: tap down then up with no long press or scroll dispatches CLICK once;
                // after a long press the flag is already true, so nothing is sent.
                if (!_gestureHandled) {
                    dispatchEvent(OnEventOverlayBinding.Type.CLICK);
                    _gestureHandled = true;
                }
                if (!_isPressedBeforeOnDown) {
                    _tracker.trackStop();
                }
                
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onSingleTapUp");
                if(!_hasMatchBinding) {
                   setPressed(false);
                }
                return true;
            }

            @Override
            public void onCancel() {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Cancel?!?");
            }

            @Override
            public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D relativeStartAndDelta) {
            	
                // Any scroll attempt cancels the press the same way a double tap does; the button
                // returns no scroll descriptor of its own.
                setPressed(_isPressedBeforeOnDown);
                _gestureHandled = true;
                return null;
            }
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // View's focus handling can clear the pressed state when focus is lost, so the last
        // requested value is saved first and reapplied after super.
        boolean pressed = _pressed;
        super.onWindowFocusChanged(hasWindowFocus);
        setPressed(pressed);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Keeps the shadow copy in step with every path that changes the pressed state, including
        // restore and match handling.
        _pressed = pressed;
    }

    private void postSetPressed(final boolean pressed) {
        // View state must be changed on the main thread, so calls from other threads, for example
        // via handleMatch, are posted to the view's queue.
        if (_threadUtils.isMainThread()) {
            setPressed(pressed);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setPressed(pressed);
                }
            });
        }
    }

    @Override
    public void registerChildrenForBinding(OverlayBindingActionService bindingService) {
        // No children to bind
    }

    @Override
    public void unregisterChildrenForBinding(OverlayBindingActionService bindingService) {
        // No children to unbind
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        // A scaling gesture ends the press: reset the pressed state and
        // mark the gesture as handled.
        setPressed(_isPressedBeforeOnDown);
        _gestureHandled = true;

        // Returns false; this view does not consume the scale gesture itself.
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
    
    /**
     * If everything needed is already in memory, the view is only marked ready. Otherwise each
     * renderer gets the delegate's current priority on every call, so moving from near to in view
     * can raise it, but a render starts only when none is outstanding.
     */
    private void loadAssets() {
        if (allBitmapsAreLoaded()) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        } else {
        
            if ((_upStateRenderer != null)) {
                _upStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
                if (_upStateFuture == null) {
                    _upStateFuture = this.startRendering(_upStateRenderer);
                }
            }
    
            if ((_downStateRenderer != null)) {
                _downStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
                if (_downStateFuture == null) {
                    _downStateFuture = this.startRendering(_downStateRenderer);
                }
            }
        }
    }

    /**
     * Returns the renderer's future; the callback stores the bitmap in the slot matching the
     * renderer, compared by identity.
     */
    private ListenableFuture<RefCountedBitmap> startRendering(final AbstractRenderer renderer) {
        return renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {
            @Override
            public void onSuccess(final RefCountedBitmap result) {
                // States ordered before NEAR mean the view moved away while rendering, so the
                // bitmap is released at once instead of being held.
                if (_lifecycleDelegate.getLifecycleState().ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal()) {
                    // We are no longer near the view. Release the state and don't proceed.
                    result.release();
                } else {
                    if (renderer == _downStateRenderer) {
                        _downStateBitmap = result;
                    } else if (renderer == _upStateRenderer) {
                        _upStateBitmap = result;
                    }
                    
                    // The drawable is built only once every needed bitmap is present. A null
                    // handler means the view is not attached and cannot post yet, so the work is
                    // deferred to onAttachedToWindow.
                    if(allBitmapsAreLoaded()) {
                        if (getHandler() != null) {
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    updateDrawable();
                                }

                            });
                        } else {
                            // No handler yet; update the drawable once the view is attached.
                            _updateDrawableOnAttach.set(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Cancellation is the normal result of unloadAssets cancelling a render, so only
                // other failures are logged.
                if (!(t instanceof CancellationException)) {
                    DpsLog.d(DpsLogCategory.HYPERLINKS, t, "Failed to load button state!");
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // compareAndSet clears the flag as it reads it, so a deferred update runs only once.
        if (_updateDrawableOnAttach.compareAndSet(true, false)) {
            updateDrawable();
        }
    }

    /**
     * A null asset needs no bitmap. Example: with only a normal asset, a loaded up bitmap makes
     * this true even though the down bitmap stays null.
     */
    private boolean allBitmapsAreLoaded() {
        return (_downStateAsset == null || _downStateBitmap != null) 
                && (_upStateAsset == null || _upStateBitmap != null); 
    }
    
    private void updateDrawable() {
        // StateListDrawable uses the first entry whose state set matches. The pressed entry is
        // added before the empty set, which matches every state. With no down bitmap, the normal
        // image shows while pressed too.
        StateListDrawable states = new StateListDrawable();
        
        if (_downStateBitmap != null) {
            states.addState(new int[] { android.R.attr.state_pressed }, 
                    new BitmapDrawable(getContext().getResources(), _downStateBitmap.getBitmap()));
        }
        
        if (_upStateBitmap != null) {
            states.addState(new int [] {},  
                    new BitmapDrawable(getContext().getResources(), _upStateBitmap.getBitmap()));
        }
        
        setImageDrawable(states);
        
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {       
        // All event handling is done through the gesture listener
        return false;
    }
    
    private void unloadAssets() {
        // The drawable is cleared first so the view stops drawing bitmaps that are about to be
        // released.
        setImageDrawable(null);
        
        if (_downStateFuture != null) {
            _downStateFuture.cancel(true);
            _downStateFuture = null;
        }
        
        if (_downStateRenderer != null) {
            _downStateRenderer.cancel();
        }

        if (_downStateBitmap != null) {
            _downStateBitmap.release();
            _downStateBitmap = null;
        }

        if (_upStateFuture != null) {
            _upStateFuture.cancel(true);
            _upStateFuture = null;
        }
        
        if (_upStateRenderer != null) {
            _upStateRenderer.cancel();
        }
    
        if (_upStateBitmap != null) {
            _upStateBitmap.release();
            _upStateBitmap = null;
        }

        // Marks the content unloaded so the delegate reports no ready state until loadAssets
        // completes again.
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
    }
    
    @Override
    public View getView() {
        return this;
    }
    
    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Do nothing
        return false;
    }

    /**
     * NOTE: DO NOT USE THIS VALUE TO MAKE DECISIONS ABOUT CONTENT LOAD/UNLOAD.
     * This value does not consider whether the content is already loaded.
     */
    @Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		// NEAR and IN_VIEW report the bitmap memory; every other lifecycle state reports 0.
		switch (lifecycleState) {
		case NEAR:
		case IN_VIEW:
			return _memoryEstimate;
		default:
			return 0;
		}
	}

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }
    
    @Override
    public ButtonOverlay getData() {
        return _overlay;
    }
    
    @Override
    public Article getArticle() {
        return _article;
    }
    
    private void storeIntoDataStore(IOverlayDataStore store) {
        // Saves the pressed flag as a Boolean keyed by the overlay model, which
        // restoreFromDataStore reads back.
        store.storeDataForOverlay(this.getData(), this.isPressed());
    }
    
    private void restoreFromDataStore(IOverlayDataStore store) {
        Object value = store.retrieveDataForOverlay(this.getData());
        // Null or non-Boolean stored values leave the pressed state unchanged.
        if(value instanceof Boolean) {
        	this.setPressed((Boolean)value);
        }
    }
    
    @Override
    public void handleMatch(MatchOverlayBinding binding, boolean isMatched) {
        // Only a binding targeting "selected" has an effect: a match presses the button and a
        // non-match releases it. Other attributes are ignored.
        if(binding.attributeToSet.equals("selected")) {
              postSetPressed(isMatched);
        }
    }
    
    @Override
    public Signal<PropertyChange> getPropertyChangeSignal() {
        return _propertyChangeSignal;
    }
    
    @Override
    public Signal<Event> getEventSignal() {
        return _eventSignal;
    }

    /**
     * Listeners on the event signal receive the event type together with this view as the source.
     */
    private void dispatchEvent(OnEventOverlayBinding.Type eventType) {
        Event event = new Event();
        event.type = eventType;
        event.view = this;
        _eventSignal.dispatch(event);
    }
    
}
