/*
 * Shows a plain filled square whose color can be changed at runtime. Every constructor runs init,
 * which builds the square drawable, sets it as the image and starts it red.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.UiUtils;

public final class ColorIndicator extends ImageView {
    private static final float INDICATOR_SIZE = 20.0f;
    private ShapeDrawable shapeDrawable;

    public ColorIndicator(Context context) {
        super(context);
        init();
    }

    public ColorIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void setColor(final int color) {
        // The drawable keeps its own Paint, so changing the color there needs invalidateSelf
        // before the square redraws.
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.invalidateSelf();
    }

    private void init() {
        RectShape rect = new RectShape();
        shapeDrawable = new ShapeDrawable(rect);
        // Width and height both take this value, so the drawable is square.
        final int indicatorSize = UiUtils.dpToPixels(getContext(), INDICATOR_SIZE);
        shapeDrawable.setIntrinsicHeight(indicatorSize);
        shapeDrawable.setIntrinsicWidth(indicatorSize);
        setImageDrawable(shapeDrawable);
        setColor(Color.RED);
    }
}
