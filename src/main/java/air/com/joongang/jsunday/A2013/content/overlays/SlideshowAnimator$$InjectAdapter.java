/*
 * Lets Dagger's object graph fill the injected _animatorSetFactory field of an existing
 * SlideshowAnimator. attach asks the linker for the AnimatorSetFactory binding, getDependencies
 * reports it, and injectMembers copies that binding's current value into the field, so attach must
 * run before injectMembers.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SlideshowAnimator$$InjectAdapter extends Binding<SlideshowAnimator> implements MembersInjector<SlideshowAnimator> {

   private Binding<AnimatorSetFactory> _animatorSetFactory;

   public SlideshowAnimator$$InjectAdapter() {
      // No provide key is passed and the binding is not a singleton; it serves only members
      // injection under the "members/" key.
      super(null, "members/air.com.joongang.jsunday.A2013.content.overlays.SlideshowAnimator", false, SlideshowAnimator.class);
   }

   @Override public void attach(Linker linker) {
      _animatorSetFactory = (Binding<AnimatorSetFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.overlays.AnimatorSetFactory", SlideshowAnimator.class);
   }

   @Override public void getDependencies(Set<Binding<?>> injectList, Set<Binding<?>> injectBindings) {
      injectBindings.add(_animatorSetFactory);
   }

   @Override public void injectMembers(SlideshowAnimator regularCanvasFactory) {
      regularCanvasFactory._animatorSetFactory = _animatorSetFactory.get();
   }

}
