/*
 * Cuts tag icons out of one sprite bitmap and caches each result under a key built from the page's
 * category and state. The sprite is decoded lazily on the first icon that has to be built, and
 * again after release() has recycled it. In the sprite, each category takes a column pair starting
 * at (category - 1) * 2 icon widths. An icon stacks the top row, the row four icon heights down
 * and, for state 1, the row two icon heights down.
 */
package com.gallevia.mobilenoter.ui.screens.tags;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gallevia.mobilenoter.R;

import java.util.HashMap;

import unnamed.PageSummary;
import unnamed.Preconditions;

/**
 * Builds the 16dp tag icons from one sprite sheet and caches them per category and state.
 */
final class TagIconFactory
{
	private static final int ICON_DP = 16;
	private static final int STACK_VARIANT = 1;
	private final Context context;
	
	/**
	 * Keys are the category text followed by the state, so category "3" with state 1 is stored as
	 * "31".
	 */
	private HashMap<String, Drawable> cache = new HashMap();
	// The full icons, including all the icon variants.
	private Bitmap sprite;
	
	private void loadSprite()
	{
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		this.sprite = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.tag_gallery, decodeOptions);
		// iconSizePx is set only here, which is why createDrawable loads the sprite before reading
		// it; at density 2.0 it is 32 px.
		this.iconSizePx = this.context.getResources().getDisplayMetrics().density * 16.0F;
	}
	
	// Composes an icon from the sprite sheet: the base cell, the overlay row and, for variant 1, an extra row.
	private Drawable createDrawable(String category, int variant)
	{
		// Also covers the sprite recycled by release(), so icons can still be built after a
		// release.
		if ((this.sprite == null) || (this.sprite.isRecycled()))
		{
			loadSprite();
		}
		int count = 0;
		
		try
		{
			// A category that is not a decimal number gives null, and drawableFor does not cache
			// null, so the parse is tried again on every request.
			count = Integer.parseInt(category);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		
		int index = count - 1;
		// Rounded to whole pixels, for example 1.5 density gives 24.0, which becomes 24.
		int iconSizeA = (int) (this.iconSizePx + 0.5F);
		// For category 3 at density 2.0: index 2 gives 2 * 2 * 32 = 128, so the source cell spans
		// x 128 to 160.
		int sourceXOffset = (int) (index * 2 * this.iconSizePx);
		
		Bitmap newIcon = Bitmap.createBitmap(iconSizeA, iconSizeA, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newIcon);
		Rect rect = new Rect(sourceXOffset, 0, sourceXOffset + iconSizeA, iconSizeA);
		Rect rectFullView = new Rect(0, 0, iconSizeA, iconSizeA);
		canvas.drawBitmap(this.sprite, rect, rectFullView, null);
		
		// At density 2.0 this row starts at y 128 and is drawn over the base cell.
		int sourceYOffset = (int) (this.iconSizePx * 4.0F + 0.5F);
		rect = new Rect(sourceXOffset, sourceYOffset, sourceXOffset + iconSizeA, sourceYOffset + iconSizeA);
		canvas.drawBitmap(this.sprite, rect, rectFullView, null);
		
		if (1 == variant)
		{
			// At density 2.0 this row starts at y 64 and is painted last, on top of the other two.
			sourceYOffset = (int) (this.iconSizePx * 2.0F + 0.5F);
			rect = new Rect(sourceXOffset, sourceYOffset, sourceXOffset + iconSizeA, sourceYOffset + iconSizeA);
			canvas.drawBitmap(this.sprite, rect, rectFullView, null);
		}
		return new BitmapDrawable(newIcon);
	}
	
	private float iconSizePx;
	
	public final void release()
	{
		// Only the sprite is freed. Cached icons are separate bitmaps and stay in the cache.
		if (this.sprite != null)
		{
			this.sprite.recycle();
			this.sprite = null;
			System.gc();
		}
	}
	
	/**
	 * On a cache miss the icon is built and stored; later calls with the same category and state
	 * get the same Drawable instance.
	 */
	public final Drawable drawableFor(PageSummary pageSummary)
	{
		String category = pageSummary.getType().getCategory();
		int variant = pageSummary.getState();
		String key = category + variant;
		
		Drawable drawable = this.cache.get(key);
		if (drawable == null)
		{
			drawable = createDrawable(category, variant);
			if (drawable != null) {
				this.cache.put(key, drawable);
			}
		}
		return drawable;
	}
	
	public TagIconFactory(Context context)
	{
		Preconditions.checkNotNull(context, "'context' must be non-null reference");
		this.context = context;
	}
}
