/*
 * Drawable that draws nothing and ignores alpha and color filter changes; the shared INSTANCE
 * serves wherever a drawable is required but nothing should appear.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public final class EmptyDrawable extends Drawable {
	public static final EmptyDrawable INSTANCE = new EmptyDrawable();
	
	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
