package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static methods for writing image files.
 */
public final class ImageFileWriter
{
	/**
	 * The maximum number of pixels to store in memory when writing an image file.  The image is scaled
	 * down so that the resulting bitmap has at most this many pixels.
	 */
	private static final int MAX_PIXELS = 512 * 640;
	
	private static boolean writeImage(String source, String dest,
		Bitmap.CompressFormat format, int quality)
		throws IOException
	{
		return compressToFile(decodeScaled(source), dest, format, quality);
	}
	
	private static boolean writeImageAuto(String source, String dest, int quality)
		throws IOException
	{
		final Bitmap bitmap = decodeScaled(source);
		return compressToFile(bitmap, dest, formatForPath(source), quality);
	}
	
	private static boolean compressToFile(Bitmap bitmap, String dest,
		Bitmap.CompressFormat format, int quality)
		throws FileNotFoundException
	{
		final FileOutputStream out = new FileOutputStream(dest);
		// The stream is always closed here; the bitmap is recycled even when compress fails.
		try
		{
			final boolean result = bitmap.compress(format, quality, out);
			bitmap.recycle();
			return result;
		}
		finally
		{
			try
			{
				out.close();
			}
			catch(IOException e)
			{
				// Nothing more can be done with the stream.
			}
		}
	}
	
	private static Bitmap decodeScaled(String source)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source, options);
		// The first decode reads only the bounds. For a 2048x1280 image, 2621440 / 327680 = 8, its
		// square root is about 2.83, and rounding up in powers of two gives a sample size of 4.
		final int pixels = options.outHeight * options.outWidth;
		// An image exactly at MAX_PIXELS is also sampled, with a sample size of 1.
		if(pixels >= MAX_PIXELS)
		{
			options.inSampleSize = (int)Math.pow(2,
				Math.ceil(Math.log((float)Math.sqrt(pixels / (float)MAX_PIXELS)) / Math.log(2)));
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(source, options);
	}

	private static Bitmap.CompressFormat formatForPath(String path)
	{
		final String lowerCasePath = path.toLowerCase();
		// Any extension other than .jpg or .jpeg, checked without regard to case, is written as
		// PNG.
		return ((lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".jpeg"))
			? Bitmap.CompressFormat.JPEG
			: Bitmap.CompressFormat.PNG);
	}

}
