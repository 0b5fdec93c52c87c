package com.gallevia.mobilenoter.ui.lib.widgets;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for the missing tiled background: the bitmap repeated in both directions.
 */
public final class TileDrawable extends BitmapDrawable {

    public TileDrawable(final Bitmap bitmap) {
        super(bitmap);
        setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}
