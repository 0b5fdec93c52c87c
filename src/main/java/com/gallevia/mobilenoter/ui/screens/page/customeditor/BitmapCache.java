package com.gallevia.mobilenoter.ui.screens.page.customeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import unnamed.BitmapLoader;

/**
 * Provides bitmaps from the page directory.
 *
 */
final class BitmapCache implements BitmapLoader {

  private final HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
  /**
   * All bitmaps are resolved against this directory, except design bitmaps.
   */
  private final File pageDir;
  private final File designDir;

  /**
   * Initializes a new instance of the {@link BitmapCache} class.
   * @param pageDir The page directory.
   */
  BitmapCache(File pageDir) {
    this.pageDir = pageDir;
    // Design bitmaps live two levels above the page directory, in a shared "Design" folder.
    this.designDir = new File(pageDir, "../../Design");
  }

  /**
   * Loads a bitmaps by path and returns it in a Bitmap object.
   *
   * @param path The path to the file.
   * @return A Bitmap object containing the requested bitmap.
   */
  @Override
  public Bitmap loadBitmap(String path) {
    // Page and design bitmaps share one cache keyed by the resolved file path.
    String key = new File(pageDir, path).getPath();
    Bitmap bitmap = bitmapCache.get(key);
    // Recycled bitmaps are reloaded here. Decoding may still return null for files that aren't
    // images; that null gets cached and is tried again on the next call.
    if (bitmap == null || bitmap.isRecycled()) {
      try {
        FileInputStream is = new FileInputStream(new File(pageDir, path));
        try {
          bitmap = BitmapFactory.decodeStream(is);
        } finally {
          is.close();
        }
        bitmapCache.put(key, bitmap);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return bitmap;
  }
  
  @Override
  public Bitmap loadDesignBitmap(String path) {
    String key = new File(designDir, path).getPath();
    Bitmap bitmap = bitmapCache.get(key);
    // Unlike loadBitmap, a recycled bitmap found here is returned as it is.
    if (bitmap == null) {
      try {
        FileInputStream is = new FileInputStream(new File(designDir, path));
        try {
          bitmap = BitmapFactory.decodeStream(is);
        } finally {
          is.close();
        }
        bitmapCache.put(key, bitmap);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return bitmap;
  }

  /**
   * Clears all the loaded bitmaps.
   */
  @Override
  public void clearBitmaps() {
    // All cached bitmaps are recycled, so anyone still holding one must reload it through this
    // loader before drawing.
    for (Bitmap bitmap : bitmapCache.values()) {
      if (bitmap != null) {
        bitmap.recycle();
      }
    }
    bitmapCache.clear();
  }
}
