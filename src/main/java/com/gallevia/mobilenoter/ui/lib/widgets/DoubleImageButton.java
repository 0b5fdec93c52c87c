package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.gallevia.mobilenoter.R;

// image button that draws a second bitmap next to its own image.
public class DoubleImageButton extends ImageButton {
    // second image, separate from the main image of the button
    private Bitmap image = null;

    // if true, the second image is drawn at the end of the widget,
    // vertically centered
    private boolean imageAtEnd = false;

    // simple rectangle that defines image dimensions
    private final Rect imageBounds = new Rect();

    public DoubleImageButton(Context context) {
        super(context);
    }

    public DoubleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DoubleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a =
                    context.obtainStyledAttributes(attrs, R.styleable.DoubleImageButton);

            final Drawable img = a.getDrawable(0);
            if (img instanceof BitmapDrawable) {
                image = ((BitmapDrawable)img).getBitmap();
                imageBounds.set(0, 0, image.getWidth(), image.getHeight());
            }
            imageAtEnd = a.getBoolean(1, false);
        }
    }

    @Override
    protected void onMeasure(int width, int height) {
        super.onMeasure(width, height);
        // Widens the button by the second image's width so there is room for it. The height stays
        // as measured.
        if (image != null)
            setMeasuredDimension(getMeasuredWidth() + image.getWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            super.onDraw(canvas);
            return;
        }

        final int imageOverhead = image.getWidth();
        final int widthWithoutOverhead = getWidth() - imageOverhead;

        // Only the matrix is saved, so the translations below are undone by restore.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // translate only by half the image width
            canvas.translate(-imageOverhead / 2, 0);
            super.onDraw(canvas);

            // add additional translation for icon at the end only
            if (imageAtEnd)
                canvas.translate(widthWithoutOverhead, (getHeight() - image.getHeight()) / 2);

            canvas.drawBitmap(image, null, imageBounds, null);
        canvas.restore();
    }
}
