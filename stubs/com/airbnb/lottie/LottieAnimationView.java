/*
 * Stand-in for Lottie's LottieAnimationView: an ImageView that accepts the repeat count and the play call
 * (playAnimation) but renders no animation.
 */
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** How many times the animation repeats (nothing is rendered, so no effect). */
    public void setRepeatCount(int count) {
    }

    /** Plays the animation (nothing is rendered, so no effect). */
    public void playAnimation() {
    }
}
