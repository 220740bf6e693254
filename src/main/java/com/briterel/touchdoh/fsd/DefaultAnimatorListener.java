package com.briterel.touchdoh.fsd;

import com.nineoldandroids.animation.Animator;

/**
 * Animator listener that does nothing, so callers override only the callbacks they need.
 */
public class DefaultAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
