/*
 * Builds a one-line description of a Spanned text for logging.
 */
package unnamed;

import android.text.Spanned;

/**
 * Debug helper of SpanMerger: describes a text and its spans for the log.
 */
final class SpanLogFormatter {

	/**
	 * Formats the text followed by each span of the given type (all spans when null) as
	 * {@code Name[start,end)}.
	 */
	static String format(Spanned text, Class<?> spanType) {
		StringBuilder sb = new StringBuilder();
		sb.append('"').append(text).append('"');
		// Object.class makes getSpans return every span; for example, bold across "ab" prints "ab"
		// StyleSpan[0,2).
		final Class<?> kind = spanType == null ? Object.class : spanType;
		for (Object span : text.getSpans(0, text.length(), kind)) {
			sb.append(' ').append(span.getClass().getSimpleName())
				.append('[').append(text.getSpanStart(span)).append(',').append(text.getSpanEnd(span)).append(')');
		}
		return sb.toString();
	}
}
