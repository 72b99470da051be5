package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

/**
 * Listens to and runs a fade-in / fade-out animation that provides the visual transition between
 * two state views of a multi-state overlay.
 */
public class SlideshowAnimator implements Animator.AnimatorListener {
   /** TRUE if the views are switched to software layers while animating. */
   private final boolean _needsSoftwareRendering;

   private final Object _synchronizer;

   /** The view being faded in. If null, there won't be an animation on fade-in. */
   private final StateView _fadeInView;

   /** The view being faded out. If null, there won't be an animation on fade-out. */
   private final StateView _fadeOutView;

   private final AnimatorSet _animatorSet;

   private final MultiStateOverlayView _msoView;

   /**
    * The handler to call when the animation has finished. It won't be called if the
    * animation has been canceled.
    */
   private Signal.Handler<StateView> _handler;

   /**
    * TRUE if the animator has been canceled. It is only written from within a synchronized block.
    */
   private boolean _isCanceled = false;

   private boolean _isTerminated = false;

   @Inject
   AnimatorSetFactory _animatorSetFactory;

   public SlideshowAnimator(MultiStateOverlayView msoView, StateView fadeInView,
         StateView fadeOutView, int duration, SignalFactory signalFactory, Object sync) {
      // Injection must run before the animator set is created further down, because
      // _animatorSetFactory is only set by the injector.
      MainApplication.getApplication().getApplicationGraph().inject(this);

      // Each view is optional, but with neither there would be nothing to animate and no view to
      // hand to the completion handler.
      if(fadeInView == null && fadeOutView == null) {
         throw new InvalidParameterException(
               "Cannot create a crossfade animation without at least one view object.");
      }

      _msoView = msoView;
      _fadeInView = fadeInView;
      _fadeOutView = fadeOutView;
      _synchronizer = sync;
      _animatorSet = _animatorSetFactory.createAnimatorSet();

      Collection<Animator> animators = new ArrayList<Animator>();
      if(fadeInView != null) {
         Animator animator = ObjectAnimator.ofFloat(_fadeInView, "alpha", 0f, 1f);
         animator.setDuration(duration);
         animators.add(animator);
      }
      if(fadeOutView != null) {
         Animator animator = ObjectAnimator.ofFloat(_fadeOutView, "alpha", 1f, 0f);
         animator.setDuration(duration);
         animators.add(animator);
      }
      // The listener is attached before start, so the end of the set always reaches
      // terminate(true) and the completion handler.
      _animatorSet.addListener(this);
      _animatorSet.playTogether(animators);


      // On API level 15 the views are switched to software layers for the duration of the fade.
      _needsSoftwareRendering = (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
   }

   public void setAnimationsCompleteHandler(Signal.Handler<StateView> handler) {
      _handler = handler;
   }

   /** Starts the animations. If the fadeInView != null, also unblocks the Visibility blocker. */
   public void start() {
      // The shared lock serializes start against terminate, so a cancel that has already run
      // prevents the animation from starting.
      synchronized(_synchronizer) {
         if(!_isTerminated) {
            if(_fadeInView != null) {
               if(_needsSoftwareRendering) {
                  _fadeInView.setLayerType(View.LAYER_TYPE_SOFTWARE);
               }
               // The blocker is lifted before the fade starts, so the incoming view is shown while
               // its alpha rises from 0.
               _fadeInView.getLifecycleDelegate().removeVisibilityBlocker(_msoView);
            }
            if(_fadeOutView != null && _needsSoftwareRendering) {
               _fadeOutView.setLayerType(View.LAYER_TYPE_SOFTWARE);
            }
            _animatorSet.start();
         }
      }
   }

   public void cancel() {
      terminate(false);
   }

   public boolean isCanceled() {
      return _isCanceled;
   }

   // part of the AnimatorListener interface
   public void onAnimationStart(Animator animation) {}
   public void onAnimationRepeat(Animator animation) {}
   public void onAnimationEnd(Animator animation) { terminate(true); }
   public void onAnimationCancel(Animator animation) {}

   /**
    * isTerminated is true for a natural end and false for a cancel. After a cancel every later
    * call is ignored, so the handler never fires once cancel has run.
    */
   private void terminate(final boolean isTerminated) {
      synchronized(_synchronizer) {
         if(!_isCanceled) {
            // Set first so that a start() arriving after a cancel or an end does nothing.
            _isTerminated = true;
            if(!isTerminated) {
               _isCanceled = true;
               if(_animatorSet.isRunning()) {
                  // end() jumps the alphas to their final values. It can call onAnimationEnd
                  // again, which re-enters here on the same thread; the monitor is reentrant, and
                  // _isCanceled is already true, so that call returns at once.
                  _animatorSet.end();
               }
            }
            // Software layers set in start() are restored to hardware on both end and cancel.
            if(_fadeInView != null && _needsSoftwareRendering) {
               _fadeInView.setLayerType(View.LAYER_TYPE_HARDWARE);
            }
            if(_fadeOutView != null && _needsSoftwareRendering) {
               _fadeOutView.setLayerType(View.LAYER_TYPE_HARDWARE);
            }
            if(_fadeOutView != null) {
               // The faded-out view is blocked by the overlay on both end and cancel, mirroring
               // the unblock of the fade-in view in start().
               _fadeOutView.getLifecycleDelegate().addVisibilityBlocker(_msoView);
            }
            // The handler receives the fade-in view, which may be null when only a fade-out was
            // animated.
            if(isTerminated && _handler != null) {
               _handler.onDispatch(_fadeInView);
            }
         }
      }
   }
}
