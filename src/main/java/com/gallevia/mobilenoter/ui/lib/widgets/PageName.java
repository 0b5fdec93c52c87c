/*
 * Draws a text label on a tab-shaped background: a filled path with outward-curving left and right
 * sides and a dashed outline, with the text drawn over it. The two paints are built at
 * construction and rebuilt whenever the text color changes, so the border uses the current default
 * text color. Measurement and padding both add 5 px horizontally and 2 px vertically per side so
 * the curved sides stay clear of the text.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text view that displays page name in dog ear (paper page like page name tab).
 */
public class PageName extends TextView {

    private Paint fillPaint;
    private Paint borderPaint;

    public PageName(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public PageName(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PageName(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Initialize the paints used for drawing the tab background and its dashed border.
     */
    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setTextSize(16);
        borderPaint.setColor(getTextColors().getDefaultColor());
        // The border dash pattern is 3 px on and 3 px off, drawn as a 1 px stroke outline.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{3, 3}, 0));
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setTextSize(16);
        fillPaint.setColor(0xFFF2EEE5);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path runs clockwise: top edge from x=10 to w-10, a curve bulging out to x=w-5 down
        // the right side, bottom edge back to x=10, then a mirrored curve out to x=5 closing at
        // the start. For w=100 the straight edges span 10..90 and the sides reach 5 and 95.
        Path p = new Path();

        int w = getWidth();
        int h = getHeight();

        p.moveTo(10, 0);
        p.lineTo(w - 10, 0);
        p.cubicTo(w - 5, 2, w - 5, h - 2, w - 10, h);
        p.lineTo(10, h);
        p.cubicTo(5, h - 2, 5, 2, 10, 0);

        // Fill first, then outline, then the text from super.onDraw, so the text stays on top.
        canvas.drawPath(p, fillPaint);
        canvas.drawPath(p, borderPaint);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Measure width, leaving room for the rounded tab sides.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            // Adds 5 px per side to the width the TextView measured; under AT_MOST it is capped,
            // e.g. a measured 80 with a limit of 84 gives min(90, 84) = 84.
            result = getMeasuredWidth() + 5 + 5;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else {
            result = specSize;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            result = getMeasuredHeight() + 2 + 2;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else {
            result = specSize;
        }
        return result;
    }

    /**
     * Adds extra room around the text for the rounded tab border.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Every call adds the extra again, so passing the current padding values back in grows the
        // padding each time.
        super.setPadding(left + 5, top + 2, right + 5, bottom + 2);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        initPaints();
    }

    @Override
    public void setTextColor(ColorStateList colorStateList) {
        super.setTextColor(colorStateList);
        initPaints();
    }
}
