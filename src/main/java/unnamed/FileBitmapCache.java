package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Keeps decoded bitmaps keyed by resolved file path, so root and design images of the same name
 * stay apart in the one map.
 */
public final class FileBitmapCache implements BitmapLoader
{
	private final File rootDir;
	private final File designDir;
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private FileBitmapCache(final File rootDir)
	{
		this.rootDir = rootDir;
		// design images live two levels above the root directory
		designDir = new File(rootDir, "../../Design");
	}

	@Override
	public final Bitmap loadBitmap(final String resName)
	{
		final String key = new File(rootDir, resName).getPath();
		Bitmap result = cache.get(key);
		if (result != null && !result.isRecycled())
		{
			return result;
		}
		else
		{
			try
			{
				// A failed decode stores null, so later calls try the file again. The input stream
				// is closed after decoding.
				final FileInputStream in = new FileInputStream(new File(rootDir, resName));
				try
				{
					result = BitmapFactory.decodeStream(in);
				}
				finally
				{
					in.close();
				}
				cache.put(key, result);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public final Bitmap loadDesignBitmap(final String resName)
	{
		// Unlike loadBitmap, a cached bitmap that has been recycled is returned as it is instead
		// of being reloaded.
		final String key = new File(designDir, resName).getPath();
		Bitmap result = cache.get(key);
		if (result == null)
		{
			try
			{
				final FileInputStream in = new FileInputStream(new File(designDir, resName));
				try
				{
					result = BitmapFactory.decodeStream(in);
				}
				finally
				{
					in.close();
				}
				cache.put(key, result);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public final void clearBitmaps()
	{
		// Recycles every cached bitmap before emptying the map, so callers must not keep drawing
		// bitmaps they got earlier.
		for (Bitmap bitmap : cache.values())
		{
			if (bitmap != null)
			{
				bitmap.recycle();
			}
		}
		cache.clear();
	}

}
