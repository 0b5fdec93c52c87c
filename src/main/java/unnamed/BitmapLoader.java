/*
 * Abstracts where page and design bitmaps are loaded from, and lets the caller drop everything
 * that was loaded.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Source of page bitmaps (FileBitmapCache, BitmapCache): page images, design images, and dropping
 * what was loaded.
 */
public interface BitmapLoader
{
	Bitmap loadBitmap(String resName);

	Bitmap loadDesignBitmap(String resName);

	void clearBitmaps();
}
