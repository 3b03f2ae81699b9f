/*
 * Plays an AnimationDrawable's frames through an ObjectAnimator, forwards or backwards, so it can
 * be started, stopped and reversed as an AnimationBase. The constructor gathers each frame's
 * duration in playback order into a FrameInterpolator. It then builds an animator over the
 * currentIndex property that runs from the first to the last index, with its length set to the sum
 * of those durations. isReversible only reports the flag that was passed in.
 */
package app.drawable;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;

import app.anim.AnimationBase;

public final class FrameAnimator extends AnimationBase {
    public final boolean reversible;
    public final ObjectAnimator animator;

    public FrameAnimator(AnimationDrawable animationDrawable, boolean reversed, boolean reversible) {
        int numberOfFrames = animationDrawable.getNumberOfFrames();
        // Example: with 5 frames, reversed runs index 4 down to 0, otherwise 0 up to 4.
        int startIndex = reversed ? numberOfFrames - 1 : 0;
        int endIndex = reversed ? 0 : numberOfFrames - 1;
        FrameInterpolator frameInterpolator = new FrameInterpolator();
        int frameCount = animationDrawable.getNumberOfFrames();
        frameInterpolator.frameCount = frameCount;
        if (frameInterpolator.frameDurations == null || frameInterpolator.frameDurations.length < frameCount) {
            frameInterpolator.frameDurations = new int[frameCount];
        }
        int[] frameDurations = frameInterpolator.frameDurations;
        int totalDuration = 0;
        for (int i = 0; i < frameCount; i++) {
            // Durations are stored in the order they will play: frames lasting 100, 200 and 300 ms
            // give [300, 200, 100] when reversed, with a total of 600.
            int duration = animationDrawable.getDuration(reversed ? (frameCount - i) - 1 : i);
            frameDurations[i] = duration;
            totalDuration += duration;
        }
        frameInterpolator.totalDuration = totalDuration;
        ObjectAnimator ofInt = ObjectAnimator.ofInt(animationDrawable, "currentIndex", startIndex, endIndex);
        // Starting another ObjectAnimator on the same drawable and property cancels this one.
        ofInt.setAutoCancel(true);
        ofInt.setDuration(frameInterpolator.totalDuration);
        ofInt.setInterpolator(frameInterpolator);
        this.reversible = reversible;
        this.animator = ofInt;
    }

    @Override // app.anim.AnimationBase
    public final void reverse() {
        this.animator.reverse();
    }

    @Override // app.anim.AnimationBase
    public final void start() {
        this.animator.start();
    }

    @Override // app.anim.AnimationBase
    public final void stop() {
        this.animator.cancel();
    }

    @Override // app.anim.AnimationBase
    public final boolean isReversible() {
        return this.reversible;
    }
}
