/*
 * Supplies a drawable used as a notebook icon through a single getter.
 */
package com.gallevia.mobilenoter.ui.screens.notebook;

import android.graphics.drawable.Drawable;

public interface NotebookIconSource {

    public abstract Drawable getIcon();
}
