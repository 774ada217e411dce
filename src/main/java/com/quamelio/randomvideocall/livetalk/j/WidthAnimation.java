/*
 * An Animation that resizes a view's layout width from its width at construction to a target
 * width.
 */
package com.quamelio.randomvideocall.livetalk.j;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class WidthAnimation extends Animation {
    private View view;

    private int targetWidth;

    private int startWidth;


    public WidthAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        // getWidth is 0 before the view is laid out, so building too early starts from 0.
        startWidth = view.getWidth();
    }

    @Override
    protected final void applyTransformation(float time, Transformation t) {
        // Linear: start 100, target 300, time 0.5 gives 100 + 200*0.5 = 200.
        view.getLayoutParams().width = startWidth + (int)((targetWidth-startWidth)*time);
        view.requestLayout();
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
