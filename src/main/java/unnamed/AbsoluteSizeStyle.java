/*
 * Supplies an absolute text-size span for the SpanMerger base: createSpan builds a new
 * AbsoluteSizeSpan of this size in pixels (not dip), and matchesSpan recognizes an existing span
 * of the same size.
 */
package unnamed;

import android.text.style.AbsoluteSizeSpan;

public final class AbsoluteSizeStyle extends SpanMerger {

	private final int size;

	@Override
  protected final boolean matchesSpan(final Object other) {
		// The argument must be an AbsoluteSizeSpan or null; any other type makes this cast throw
		// ClassCastException.
		final AbsoluteSizeSpan asother = (AbsoluteSizeSpan) other;
		return (asother != null && asother.getSize() == this.size);
	}

	@Override
  public final Object createSpan() {
		return new AbsoluteSizeSpan(this.size, false);
	}

	public AbsoluteSizeStyle(int size) {
		this.size = size;
	}

	public final int getSize() {
		return this.size;
	}

	@Override
  protected final Class<AbsoluteSizeSpan> getSpanClass() {
		return AbsoluteSizeSpan.class;
	}

  private boolean matchesSpan(AbsoluteSizeSpan other) {
    return (other != null && other.getSize() == this.size);
  }

  private AbsoluteSizeSpan newSpan() {
    return new AbsoluteSizeSpan(this.size, false);
  }
}
