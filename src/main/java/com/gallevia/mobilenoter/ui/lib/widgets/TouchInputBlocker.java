package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * View that can obscure given layout and block touches if needed.
 */
public final class TouchInputBlocker extends View {

    private boolean blocking = false;

    public TouchInputBlocker(Context context) {
        super(context);
    }

    public TouchInputBlocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInputBlocker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Start blocking touch input.
     */
    public final void block() {
        blocking = true;
    }

    /**
     * Stop blocking touch input.
     */
    public final void unblock() {
        blocking = false;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // Returning true consumes the touch so views beneath never receive it, and false lets it
        // fall through. This works only while the view is shown above them.
        return blocking;
    }
}
