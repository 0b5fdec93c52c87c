/*
 * Static helpers for the sync client that scan a stream for a marker, format UTC dates and retry a
 * connection call.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public final class SyncUtils
{
	private static final int retryDelayMs = 1000;
	private static final int maxRetries = 3;

	// Reads the stream up to and including the marker; true if the marker was found.
	public static boolean containsMarker(String marker, InputStream source) throws IOException
	{
		int b = source.read();
		int pos = 0;

		while (-1 != b)
		{
			// Each byte is compared with the marker's char codes, so the marker should contain
			// only single-byte characters, and an empty marker throws as soon as a byte is read.
			// On a mismatch, matching restarts at 1 if that byte begins the marker, so "<R>" is
			// still found in "<<R>".
			if (marker.charAt(pos) == b)
			{
				++pos;

				if (marker.length() <= pos)
				{
					return true;
				}
			}
			else
			{
				pos = (marker.charAt(0) == b) ? 1 : 0;
			}

			b = source.read();
		}

		return false;
	}

	public static String formatIsoDate(Date date)
	{
		// A new formatter is made on every call, fixed to GMT and printing a literal +00:00
		// suffix.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	public static void callWithRetry(HttpConnectionBase connection, String soapAction, ResponseHandler handler)
			throws XmlPullParserException, IOException
	{
		int retryCount = 0;

		// Runs at most maxRetries+1 = 4 attempts, one second apart. Only IOException is retried,
		// and an interrupted sleep rethrows the last IOException.
		for (;;)
		{
			try
			{
				connection.execute(soapAction, handler);
				break;
			}
			catch (IOException e)
			{
				if (retryCount >= maxRetries)
				{
					throw e;
				}
				++retryCount;
				Log.e("MobileNoterSync",
					"Communication with server failed, will retry, attempt #" + retryCount, e);

				try
				{
					//noinspection BusyWait
					Thread.sleep(retryDelayMs);
				}
				catch (InterruptedException e2)
				{
					throw e;
				}
			}
		}
	}
}
