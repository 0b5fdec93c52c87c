package com.gallevia.mobilenoter.ui.lib.listview.item;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.ClipBoundsExpansion;
import unnamed.FrameTimer;

/**
 * Draws its children shifted by an offset from a FrameTimer, or draws an attached ItemOverlay
 * below itself, and drops both the timer and the overlay once the offset reaches its end.
 */
public final class AnimatedListViewElement extends LinearLayout {

    // adjusts the clip bounds of the canvas while animated content is drawn
    private ClipBoundsExpansion clipBoundsExpansion = null;

    // additional offset animation counter
    private FrameTimer offsetSource = null;

    // additional image given to us by attach(..)
    private ItemOverlay overlay = null;

    // pixel offset of the overlay, defines where it's positioned
    private int offset = 0;

    // how much overlay wants to scroll before it's position relative to this
    // view is reset.
    private int limit = 0;

    // callback used to notify when scrolling finished.
    private CompletionListener listener = null;

    // while true, nothing is drawn
    private boolean hidden = false;

    public AnimatedListViewElement(Context context) {
        super(context);
    }

    public AnimatedListViewElement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the timer and the scroll limit without an overlay, so drawing takes the plain scrolling
     * path. dispatchDraw then expects a ClipBoundsExpansion to have been set.
     */
    public final void setSource(FrameTimer source, int limit) {
        this.offsetSource = source;
        this.limit = limit;
    }

    public final void setClipBoundsExpansion(ClipBoundsExpansion clipBoundsExpansion) {
        this.clipBoundsExpansion = clipBoundsExpansion;
    }

    public final void hide() {
        hidden = true;
    }

    public final void show() {
        hidden = false;
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {

        // Skips children and overlay entirely, so the element stays blank between hide() and
        // show().
        if (hidden)
            return;

        if (offsetSource == null) {
            super.dispatchDraw(canvas);
            return;
        }

        // clamp offset into <0, limit> or <limit, 0> depending on frame step
        final float animationOffset = offsetSource.getOffset();
        // With a negative step the offset only has a floor of 0, and with any other step only a
        // ceiling of limit. The other side is left open, so isFinished can still compare against
        // it.
        final float overlayAnimationOffset =
                (0.f > offsetSource.getFrameStep())
                        ? Math.max(0, animationOffset)
                        : Math.min(limit, animationOffset);

        clipBoundsExpansion.prepare();

        if (overlay == null) {
            // handle scrolling here
            clipBoundsExpansion.apply(canvas, this);

            // scrolling forward or backward depends of sign of the step
            final int extra =
                    0.f < offsetSource.getFrameStep()
                            ? limit
                            : 0;

            canvas.translate(0, -(overlayAnimationOffset) + extra);

            super.dispatchDraw(canvas);

            clipBoundsExpansion.restore();

        } else {

            // draw item contents onto canvas
            super.dispatchDraw(canvas);

            // once the overlay has finished moving there is nothing left to draw
            final boolean listShouldDrawOverlay = !isFinished(overlayAnimationOffset);

            // give canvas to overlay so it can do whatever it want with it.
            if (listShouldDrawOverlay) {
                clipBoundsExpansion.apply(canvas, this);

                // overlay is positioned below the item, shifted by the animation
                final int y = (int)(getHeight() + offset + offsetSource.getElapsed() - overlayAnimationOffset);

                overlay.drawOverlay(canvas, getLeft(), y);

                clipBoundsExpansion.restore();
            }

        }

        // if scrolling is finished, release resources.
        if (isFinished(overlayAnimationOffset)) {
            overlay = null;
            offsetSource = null;

            if (listener != null)
                listener.onFinished();
        }
    }
    private float clampOffset(float offset) {
        return (.0f > offsetSource.getFrameStep())
                ? Math.max(0.f, offset)
                : Math.min(limit, offset);
    }

    /**
     * The end is offset <= 0 for a negative step and offset >= limit otherwise. A zero step counts
     * as forward.
     */
    private boolean isFinished(float offset) {
        if (0.f > offsetSource.getFrameStep()) {
            if (0.f < offset)
                return false;
        } else {
            if (limit > offset)
                return false;
        }
        return true;
    }

    /**
     * The limit becomes the overlay's extent, which replaces any limit given to setSource. The
     * timer is not checked for null, and a null timer makes drawing skip the animation.
     */
    public final void attach(ItemOverlay overlay, int offset, FrameTimer scrollTimeSource, CompletionListener onFinishedListener) {
        // a null overlay is ignored
        if (overlay != null) {
            this.overlay = overlay;
            this.offsetSource = scrollTimeSource;
            this.listener = onFinishedListener;
            this.offset = offset;
            this.limit = this.overlay.getExtent();
        }
    }
}
