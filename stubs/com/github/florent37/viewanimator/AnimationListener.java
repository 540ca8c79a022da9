// Stand-in for ViewAnimator's AnimationListener (com.github.florent37:viewanimator, not served by the registry).
package com.github.florent37.viewanimator;

import android.view.View;

public class AnimationListener {
    /** Called once when the whole animation has ended. */
    public interface Stop {
        void onStop();
    }

    /** Called on every frame of a custom animation with the current animated value. */
    public interface Update<V extends View> {
        void update(V view, float value);
    }
}
