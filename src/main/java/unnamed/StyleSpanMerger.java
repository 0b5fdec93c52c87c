/*
 * Plugs StyleSpan handling into SpanMerger, which joins the spans it finds next to a range.
 */
package unnamed;

import android.text.style.StyleSpan;

public final class StyleSpanMerger extends SpanMerger<StyleSpan> {
	
	private final int style;
	
	public StyleSpanMerger(int style) {
		this.style = style;
	}
	
	@Override
	protected final Class<StyleSpan> getSpanClass() {
		return StyleSpan.class;
	}
	
	@Override
	protected final boolean matchesSpan(StyleSpan checkSpan) {
		return matchesStyle(checkSpan);
	}
	
	
	private boolean matchesStyle(StyleSpan span) {
		if (span == null)
			return false;
		return span.getStyle() == style;
	}

	@Override
	public final StyleSpan createSpan() {
		return createStyleSpan();
	}
	
	private StyleSpan createStyleSpan() {
		return new StyleSpan(style);
	}
}
