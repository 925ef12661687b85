/*
 * Stand-in for BGASwipeBackLayout's BGASwipeBackHelper.
 * It has no swipe gesture, so its settings change nothing: no swipe is ever in progress, and Back or a
 * completed swipe finishes the activity.
 */
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;

public class BGASwipeBackHelper {

    /** Callbacks from the helper to its activity. */
    public interface Delegate {
        /** Whether the activity supports swiping back. */
        boolean isSupportSwipeBack();

        /** The swipe moved to the given offset. */
        void onSwipeBackLayoutSlide(float slideOffset);

        /** The swipe was cancelled. */
        void onSwipeBackLayoutCancel();

        /** The swipe completed. */
        void onSwipeBackLayoutExecuted();
    }

    private final Activity activity;

    /**
     * The delegate is not kept, so none of its callbacks is ever called, unlike the library, which
     * reports each slide to it.
     */
    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
    }

    /** Enables swiping back (no effect here). */
    public BGASwipeBackHelper setSwipeBackEnable(boolean enable) {
        return this;
    }

    /** Tracks only swipes from the left edge (no effect here). */
    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean onlyLeftEdge) {
        return this;
    }

    /** Uses the sliding style (no effect here). */
    public BGASwipeBackHelper setIsWeChatStyle(boolean weChatStyle) {
        return this;
    }

    /** Shadow drawable resource (no effect here). */
    public BGASwipeBackHelper setShadowResId(int shadowRes) {
        return this;
    }

    /** Shows the shadow (no effect here). */
    public BGASwipeBackHelper setIsNeedShowShadow(boolean show) {
        return this;
    }

    /** Fades the shadow while sliding (no effect here). */
    public BGASwipeBackHelper setIsShadowAlphaGradient(boolean gradient) {
        return this;
    }

    /** Fraction of the width a swipe must pass (no effect here). */
    public BGASwipeBackHelper setSwipeBackThreshold(float fraction) {
        return this;
    }

    /** Whether the navigation bar overlaps the content (no effect here). */
    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean overlap) {
        return this;
    }

    /** Whether a swipe is in progress: never, as there is no gesture. */
    public boolean isSliding() {
        return false;
    }

    /** Goes back: finishes the activity. */
    public void backward() {
        activity.finish();
    }

    /** Finishes the activity after a completed swipe. */
    public void swipeBackward() {
        activity.finish();
    }
}
