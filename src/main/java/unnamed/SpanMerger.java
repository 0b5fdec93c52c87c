package unnamed;

import android.text.Spannable;
import android.util.Log;

/**
 * Merges two text spans into one.
 */
public abstract class SpanMerger<T> {
	
	/**
	 * Merges the specified span object into the supplied text.
	 * @param text the modifiable text the span should be merged into.
	 * @param start the start offset of the span.
	 * @param end the end offset of the span.
	 */
	public final void mergeSpans(final Spannable text, final int start, final int end, final int spanFlags) {
	
		{
			Log.d("MobileNoter.SpanMerger", "Before style merge: " + SpanLogFormatter.format(text, null));
		}
		
		Class<T> spanClass = getSpanClass();
		T left = null;
		T right = null;

		
		// Looks one character back for a matching span ending exactly at start, so adjacent runs
		// of the same formatting are joined rather than stacked.
		for (T s : text.getSpans(start - 1, start, spanClass)) {
			if (matchesSpan(s) && start == text.getSpanEnd(s)) {
				left = s;
				break;
				
			}
		}
		
		// Likewise takes a matching span that begins exactly at end.
		for (T s : text.getSpans(end, end + 1, spanClass))
			if (matchesSpan(s) && end == text.getSpanStart(s)) {
				right = s;
				break;
			}
		
		int startMost = start;
		int endMost = end;
		T spanToUse = null;
		
		if (left != null) {
			spanToUse = left;
			startMost = text.getSpanStart(left);
		}
		
		// When both neighbours match, the left span is stretched over the right one's range and
		// the right span is removed, leaving one span.
		if (right != null) {
			endMost = text.getSpanEnd(right);
			if (left != null) {
				text.removeSpan(right);
			}
			else {
				spanToUse = right;
			}
		}
		
		// With no adjacent match a fresh span covers just start..end.
		if (spanToUse == null)
			spanToUse = createSpan();
		
		text.setSpan(spanToUse, startMost, endMost, spanFlags);
		{
			Log.d("MobileNoter.SpanMerger", "After style merge: " + SpanLogFormatter.format(text, null));
		}
	}

	/**
	 * Obtains the Class object of the span.
	 * @return the Class object of {@code <T>} span.
	 */
	protected abstract Class<T> getSpanClass();
	
	/**
	 * Returns a value indicating whether or not the specified style span matches
	 * formatting.
	 * @param checkSpan the span to check.
	 * @return {@code true} if the span matches; otherwise, {@code false}.
	 */
	protected abstract boolean matchesSpan(T checkSpan);
	
	/**
	 * Creates a span used to merge formatting.
	 * @return the span used to merge formatting.
	 */
	public abstract T createSpan();
}
