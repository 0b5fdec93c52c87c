/*
 * Sets REPEAT tiling on both axes right after construction, so the bitmap fills any bounds it is
 * drawn into by repetition rather than by stretching.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that repeats its bitmap in both directions.
 */
public final class TileDrawable extends BitmapDrawable {

    public TileDrawable(final Bitmap bitmap) {
        super(bitmap);
        setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}
