/*
 * An EditText drawn at a settable scale. onDraw scales the canvas, and when shrinking it briefly
 * widens the view's frame by the inverse factor so the text lays out over the larger area.
 * Invalidation rectangles are scaled the same way so redraws cover the pixels actually painted.
 * Scroll requests are ignored.
 */
package com.gallevia.mobilenoter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.EditText;

public final class ScalableEditText extends EditText {
    /**
     * Draw scale, where 1.0 means unscaled; values below 1 also trigger the frame enlargement in
     * onDraw.
     */
    private float scaleFactor;

    public ScalableEditText(Context context) {
        super(context);
        this.scaleFactor = 1.0f;
    }

    public ScalableEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.scaleFactor = 1.0f;
    }

    public ScalableEditText(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.scaleFactor = 1.0f;
    }

    /**
     * Nothing is invalidated here, so the new factor shows on the next draw.
     */
    public final void setScaleFactor(float f) {
        this.scaleFactor = f;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int left = getLeft();
        int right = getRight();
        int bottom = getBottom();
        int top = getTop();
        // temporarily enlarge the frame so the scaled-down content fills the view
        if (this.scaleFactor < 1.0f) {
            // Each edge is divided by the factor and rounded to nearest; with factor 0.5, a frame
            // from (10,20) to (210,120) becomes (20,40) to (420,240).
            setFrame((int) ((((float) left) / this.scaleFactor) + 0.5f), (int) ((((float) top) / this.scaleFactor) + 0.5f), (int) ((((float) right) / this.scaleFactor) + 0.5f), (int) ((((float) bottom) / this.scaleFactor) + 0.5f));
        }
        canvas.save();
        canvas.scale(this.scaleFactor, this.scaleFactor);
        super.onDraw(canvas);
        canvas.restore();
        if (this.scaleFactor < 1.0f) {
            // Restores the saved bounds so that everything outside drawing sees the real frame.
            setFrame(left, top, right, bottom);
        }
    }

    @Override
    public final void scrollTo(int i, int i2) {
    }

    @Override
    public final void invalidate(int i, int i2, int i3, int i4) {
        // Scales the dirty area into screen pixels, flooring the near edges and ceiling the far
        // ones with a one-pixel margin so rounding never leaves a stale edge; e.g. left 10 at
        // factor 0.5 becomes floor(5) - 1 = 4.
        super.invalidate(((int) FloatMath.floor(((float) i) * this.scaleFactor)) - 1, ((int) FloatMath.floor(((float) i2) * this.scaleFactor)) - 1, ((int) FloatMath.ceil(((float) i3) * this.scaleFactor)) + 1, ((int) FloatMath.ceil(((float) i4) * this.scaleFactor)) + 1);
    }

    @Override
    public final void invalidate(Rect rect) {
        // Same scaling as the four-int overload, but it changes the caller's Rect in place before
        // passing it on.
        rect.top = ((int) FloatMath.floor(((float) rect.top) * this.scaleFactor)) - 1;
        rect.bottom = ((int) FloatMath.ceil(((float) rect.bottom) * this.scaleFactor)) + 1;
        rect.left = ((int) FloatMath.floor(((float) rect.left) * this.scaleFactor)) - 1;
        rect.right = ((int) FloatMath.ceil(((float) rect.right) * this.scaleFactor)) + 1;
        super.invalidate(rect);
    }
}
