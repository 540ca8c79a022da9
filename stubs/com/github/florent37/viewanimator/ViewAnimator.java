// Stand-in for ViewAnimator (com.github.florent37:viewanimator, not served by the registry): builds and runs property animations.
package com.github.florent37.viewanimator;

import android.animation.AnimatorSet;
import android.view.View;

public class ViewAnimator {
    private final AnimatorSet animatorSet = new AnimatorSet();

    public static AnimationBuilder animate(View... views) {
        return new AnimationBuilder(new ViewAnimator(), views);
    }

    AnimatorSet getAnimatorSet() {
        return animatorSet;
    }
}
