/*
 * Static helpers for display text and SQL patterns; the private constructor means the class is
 * never instantiated.
 */
package unnamed;

import android.content.res.Resources;

import com.gallevia.mobilenoter.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Small text helpers: file sizes, tag paths, LIKE patterns, extensions and tag indexes.
 */
public final class SizeFormatter
{
	private static final String PATH_SEPARATOR = " / ";

	private SizeFormatter()
	{
	}

	/**
	 * Formats a byte count with the largest fitting unit, e.g. 1536 gives "1.5 KB".
	 */
	public static String format(long bytes, Resources res)
	{
		final int[] units = {
			R.string.screen_page_attachment_size_byte,
			R.string.screen_page_attachment_size_kilobyte,
			R.string.screen_page_attachment_size_megabyte,
			R.string.screen_page_attachment_size_gigabyte
		};
		// Divides by 1024 until the value is under 1024 or the unit reaches gigabytes. For
		// example, 5000000 bytes becomes 4882.8 KB, then 4.77, shown as 4.8 MB. Past the last unit
		// the number just grows, so 2 TiB gives 2048.0 GB.
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1)
		{
			value /= 1024;
			unit++;
		}
		// Bytes show the exact whole count with no decimal; larger units show one decimal with a
		// dot, because Locale.US is fixed whatever the device language.
		final String number = (unit == 0) ? String.valueOf(bytes)
			: String.format(Locale.US, "%.1f", value);
		return res.getString(R.string.screen_page_attachment_size_format, number,
			res.getString(units[unit]));
	}

	/**
	 * Joins path names, root first, e.g. "Notebook / Section / Page".
	 */
	public static String joinPath(ArrayList<String> names)
	{
		final StringBuilder text = new StringBuilder();
		// The separator goes only between names, so an empty list gives "" and a single name comes
		// back alone.
		for (String name : names)
		{
			if (text.length() > 0)
			{
				text.append(PATH_SEPARATOR);
			}
			text.append(name);
		}
		return text.toString();
	}

	/**
	 * Escapes '\', '%' and '_' with '\' for a LIKE pattern that uses ESCAPE '\'.
	 */
	public static String escapeForLike(String text)
	{
		final StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			final char c = text.charAt(i);
			// The escape character itself is escaped too, so 50%_off becomes 50\%\_off and a
			// literal backslash stays literal under ESCAPE '\'.
			if (c == '\\' || c == '%' || c == '_')
			{
				escaped.append('\\');
			}
			escaped.append(c);
		}
		return escaped.toString();
	}

	/**
	 * The lower-case extension of a file name without the dot, "" if it has none.
	 */
	public static String extensionOf(String fileName)
	{
		final int dot = fileName.lastIndexOf('.');
		// A trailing dot counts as no extension but a leading dot does not, so .bashrc gives
		// bashrc and archive.TAR.GZ gives gz.
		if (dot < 0 || dot == fileName.length() - 1)
		{
			return "";
		}
		return fileName.substring(dot + 1).toLowerCase(Locale.US);
	}

	/**
	 * Parses a tag index; -1 if the text is no number.
	 */
	public static int parseIndex(String text)
	{
		try
		{
			// trim allows surrounding spaces; catching RuntimeException covers both non-numeric
			// text and null text, and either gives -1.
			return Integer.parseInt(text.trim());
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}

	/**
	 * Whether two values are the same text; null matches nothing.
	 */
	public static boolean matches(String value, String expected)
	{
		return value != null && value.equals(expected);
	}
}
