/*
 * Extends WebView only to forward scroll changes to one replaceable BiAction.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import unnamed.BiAction;

// web view that reports scroll deltas to a callback
public final class CustomWebView extends WebView {
    private BiAction<Integer, Integer> scrollCallback;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        super.onScrollChanged(newX, newY, oldX, oldY);
        // Receives the change, not the position: scrolling from (0, 100) to (0, 140) invokes it
        // with (0, 40). With no callback set, only the default handling runs.
        if (scrollCallback != null)
            scrollCallback.invoke(newX - oldX, newY - oldY);
    }

    public final void setOnScrollCallback(BiAction<Integer, Integer> callback) {
        // Passing null stops the reports.
        scrollCallback = callback;
    }
}
