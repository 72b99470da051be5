/*
 * Houses the child overlay views of one state of a multi-state overlay and relays its lifecycle to
 * them. The lifecycle delegate built in the constructor forwards each callback to the children,
 * and the near, in-view, far and outside callbacks first create those children lazily from the
 * orientation's overlay list. Children are positioned at their overlay bounds stored as margins,
 * then measured and laid out scaled by the current scaling factor. Visibility is gated twice: by
 * this view as a blocker when the state is shown or hidden, and by the _children list as a blocker
 * until the full ready handler reports the children ready.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.analytics.overlays.ITrackableOverlay;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker;
import air.com.joongang.jsunday.A2013.content.ContentReadyHandler;
import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.content.IPlayableContent;
import air.com.joongang.jsunday.A2013.content.IScalableContent;
import air.com.joongang.jsunday.A2013.content.LoadPriority;
import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegate;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.MultiStateOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Houses the nested views of a State for an MSO.  Handles a State's lifecycle and the visibility
 * blockers of its nested views.
 */
public class StateView extends ViewGroup implements IContent, IScalableContent {
   /**
    * Argument to onStateTransitionBegin: BECOME_ACTIVE focuses the state, BECOME_INACTIVE only
    * pauses playable children, and NONE unfocuses the state.
    */
   enum ActiveStateChange { BECOME_ACTIVE, BECOME_INACTIVE, NONE }

   /**
    * Last scaling values received, kept so addView can apply them to children created later by
    * initializeChildOverlays.
    */
   private float _anchorScalingFactor = 1.0f;
   private float _scalingFactor = 1.0f;
   private Rect _childViewport = null;

   private final Article _article;

   /**
    * Source of the view's name, its per-orientation child overlay lists, and, through its parent,
    * the size onMeasure reports.
    */
   private final MultiStateOverlay.State _overlay;

   private final Orientation _orientation;

   /**
    * Filled only by initializeChildOverlays; the list object itself also serves as the visibility
    * blocker key for its members while they load.
    */
   private final List<IContent> _children;

   /**
    * Set on the first initializeChildOverlays call so later lifecycle callbacks do not create the
    * children a second time.
    */
   private boolean _isLoaded = false;

   private final ContentLifecycleDelegate _lifecycleDelegate;

   /**
    * Both handlers stay null until initializeChildOverlays finds at least one child.
    */
   private ContentReadyHandler _partialReadyHandler = null;
   private ContentReadyHandler _fullReadyHandler = null;

   OverlayFactory _overlayFactory;
   FolioViewUtils _folioViewUtils;
   ThreadUtils _threadUtils;

   /**
    * Given as the parent tracker to each child whose view implements ITrackableOverlay.
    */
   private final OverlayTracker _parentTracker;

   StateView(final Context context, Article article, MultiStateOverlay.State state, final IOverlayDataStore store,
             Orientation orientation, OverlayFactory overlayFactory, FolioViewUtils folioViewUtils,
             ThreadUtils threadUtils, OverlayTracker tracker, final SignalFactory signalFactory) {
      super(context);

      _article = article;
      _overlay = state;
      _orientation = orientation;

      _overlayFactory = overlayFactory;
      _folioViewUtils = folioViewUtils;
      _threadUtils = threadUtils;
      _parentTracker = tracker;

      _children = new ArrayList<IContent>();

      // Every callback calls super first and then forwards to the children in list order.
      // onExitFar, onFocus and onUnfocus do not create the children, so before the first in-view,
      // near, far or outside callback they reach no children.
      _lifecycleDelegate = new ContentLifecycleDelegate (this, LoadPriority.ContentType.OVERLAY, signalFactory) {
         @Override
         public void onInView() {
            super.onInView();
            DpsLog.v(DpsLogCategory.MSO, "StateView onInView() article:%s, state:%s",
                  _article.getId(), _overlay.id);

            // store is the constructor argument captured here, which is why it is declared final.
            initializeChildOverlays(store);
            for(IContent view : _children) {
               view.getLifecycleDelegate().onInView();
            }
         }

         @Override
         public void onNear(int screensAway, WindowLocation location) {
            super.onNear(screensAway, location);
            DpsLog.v(DpsLogCategory.MSO, "StateView onNear(%d) article:%s, state:%s",
                  screensAway, _article.getId(), _overlay.id);

            initializeChildOverlays(store);
            for(IContent view : _children) {
               view.getLifecycleDelegate().onNear(screensAway, location);
            }
         }

         @Override
         public void onFar(int screensAway, WindowLocation location) {
            super.onFar(screensAway, location);
            DpsLog.v(DpsLogCategory.MSO, "StateView onFar(%d) article:%s, state:%s",
                  screensAway, _article.getId(), _overlay.id);

            initializeChildOverlays(store);
            for(IContent view : _children) {
               view.getLifecycleDelegate().onFar(screensAway, location);
            }
         }

         @Override
         public void onOutside() {
            super.onOutside();
            DpsLog.v(DpsLogCategory.MSO, "StateView onOutside() article:%s, state:%s",
                  _article.getId(), _overlay.id);

            initializeChildOverlays(store);
            for(IContent view : _children) {
               view.getLifecycleDelegate().onOutside();
            }
         }

         @Override
         public void onExitFar() {
            super.onExitFar();
            DpsLog.v(DpsLogCategory.MSO, "StateView onExitFar() article:%s, state:%s",
                  _article.getId(), _overlay.id);

            for(IContent view : _children) {
               view.getLifecycleDelegate().onExitFar();
            }
         }

         @Override
         public void onFocus() {
            super.onFocus();
            DpsLog.v(DpsLogCategory.MSO, "StateView onFocus() article:%s, state:%s",
                  _article.getId(), _overlay.id);

            for(IContent view : _children) {
               view.getLifecycleDelegate().onFocus();
            }
         }

         @Override
         public void onUnfocus() {
            super.onUnfocus();
            DpsLog.v(DpsLogCategory.MSO, "StateView onUnfocus() article:%s, state:%s",
                  _article.getId(), _overlay.id);

            for(IContent view : _children) {
               view.getLifecycleDelegate().onUnfocus();
            }
         }

         // The blocker used for children is StateView.this, distinct from the _children list used
         // in initializeChildOverlays, so the two are added and removed independently of each
         // other.
         @Override
         protected void setContentVisibility(Object blocker, int visibility) {
            switch(visibility) {
               case View.VISIBLE:
                  for(IContent content : _children) {
                     content.getLifecycleDelegate().removeVisibilityBlocker(StateView.this);
                  }
                  break;
               case View.INVISIBLE:
                  for(IContent content : _children) {
                     content.getLifecycleDelegate().addVisibilityBlocker(StateView.this);
                  }
                  break;
               default:
                  // Any other value, such as View.GONE, throws before super runs, so the
                  // delegate's own visibility is left unchanged.
                  throw new IllegalStateException("Unhandled visibility type: "+visibility);
            }

            // Runs after the children have been updated.
            super.setContentVisibility(blocker, visibility);
         }
      };
   }

   public String getName() {
      return _overlay.id;
   }

   /** Instantiates the child overlays of this state. Only the first call has an effect. */
   private synchronized void initializeChildOverlays(IOverlayDataStore store) {
      if(!_isLoaded) {
         _isLoaded = true;

         // Any orientation other than PORTRAIT selects the landscape list.
         List<Overlay> children =
            (_orientation == Orientation.PORTRAIT) ?
                  _overlay.portraitChildren : _overlay.landscapeChildren;

         // initialize the children
         if(children != null) {
            for(Overlay overlay : children) {
               IOverlayView view = _overlayFactory.contentForOverlay(getContext(),
                     _article, overlay, store, _orientation);
               // A null from the factory skips that overlay, so _children can be shorter than the
               // model list.
               if(view != null) {
                  _children.add(view);

                  View viewObj = view.getView();
                  // Bounds are unscaled; they are stored in the layout params as size and margins
                  // and scaled only in onMeasure and onLayout.
                  Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, _orientation);
                  RelativeLayout.LayoutParams viewLayout =
                        new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
                  viewLayout.leftMargin = bounds.left;
                  viewLayout.topMargin = bounds.top;

                  // ViewGroup routes this two-argument call to the overridden addView below, which
                  // applies the current scaling before attaching.
                  addView(viewObj, viewLayout);

                  // set the parent tracker
                  if(viewObj instanceof ITrackableOverlay) {
                     ((ITrackableOverlay)viewObj).getTracker().setParent(_parentTracker);
                  }
               }
            }
         }

         // With no children the state is FULL at once and no ready handlers are made.
         if(_children.isEmpty()) {
            // enter FULL mode immediately if no children
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
         } else {
            for(IContent content : _children) {
               // Each child stays blocked by the _children key until the full ready handler's show
               // callback removes it.
               content.getLifecycleDelegate().addVisibilityBlocker(_children);
            }

            // Watches the PARTIAL level: its show callback raises this state to FULL and its hide
            // callback drops it to NONE.
            _partialReadyHandler = new ContentReadyHandler (
                  this, _children,
                  new ContentReadyHandler.ContentReadyListener() {
                     @Override
                     public void onShowContent(Object blocker) {
                        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
                     }

                     @Override
                     public void onHideContent(Object blocker) {
                        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
                     }
                  },
                  IContentLifecycle.ReadyState.PARTIAL,
                  _threadUtils);

            // Watches the FULL level and only toggles the _children blocker on the children,
            // leaving this state's ready state alone.
            _fullReadyHandler = new ContentReadyHandler (
                  this, _children,
                  new ContentReadyHandler.ContentReadyListener() {
                     @Override
                     public void onShowContent(Object blocker) {
                        for(IContent content : _children) {
                           content.getLifecycleDelegate().removeVisibilityBlocker(_children);
                        }
                     }

                     @Override
                     public void onHideContent(Object blocker) {
                        for(IContent content : _children) {
                           content.getLifecycleDelegate().addVisibilityBlocker(_children);
                        }
                     }
                  },
                  IContentLifecycle.ReadyState.FULL,
                  _threadUtils);
         }
      }
   }

   void registerChildrenForBinding(OverlayBindingActionService service) {
      for(IContent content : _children) {
         // The cast holds for each entry, since _children receives only IOverlayView objects from
         // contentForOverlay; before initialization the loop does nothing.
         IOverlayView view = (IOverlayView)content;
         service.registerOverlay(view.getArticle(), view.getData(), view.getView());
      }
   }

   void unregisterChildrenForBinding(OverlayBindingActionService service) {
      for(IContent content : _children) {
         IOverlayView view = (IOverlayView)content;
         service.unregisterOverlay(view.getArticle(), view.getData());
      }
   }

   /**
    * Called with one of three changes: BECOME_ACTIVE focuses this delegate, which forwards focus
    * to the children. BECOME_INACTIVE pauses every IPlayableContent child without unfocusing. NONE
    * unfocuses.
    */
   void onStateTransitionBegin(ActiveStateChange change) {
      switch(change) {
         case BECOME_ACTIVE:
            _lifecycleDelegate.onFocus();
            break;
         case BECOME_INACTIVE: {
            for(IContent content : _children) {
               if(content instanceof IPlayableContent) {
                  ((IPlayableContent) content).getPlayDelegate().pause();
               }
            }
            break;
         }
         case NONE:
            _lifecycleDelegate.onUnfocus();
      }
   }

   @Override
   public ContentLifecycleDelegate getLifecycleDelegate() {
      return _lifecycleDelegate;
   }

   //-----------------------------------------------------------------------------------------//
   // IContent methods

   @Override
   public View getView() {
      return this;
   }

   @Override
   public boolean setLayerType(int layerType) {
      boolean ret = false;
      for(IContent content : _children) {
         // The child's call is made before ||, so every child gets the layer type even after one
         // has returned true; the result is true if any child returned true.
         ret = content.setLayerType(layerType) || ret;
      }
      return ret;
   }

   @Override
   public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
      // Sums the children's estimates for the given lifecycle state; it is 0 before the children
      // exist.
      int ret = 0;
      for (IContent content : _children) {
         ret += content.getMemoryEstimate(state);
      }
      return ret;
   }

   //-----------------------------------------------------------------------------------------//
   // IScalableContent methods

   @Override
   public void setScalingFactor(float anchorScalingFactor,
                                float scalingFactor, Rect viewport, boolean immediate) {
      // When neither immediate is set nor the factor has changed, the anchor factor and viewport
      // passed in are ignored too.
      if(immediate || scalingFactor != _scalingFactor) {
         _anchorScalingFactor = anchorScalingFactor;
         _childViewport = viewport;
         _scalingFactor = scalingFactor;
         int childCount = getChildCount();
         // Walks the view hierarchy rather than _children, so it reaches only views already added
         // and only those implementing IScalableContent.
         for(int i=0; i < childCount; ++i) {
            View child = getChildAt(i);
            if(child instanceof IScalableContent) {
               ((IScalableContent) child).setScalingFactor(anchorScalingFactor, scalingFactor, viewport, immediate);
            }
         }
         requestLayout();
      }
   }

   @Override
   public void setViewportWhenScaled(Rect viewport, boolean immediate) {
      _childViewport = viewport;
      int childCount = getChildCount();
      for(int i=0; i < childCount; ++i) {
         View child = getChildAt(i);
         if(child instanceof IScalableContent) {
            ((IScalableContent) child).setViewportWhenScaled(_childViewport, immediate);
         }
      }
      requestLayout();
   }

   @Override
   public void addView(View child, int index, ViewGroup.LayoutParams params) {
      // Passes immediate as true so a newly added child starts at the current scale instead of its
      // default.
      if(child instanceof IScalableContent) {
         ((IScalableContent)child).setScalingFactor(
               _anchorScalingFactor, _scalingFactor, _childViewport, true);
      }
      super.addView(child, index, params);
   }

   //-----------------------------------------------------------------------------------------//
   // ViewGroup methods

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Incoming measure specs are ignored. Each child is measured exactly at its stored size
      // times the factor, e.g. 200 by 100 at 1.5 gives 300 by 150.
      for(IContent content : _children) {
         View child = content.getView();
         LayoutParams layoutParams = child.getLayoutParams();
         int scaledWidth = Math.round(layoutParams.width * _scalingFactor);
         int scaledHeight = Math.round(layoutParams.height * _scalingFactor);

         child.measure(MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY),
                       MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY));
      }

      // The view's own size comes from the parent overlay's bounds scaled by the same factor, not
      // from the children.
      Rect bounds = _folioViewUtils.getCurrentOverlayBounds(_overlay.parent, _orientation);
      int width = Math.round(bounds.width() * _scalingFactor);
      int height = Math.round(bounds.height() * _scalingFactor);

      setMeasuredDimension(width, height);
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      // Children that are GONE or lack RelativeLayout params are not positioned.
      for(IContent content : _children) {
         View view = content.getView();
         if(view.getVisibility() != View.GONE) {
            LayoutParams params = view.getLayoutParams();
            if(params instanceof RelativeLayout.LayoutParams) {
               RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)params;
               int scaledLeft = Math.round(relativeParams.leftMargin * _scalingFactor);
               int scaledTop = Math.round(relativeParams.topMargin * _scalingFactor);
               // Right and bottom are scaled from the summed edge rather than from left plus
               // scaled width, so edges round on their own: left 3, width 3 at 0.5 gives left
               // round(1.5)=2 and right round(3.0)=3.
               int scaledRight = Math.round((relativeParams.leftMargin + relativeParams.width) * _scalingFactor);
               int scaledBottom = Math.round((relativeParams.topMargin + relativeParams.height) * _scalingFactor);
               view.layout(scaledLeft, scaledTop, scaledRight, scaledBottom);
            }
         }
      }
   }

   //-----------------------------------------------------------------------------------------//

   /**
    * Instantly resets the visual appearance of the view to its initial state (alpha=1).
    */
   void resetToInitialState() {
      // Undoes any alpha left partway through a fade, since SlideshowAnimator animates this view's
      // "alpha" property.
      setAlpha(1.0f);
   }
}
