// Stand-in for SmileRating: five circles in a row; a tap picks the one under it (0..4).
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmileRating extends View {
    private static final int COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected = -1;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    // -1 until a smile is tapped
    public int getSelectedSmile() {
        return selected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int index = (int) (event.getX() * COUNT / getWidth());
            selected = Math.max(0, Math.min(COUNT - 1, index));
            invalidate();
            performClick();
        }
        return true;
    }

    /**
     * Draws five plain circles, the picked one in amber and the rest light grey, where the
     * SmileRating library draws smiley faces.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) COUNT;
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < COUNT; i++) {
            paint.setColor(i == selected ? Color.rgb(255, 193, 7) : Color.LTGRAY);
            canvas.drawCircle(cell * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
