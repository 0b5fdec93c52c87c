package com.gallevia.mobilenoter.ui.lib.listview.item;

import android.graphics.Canvas;

// class that you need to implement in order to scroll image over
// AnimatedListViewElement views.
public interface ItemOverlay {
    // draws the overlay at the given position
    void drawOverlay(Canvas where, int x, int y);

    // returns the maximum amount of scrolling it's capable of.
    int getExtent();
}
