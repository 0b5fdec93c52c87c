package unnamed;

import android.view.View;

/**
 * Holds a kind code and a direction flag set once at construction. Subclasses say whether they are
 * expanded and how the view is changed.
 */
public abstract class ViewAnimation {
    private final boolean reversed;
    private final int kind ;

    public final int getKind() { return kind; }
    public final boolean getReversed() { return reversed; }

    protected ViewAnimation(final int kind_, final boolean reversed_) {
        this.reversed = reversed_;
        this.kind = kind_;
    }

    public abstract boolean isExpanded();
    public abstract View apply(final View view, final boolean enabled_);
}
