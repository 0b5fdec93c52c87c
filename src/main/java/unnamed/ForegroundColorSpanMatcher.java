package unnamed;

import android.text.style.ForegroundColorSpan;

/**
 * Implementation of SpanMerger which matches a color span to a particular color.
 */
public final class ForegroundColorSpanMatcher extends SpanMerger
{
	private final int color;
	@Override
	protected final boolean matchesSpan(Object span)
	{
		// The cast assumes spans of getSpanClass(); a null span never matches.
		final ForegroundColorSpan colorSpan = (ForegroundColorSpan)span;
		return (colorSpan == null) ? false : colorSpan.getForegroundColor() == color;
	}
	@Override
	public final Object createSpan()
	{
		return new ForegroundColorSpan(color);
	}
	/**
	 * Creates a new ForegroundColorSpanMatcher matching the given color.
	 * @param color The color to match.
	 */
	public ForegroundColorSpanMatcher(int color)
	{
		this.color = color;
	}
	/**
	 * Gets the color to match.
	 * @return The color to match.
	 */
	public final int getColor()
	{
		return color;
	}
	@Override
	protected final Class<ForegroundColorSpan> getSpanClass()
	{
		return ForegroundColorSpan.class;
	}
	/**
	 * This typed overload does the same check as matchesSpan(Object).
	 */
	private boolean matchesSpan(ForegroundColorSpan span)
	{
		return (span == null) ? false : span.getForegroundColor() == color;
	}
	private ForegroundColorSpan newSpan()
	{
		return new ForegroundColorSpan(color);
	}
}
