package unnamed;

import android.text.style.TypefaceSpan;

/**
 * Implementation of SpanMerger which matches a typeface span to a particular font family.
 */
public final class TypefaceSpanMatcher extends SpanMerger
{
	private final String family;
	@Override
	protected final boolean matchesSpan(Object span)
	{
		// The cast assumes the caller only passes spans of getSpanClass(); any other span type
		// throws ClassCastException.
		final TypefaceSpan typefaceSpan = (TypefaceSpan)span;
		if(typefaceSpan != null)
		{
			final String value = typefaceSpan.getFamily();
			if(value != null)
			{
				// A span with a null family never matches, even when this matcher's family is
				// null.
				return value.equals(family);
			}
		}
		return false;
	}
	@Override
	public final Object createSpan()
	{
		return new TypefaceSpan(family);
	}
	/**
	 * Creates a new TypefaceSpanMatcher matching the given font family.
	 * @param family The font family to match.
	 */
	public TypefaceSpanMatcher(String family)
	{
		this.family = family;
	}

	@Override
	protected final Class<TypefaceSpan> getSpanClass()
	{
		return TypefaceSpan.class;
	}
	/**
	 * This typed overload does the same check as matchesSpan(Object).
	 */
	private boolean matchesSpan(TypefaceSpan span)
	{
		if(span == null) return false;
		final String value = span.getFamily();
		if(value == null) return false;
		return value.equals(family);
	}
	private TypefaceSpan newSpan()
	{
		return new TypefaceSpan(family);
	}
}
