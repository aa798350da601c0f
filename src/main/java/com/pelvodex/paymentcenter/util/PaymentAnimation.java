/*
 * Builds ready-made Android view animations, each wrapped in its own AnimationSet with the
 * caller's listener attached, so a view can be scaled in, scaled out while fading, or faded with a
 * delay. Every method builds a fresh set on each call, so the results can be started on different
 * views at once.
 */
package com.pelvodex.paymentcenter.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/*
 * 动画设置类
 * */
public class PaymentAnimation {
    // SCALE动画集合
    public static AnimationSet getScaleShowAnimation(float start_x, float end_x, float start_y,
            float end_y, float pivotXValue, float pivotYValue, int duration,
            Animation.AnimationListener listener) {
        // Passing true makes the children of this set share one interpolator.
        AnimationSet animationset = new AnimationSet(true);
        ScaleAnimation scaleAnimation = null;
        // Both pivots are fractions of the view's own size, so 0.5 and 0.5 scale around the view's
        // centre; for example 0 to 1 on both axes grows the view from a point.
        scaleAnimation = new ScaleAnimation(start_x, end_x, start_y, end_y, ScaleAnimation.RELATIVE_TO_SELF,
                pivotXValue, ScaleAnimation.RELATIVE_TO_SELF, pivotYValue);
        scaleAnimation.setDuration(duration);
        animationset.addAnimation(scaleAnimation);
        animationset.setAnimationListener(listener);
        return animationset;
    }

    // SCALE动画集合(带淡出)
    public static AnimationSet getScaleHideAnimation(float start_x, float end_x, float start_y,
            float end_y, float pivotXValue, float pivotYValue, int duration,
            Animation.AnimationListener listener) {
        AnimationSet animationset = new AnimationSet(true);
        ScaleAnimation scaleAnimation = null;
        scaleAnimation = new ScaleAnimation(start_x, end_x, start_y, end_y, ScaleAnimation.RELATIVE_TO_SELF,
                pivotXValue, ScaleAnimation.RELATIVE_TO_SELF, pivotYValue);
        scaleAnimation.setDuration(duration);
        // The fade always runs from fully opaque to fully transparent over a fixed 300 ms,
        // whatever duration the caller gives for the scale, so with a duration of 500 the view is
        // already invisible before the scaling ends.
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(300);
        alpha.setFillAfter(true);
        animationset.addAnimation(alpha);
        // Both children start together; the set's listener fires once for the whole set, not once
        // for each child.
        animationset.addAnimation(scaleAnimation);
        animationset.setAnimationListener(listener);
        return animationset;
    }

    public static AnimationSet getAlphaShowAnimation(float start, float end, int duration,
            long showTimeDelay, Animation.AnimationListener listener) {
        AnimationSet animationset = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        // The fade waits this many milliseconds before starting, and fill-after keeps the end
        // alpha once it finishes.
        alphaAnimation.setStartOffset(showTimeDelay);
        animationset.addAnimation(alphaAnimation);
        animationset.setAnimationListener(listener);
        return animationset;
    }

    public static AnimationSet getAlphaHideAnimation(float start, float end, int duration,
            long hideTimeDelay, Animation.AnimationListener listener) {
        AnimationSet animationset = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        // Same build as the show variant; only the caller's start and end values decide whether
        // this fades in or out.
        alphaAnimation.setStartOffset(hideTimeDelay);
        animationset.addAnimation(alphaAnimation);
        animationset.setAnimationListener(listener);
        return animationset;
    }

}
