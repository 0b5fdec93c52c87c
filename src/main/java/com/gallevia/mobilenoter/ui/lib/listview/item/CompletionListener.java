package com.gallevia.mobilenoter.ui.lib.listview.item;

// callback class, so you can attach external event listeners to the owning
// AnimatedListViewElement.
public interface CompletionListener {
    /**
     * Called on the UI thread from dispatchDraw after the animation ends.
     */
    void onFinished();
}
