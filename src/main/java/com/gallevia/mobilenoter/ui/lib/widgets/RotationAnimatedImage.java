/*
 * Shows one bitmap taken from the view's styled attributes and draws it rotated by the current
 * angle about the bitmap's centre. startRotation stores a target angle and a signed per-step
 * increment from the configured speed, restarts the timer and sends a message to frameHandler;
 * setAngle changes the angle directly. Only a BitmapDrawable image is kept, so with any other
 * drawable the view measures to its spec size and draws nothing.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.gallevia.mobilenoter.R;

import unnamed.ElapsedTimer;

/**
 * Custom view that shows image, animates rotating it from the current position to the target angle.
 */
public final class RotationAnimatedImage extends View {

    private static final int DEFAULT_INDEX = 0;

    private static final int DEFAULT_DELAY = 30;

    /**
     * Shared by all instances; bitmap filtering keeps the rotated image smooth.
     */
    private static final Paint bitmapPaint;

    private Bitmap bitmap;
    private Rect bounds;

    float angle = 0;
    float targetAngle = 0;
    final float rotationSpeed;

    final ElapsedTimer spinner = new ElapsedTimer();

    float angleStep;

    final Handler frameHandler = new RotationHandler(this);

    static {
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
    }

    public RotationAnimatedImage(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotationAnimatedImage);

        // Attribute index 0 holds the image; a non-bitmap drawable leaves bitmap and bounds null.
        Drawable drawingImage = a.getDrawable(DEFAULT_INDEX);
        if (drawingImage instanceof BitmapDrawable) {
            bitmap = (((BitmapDrawable) drawingImage).getBitmap());
            bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        // Attribute index 1 is the per-step rotation amount, default 0.
        rotationSpeed = a.getFloat(1, 0);

    }

    /**
     * Start animated rotation of the image to the {@code theTargetAngle} value.
     * Works for positive and negative values.
     *
     * @param theTargetAngle Angle to rotate to.
     */
    public final void startRotation(final float theTargetAngle) {
        spinner.start();
        targetAngle = theTargetAngle;
        // The sign of the remaining distance picks the direction: from angle 10 to a target of 90
        // the step is +rotationSpeed, to -45 it is -rotationSpeed, and an equal target gives a
        // step of 0.
        final float direction = Math.signum(targetAngle - angle);
        angleStep = rotationSpeed * direction;
        // targetAngle and angleStep are assigned before the message is sent.
        frameHandler.sendEmptyMessage(0);
    }

    /**
     * Change the current rotation angle without animation.
     *
     * @param newAngle New angle of rotation.
     */
    public final void setAngle(final float newAngle) {
        angle = newAngle;
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        if (null != bitmap) {
            // Unless the spec is UNSPECIFIED, the bitmap size is capped by the spec size even
            // under EXACTLY: a 200 px bitmap in a 120 px spec measures 120.
            setMeasuredDimension(
                    MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                            ? bitmap.getWidth() : Math.min(w, bitmap.getWidth()),
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                            ? bitmap.getHeight() : Math.min(h, bitmap.getHeight()));
        } else {
            setMeasuredDimension(w, h);
        }
    }

    @Override
    public final void draw(final Canvas canvas) {
        // Overrides draw without calling super, so only the bitmap is painted.
        if (null != bitmap) {
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // Translate, rotate, translate back turns the image about the bitmap's centre rather
            // than the canvas origin.
            canvas.translate(bounds.centerX(), bounds.centerY());
            canvas.rotate(angle);
            canvas.translate(-bounds.centerX(), -bounds.centerY());

            canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
            canvas.restore();
        }
    }
}
