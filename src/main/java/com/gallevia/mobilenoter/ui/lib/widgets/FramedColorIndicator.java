/*
 * Button that paints a filled colored square at a fixed inset before the DoubleImageButton
 * drawing, so the button's images appear over it. setColor changes the square's color and redraws.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.gallevia.mobilenoter.R;

public final class FramedColorIndicator extends DoubleImageButton {
    private static final int DEFAULT_SIZE = 20;

    private final Paint framePaint = new Paint();

    private final Rect frameRect = new Rect();

    /**
     * Side length in pixels. It stays 0 with the context-only constructor, which leaves the square
     * empty.
     */
    private int frameSize = 0;

    private int frameInset = 0;

    public FramedColorIndicator(Context context) {
        super(context);
        framePaint.setColor(Color.RED);
    }

    public FramedColorIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FramedColorIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }


    public final void setColor(final int color) {
        framePaint.setColor(color);
        invalidate();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        framePaint.setColor(Color.RED);

        if (attrs != null) {
            final TypedArray a =
                    context.obtainStyledAttributes(attrs, R.styleable.ColorIndicator);

            // DEFAULT_SIZE is passed as a pixel value here, not scaled by density. Without attrs,
            // size and inset both stay 0.
            frameSize = a.getDimensionPixelSize(1, DEFAULT_SIZE);
            frameInset = a.getDimensionPixelSize(0, 0);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Example: inset 4 and size 20 give the square (4, 4)-(24, 24).
        frameRect.set(0, 0, 0, 0);
        frameRect.offset(frameInset, frameInset);
        frameRect.right = frameRect.left + frameSize;
        frameRect.bottom = frameRect.top + frameSize;
        canvas.drawRect(frameRect, framePaint);

        // Drawn after the square, so the button content covers it where the two overlap.
        super.onDraw(canvas);
    }
}
