package unnamed;

import android.view.View;

/**
 * Holds a depth and a direction flag set once at construction. Subclasses say whether they are
 * expanded and how the view is changed.
 */
public abstract class ViewAnimation {
    private final boolean reversed;
    private final int depth ;

    public final int getDepth() { return depth; }
    public final boolean getReversed() { return reversed; }

    protected ViewAnimation(final int depth_, final boolean reversed_) {
        this.reversed = reversed_;
        this.depth = depth_;
    }

    public abstract boolean isExpanded();
    public abstract View apply(final View view, final boolean enabled_);
}
