/*
 * Gives list items a scroll-in effect for positive scroll directions: initView shrinks each item
 * to 70%, shifts it down by half its height and fades it to half opacity, then setupAnimation
 * animates it back over 200 ms.
 */
package com.lorvimex.libraryview;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.twotoasters.jazzylistview.JazzyEffect;

public class ListAnimation implements JazzyEffect {
    private static final float INITIAL_SCALE_FACTOR = .7f;

    @Override
    public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
        if (item == null) {
            return;
        }

        if (scrollDirection > 0) {
            // Integer division truncates first, so a 101-pixel item moves up by 50, cancelling the
            // 50-pixel offset from initView.
            animator.translationYBy(-item.getHeight() / 2 * scrollDirection)
                    .scaleX(1f)
                    .setDuration(200)
                    .scaleY(1f)
                    .alpha(1f);
        }
    }

    @Override
    public void initView(View item, int position, int scrollDirection) {
        if (item == null) {
            return;
        }
        if (scrollDirection > 0) {
            // Start shrunk, shifted down and half transparent
            item.setPivotX(item.getWidth() / 2);
            item.setPivotY(item.getHeight() / 2);
            item.setScaleX(INITIAL_SCALE_FACTOR);
            item.setScaleY(INITIAL_SCALE_FACTOR);
            item.setTranslationY(item.getHeight() / 2 * scrollDirection);
            item.setAlpha(0.5f);
        }
    }
}
