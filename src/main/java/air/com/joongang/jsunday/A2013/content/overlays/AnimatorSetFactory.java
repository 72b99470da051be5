package air.com.joongang.jsunday.A2013.content.overlays;

import android.animation.AnimatorSet;

import javax.inject.Inject;

/**
 * Creates {@link AnimatorSet} instances.
 */
public class AnimatorSetFactory {
    @Inject
    public AnimatorSetFactory() {
    }

    /**
     * Creates a new {@link AnimatorSet} instance.
     *
     * @return a new {@link AnimatorSet} instance
     */
    public AnimatorSet createAnimatorSet() {
        // Returns a new, unstarted set on every call; instances are never shared between callers.
        return new AnimatorSet();
    }
}
