/*
 * Supplies SpanMerger with what is specific to strikethrough: the span class to look for, new
 * StrikethroughSpan instances, and a match test that accepts any span that is not null once it is
 * cast to StrikethroughSpan.
 */
package unnamed;

import android.text.style.StrikethroughSpan;

/**
 * Implements span handling for text strikethrough.
 */
public final class StrikethroughFormat extends SpanMerger {

    @Override
    protected final boolean matchesSpan(final Object span) {
        return isValidSpan((StrikethroughSpan) span);
    }

    @Override
    public final Object createSpan() {
        return newSpan();
    }

    @Override
    protected final Class<StrikethroughSpan> getSpanClass() {
        return StrikethroughSpan.class;
    }

    private static boolean isValidSpan(StrikethroughSpan span) {
        return null != span;
    }

    private static StrikethroughSpan newSpan() {
        return new StrikethroughSpan();
    }
}
