/*
 * One frame of a timed zoom: each run sets the view's scale linearly from the elapsed time,
 * recomputes the scroll so the focus point stays put on screen, and reposts itself on the view's
 * handler until the duration has elapsed.
 */
package com.gallevia.mobilenoter.widget;

/**
 * Animates a zoom step by step, keeping the focus point in place while the scale changes.
 */
final class MNPageView$1 implements Runnable {
    private MNPageView view;
    private float duration;
    private long startTime;
    private float startScale;
    private float scaleSpeed;
    private float focusX;
    private float focusY;

    MNPageView$1(MNPageView mNPageView, float duration, long startTime, float startScale, float scaleSpeed, float focusX, float focusY) {
        this.view = mNPageView;
        this.duration = duration;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scaleSpeed = scaleSpeed;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    @Override
    public final void run() {
        long currentTimeMillis = System.currentTimeMillis();
        // Elapsed milliseconds, capped at the duration so the last frame lands exactly on
        // startScale + scaleSpeed * duration.
        float min = Math.min(this.duration, (float) (currentTimeMillis - this.startTime));
        float newScale = this.startScale + (this.scaleSpeed * min);
        // Maps the focus point into unscaled content with the old scale, rescales it and subtracts
        // the focus offset; e.g. scrollX 100, focusX 50 and a scale going from 1 to 2 give 150 * 2
        // - 50 = 250.
        float scrollX = (((((float) this.view.getScrollX()) + this.focusX) / this.view.scale) * newScale) - this.focusX;
        float scrollY = (((((float) this.view.getScrollY()) + this.focusY) / this.view.scale) * newScale) - this.focusY;
        // Assigned only after both scroll values are computed, because they divide by the previous
        // scale.
        this.view.scale = newScale;
        if (newScale > this.startScale) {
            this.view.moveTo((int) scrollX, (int) scrollY);
        } else {
            this.view.scrollTo((int) scrollX, (int) scrollY);
        }
        // keep animating until the duration has elapsed
        if (min < this.duration) {
            this.view.handler.post(this);
        }
    }
}
