package unnamed;

import android.text.Spanned;
import android.text.TextUtils;

import com.jallarix.OneNoteParser.model.OneNote.API.PageObject;
import com.jallarix.OneNoteParser.model.OneNote.API.Position;
import com.jallarix.OneNoteParser.model.OneNote.API.Size;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

/**
 * A collection of static helper functions for various routines throughout the
 * application.
 */
public final class PageUtils {
	/**
	 * Typographical points per inch.
	 */
	private static float POINTS_PER_INCH = 72f;

	/**
	 * Transform reading and writing dates in the form
	 * yyyy-MM-dd'T'HH:mm:ss.
	 */
	static final class DateTransform implements Transform<Date> {

		/**
		 * SimpleDateFormat keeps mutable state; each transform owns one, and match builds a new
		 * transform on every call. With no zone in the pattern, the default time zone applies.
		 */
		private SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");

		public Date read(String source) throws Exception {
			return format.parse(source);
		}

		public String write(Date source) throws Exception {
			return format.format(source);
		}
	}

	/**
	 * Creates and returns a new Persister which handles Date values with a
	 * DateTransform.
	 * 
	 * @return the new persister.
	 */
	public static Persister createPersister() {
        Matcher matcher = new Matcher() {
            public Transform match (Class type) throws Exception {
                // Only exactly Date matches; every other type, including Date subclasses, gets
                // null.
                if (Date.class.equals(type)) {
                    return new DateTransform();
                }

                return null;
            }
        };

        return new Persister(matcher);
	}

	/**
	 * Whether or not an object has both a size and a position
	 */
	public static boolean hasPositionAndSize(PageObject object) {
		Position p = object.Position;
		// All of Position, x and y must be non-null; a missing coordinate counts as no position.
		if (p == null || p.x == null || p.y == null) {
			return false;
		}
		Size s = object.Size;
		if (s == null || s.width == null || s.height == null) {
			return false;
		}
		return true;
	}

	/**
	 * Whether or not an object has a position
	 */
	private static boolean hasPosition(PageObject object) {
		Position p = object.Position;
		if (p == null || p.x == null || p.y == null) {
			return false;
		}
		return true;
	}

	/**
	 * Scale a float using device-resolution specific dpi.
	 * <p>
	 * <code>points</code> = <code>modelInch</code> * <code>dpi</code> / 72.0f
	 * 
	 * @param modelInch
	 *            the model value
	 * @param dpi
	 *            the device resolution in dpi
	 * @return the scaled value
	 */
	public static float scaleToPoints(float modelInch, int dpi) {
		// For example, modelInch 36 at dpi 144 gives 36 * 144 / 72 = 72.
		return modelInch * dpi / POINTS_PER_INCH;
	}

	/**
	 * reverse operation of scaleToPoints.
	 * 
	 * @param points
	 *            the scaled value
	 * @param dpi
	 *            the device resolution in dpi
	 * @return <code>points</code> * 72.0f / <code>dpi</code>
	 */
	public static float pointsToScale(float points, int dpi) {
		// The inverse: 72 points at dpi 144 gives 36. A dpi of 0 yields Infinity or NaN, not an
		// exception.
		return points * POINTS_PER_INCH / dpi;
	}

	/**
	 * Convert a String (which may be null) to float.
	 * 
	 * @param sFloat
	 *            the string containing a float
	 * @return the parsed float, or 0 if string is null or not a float.
	 */
	public static float parseFloatOrZero(String sFloat) {
		float rv;
		try {
			// Null gives 0 without an exception; the string "NaN" parses to NaN, not 0.
			rv = sFloat == null ? 0f : Float.parseFloat(sFloat);
		} catch (NumberFormatException nfe) {
			rv = 0f;
		}
		return rv;
	}

	/**
	 * Convert a String (which may be null) to integer.
	 * 
	 * @param sInt
	 *            the string containing an integer
	 * @param default1
	 *            the default value to be returned if string is null or not an
	 *            integer
	 * @return the parsed integer, or the default1 if string is null or not an
	 *         integer.
	 */
	public static int parseIntOrDefault(String sInt, int default1) {
		int rv;
		try {
			// parseInt does not trim, so " 5" returns the default, as does any value beyond int
			// range.
			rv = sInt == null ? default1 : Integer.parseInt(sInt);
		} catch (NumberFormatException nfe) {
			rv = default1;
		}
		return rv;
	}

	/**
	 * Compare two Spanned objects to determine if their content and formatting
	 * is identical.
	 * 
	 * @param t1
	 *            Spanned object to compare to 2
	 * @param t2
	 *            Spanned object to compare to 1
	 * @param spanTypes
	 *            the span classes to be used for comparison, for example
	 *            StyleSpan.class
	 * @return true if content (String) and formatting (positions, length) match
	 */
	public static boolean spansEqual(Spanned t1, Spanned t2, Class<?>... spanTypes) {

		if (TextUtils.equals(t1, t2)) {
			// Iterate over the span types of interest
			for (Class<?> spanType : spanTypes) {
				// Retrieve the spans and compare one by one (ensure they are
				// equal in both objects)
				Object spans2[] = t2.getSpans(0, t2.length(), spanType);
				Object spans1[] = t1.getSpans(0, t1.length(), spanType);

				if (spans2.length != spans1.length) {
					return false;
				}

				// Spans from t2 are looked up in t1, so both texts must hold the same span
				// objects; an equal but distinct span in t1 reports -1 and fails.
				for (Object span : spans2) {
					if (t2.getSpanStart(span) != t1.getSpanStart(span)) {
						return false;
					}
					if (t2.getSpanEnd(span) != t1.getSpanEnd(span)) {
						return false;
					}
					if (t2.getSpanFlags(span) != t1.getSpanFlags(span)) {
						return false;
					}
				}
			}
			return true;
		}

		return false;
	}
}
