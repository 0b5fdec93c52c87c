/*
 * Draws a bitmap on top of the normal button rendering, centered in the canvas clip bounds and
 * shifted by offsets read from the layout attributes. When there is no bitmap, the button draws as
 * usual.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.gallevia.mobilenoter.R;

public final class ButtonWithCenteredImage extends Button {
    /**
     * Shared by every instance and never changed after the static block.
     */
    private static final Paint paint;
    private Bitmap image;
    private float offsetY = 0;
    private float offsetX = 0;
    private final RectF destRect = new RectF();
    private final Rect clipRect = new Rect();

    static {
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    public ButtonWithCenteredImage(Context context) {
        super(context);
    }

    public ButtonWithCenteredImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ButtonWithCenteredImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.ButtonWithCenteredImage);

        // Only a BitmapDrawable is used. Any other drawable leaves image null, so onDraw skips the
        // extra bitmap. The context-only constructor never reads attributes, so it also leaves
        // image null.
        final Drawable img = a.getDrawable(0);

        if (img instanceof BitmapDrawable) {
            image = ((BitmapDrawable)img).getBitmap();
        }

        offsetX = a.getDimension(2, 0.0f);
        offsetY = a.getDimension(1, 0.0f);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (image == null)
            return;

        destRect.set(0, 0, image.getWidth(), image.getHeight());
        canvas.getClipBounds(clipRect);

        // Example: clip bounds of 100x40 and a 24x24 image give halves of 38 and 8. With offsetX 4
        // and offsetY 0, the image lands at (42, 8)-(66, 32).
        final float halfDiffX = (clipRect.width() - destRect.width()) / 2.0f;
        final float halfDiffY = (clipRect.height() - destRect.height()) / 2.0f;

        destRect.offset(halfDiffX + offsetX, halfDiffY + offsetY);

        canvas.drawBitmap(image, null, destRect, paint);
    }

}
