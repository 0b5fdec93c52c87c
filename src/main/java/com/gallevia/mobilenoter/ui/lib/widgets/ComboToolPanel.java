/*
 * Hosts a row of tools docked at the bottom, plus an optional popup shown above that row and
 * horizontally centered over one tool. Each public addView overload redirects children into the
 * inner container. The panel's own additions set addingView so they reach FrameLayout directly.
 * showPopup fills popupContainer with generated content and places it using computeLayoutParams.
 * Each later layout pass re-places it while anchor is set. A touch outside the tools, a second
 * showPopup on the same anchor, or hiding the panel removes the popup. A non-null anchor is the
 * only record that a popup is open.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gallevia.mobilenoter.R;

import unnamed.Preconditions;
import unnamed.Task;

public final class ComboToolPanel extends FrameLayout {

    /**
     * Inner row that holds the tools. It is created once by constructToolPanel and is the only
     * parent that showPopup accepts for an anchor.
     */
    private LinearLayout container;

    // holds the content of the currently shown popup.
    private ViewGroup popupContainer = null;

    // margin so the popup being shown next to the button is not sticked to
    // the button.
    private int popupMargin = 0;

    // true while the panel adds a view directly to itself.
    private boolean addingView = false;

    // reference of the view that has popup attached, if any.
    private View anchor = null;

    public ComboToolPanel(Context context) {
        super(context);
        // Every constructor runs constructToolPanel before setupAppearance, because
        // setupAppearance throws while container is still null.
        constructToolPanel((AttributeSet)null);
        setupAppearance((AttributeSet)null);
    }

    public ComboToolPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructToolPanel(attrs);
        setupAppearance(attrs);
    }

    public ComboToolPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructToolPanel(attrs);
        setupAppearance(attrs);
    }

    public final ViewGroup getPopupContainer() {
        return popupContainer;
    }

    public final View getContainer() {
        return container;
    }

    private void setupAppearance(AttributeSet attrs) {
        if (container == null)
            throw new IllegalStateException("'setupAppearance' called before 'constructToolPanel'");

        // background and padding of ToolPanel is managed by it's container
        setBackgroundDrawable(null);
        // The panel itself stays bare. Backgrounds and padding go to container and popupContainer
        // instead.
        setPadding(0, 0, 0, 0);

        final Context context = getContext();

        // provide reasonable defaults
        popupContainer = new FrameLayout(context);

        if (attrs != null) {
            // Styleable entries used here: 0 is the popup background, 1 the popup padding, 2 the
            // popup margin, 3 the container background and 4 the container padding. Each padding
            // is applied equally to all four sides. Without attrs, both inner views keep their
            // defaults and popupMargin stays 0.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComboToolPanel);
            final Drawable panelBackground = a.getDrawable(0);
            final int panelPadding = a.getDimensionPixelSize(1, 0);
            final Drawable containerBackground = a.getDrawable(3);
            final int containerPadding = a.getDimensionPixelSize(4, 0);
            popupMargin = a.getDimensionPixelSize(2, 0);

            popupContainer.setBackgroundDrawable(panelBackground);
            popupContainer.setPadding(panelPadding, panelPadding, panelPadding, panelPadding);
            container.setBackgroundDrawable(containerBackground);
            container.setPadding(containerPadding, containerPadding, containerPadding, containerPadding);
        }
    }

    private void constructToolPanel(AttributeSet attrs) {
         if (container == null) {
             // Touches that land on the tools are consumed here, so they never reach the panel's
             // onTouchEvent and do not close an open popup.
             container = new LinearLayout(getContext(), attrs) {
                 // consumes every touch event that reaches the tools
                 @Override
                 public final boolean onTouchEvent(MotionEvent event) {
                     super.onTouchEvent(event);
                     return true;
                 }
             };

             final FrameLayout.LayoutParams toolPanelLy =
                     new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

             // Bottom gravity docks the tool row at the panel's bottom edge. computeLayoutParams
             // places the popup above it.
             toolPanelLy.gravity = Gravity.BOTTOM;

             container.setLayoutParams(toolPanelLy);
             container.setVisibility(VISIBLE);


             // The flag makes the overridden addView pass straight to FrameLayout instead of
             // redirecting the container into itself. The finally block clears the flag even if
             // adding throws.
             addingView = true;
             try {
                 super.addView(container, toolPanelLy);
             } finally {
                 addingView = false;
             }
         }

    }

    // every time we attach view to this panel we want it inside .container
    @Override
    public final void addView(View child) {
        // Each of the five overloads follows the same rule: pass through while addingView is set,
        // otherwise add to container and request layout on both views so the panel is measured
        // again.
        if (addingView)
            super.addView(child);
        else {
            container.addView(child);
            container.requestLayout();
            requestLayout();
        }
    }

    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        // LayoutInflater adds children with this overload, so children declared inside the panel
        // in XML also end up in container.
        if (addingView)
            super.addView(child, params);
        else {
            container.addView(child, params);
            container.requestLayout();
            requestLayout();
        }
    }

    @Override
    public final void addView(View child, int index) {
        if (addingView)
            super.addView(child, index);
        else {
            container.addView(child, index);
            container.requestLayout();
            requestLayout();
        }
    }

    @Override
    public final void addView(View child, int width, int height) {
        if (addingView)
            super.addView(child, width, height);
        else {
            container.addView(child, width, height);
            container.requestLayout();
            requestLayout();
        }
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (addingView)
            super.addView(child, index, params);
        else {
            container.addView(child, index, params);
            container.requestLayout();
            requestLayout();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // An open popup is closed only when the panel's own handling did not consume the event.
        // The event is then consumed, so the closing touch does nothing else.
        if (super.onTouchEvent(event))
            return true;

        // a touch outside the tools closes the popup
        if (hasPopup()) {
            hidePopup();
            return true;
        }
        return false;
    }

    // after every layout the popup is positioned again relative to its anchor.
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posted so the popup is repositioned after this layout pass, when getWidth and
        // container.getHeight hold their new values.
        getHandler().post(new Runnable() {
            @Override public final void run() {
                // recalculate dimension, they might have changed
                if (anchor != null) {
                    final FrameLayout.LayoutParams lp = computeLayoutParams(anchor);
                    popupContainer.setLayoutParams(lp);
                    requestLayout();
                }
            }
        });
    }

    // anchor is view that is inside container of this panel.
    public final void showPopup(View anchor, Task<View> popupContentGenerator) {
        // The anchor must be a direct child of container, not just any descendant, because its
        // left edge is used as a container-relative position.
        Preconditions.checkNotNull(popupContentGenerator,
                "'popupContentGenerator' must be non-null reference");

        if (anchor == null || anchor.getParent() != container)
            throw new IllegalArgumentException("provided child has not been added to this container");

        // the same anchor again toggles its popup off
        if (this.anchor == anchor && hasPopup()) {
            // Calling again with the current anchor while its popup is open acts as a toggle and
            // only closes it.
            hidePopup();

        } else {
            // Clearing first removes popupContainer from the panel and empties it. This keeps
            // super.addView from receiving a view that already has a parent, which would throw,
            // and leaves only the new content inside.
            hidePopup();
            final View popupControl = popupContentGenerator.run();

            popupContainer.addView(popupControl);

            // Computed after the content is added, because the width used for centering comes from
            // measuring popupContainer with that content.
            final FrameLayout.LayoutParams lp = computeLayoutParams(anchor);

            popupContainer.setLayoutParams(lp);

            addingView = true;
            try {
                super.addView(popupContainer, lp);
                // anchor is set only after the add succeeds, so hasPopup stays false if
                // super.addView throws.
                this.anchor = anchor;

            } finally {
                addingView = false;
            }
        }
    }

    /**
     * Example: panel 480x800, container height 100 and margin 10 limit the popup to 460x690. If it
     * measures 200 wide over an anchor at left 400 and width 60, the centered position is 330.
     * 330+200+10 exceeds 480 by 60, so it moves to 270, ending at 470. An anchor at left 0 gives
     * -70, which is clamped to 10.
     */
    private FrameLayout.LayoutParams computeLayoutParams(View anchor) {
        final int width = getWidth();
        final int height = getHeight() - container.getHeight();
        final int popupWidth =
                View.MeasureSpec.makeMeasureSpec(width - popupMargin * 2, View.MeasureSpec.AT_MOST);
        final int popupHeight =
                View.MeasureSpec.makeMeasureSpec(height - popupMargin, View.MeasureSpec.AT_MOST);

        // the popup may use the space above the tools, minus the margins
        popupContainer.measure(popupWidth, popupHeight);
        final int realWidth = popupContainer.getMeasuredWidth();

        // center the popup over the anchor
        int candidatePos = anchor.getLeft() + anchor.getWidth() / 2 - realWidth / 2;

        // out of bounds.
        if (popupMargin > candidatePos) {
            candidatePos = popupMargin;
        } else if (width < candidatePos + realWidth + popupMargin) {
            final int overShoot = (candidatePos + realWidth + popupMargin) - width;
            candidatePos = candidatePos - overShoot;
        }

        final FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // With bottom gravity, the bottom margin of container height plus margin lifts the popup
        // just above the tool row. The top margin keeps a gap from the panel's top edge.
        lp.topMargin = popupMargin;
        lp.bottomMargin = container.getHeight() + popupMargin;
        lp.leftMargin = candidatePos;
        lp.gravity = Gravity.BOTTOM;

        return lp;
    }

    /**
     * An open popup is tracked only through anchor, which showPopup sets and hidePopup clears.
     */
    private boolean hasPopup() {
        return anchor != null;
    }

    /**
     * Does nothing when no popup is open. Emptying popupContainer lets the next showPopup start
     * from nothing.
     */
    public final void hidePopup() {
        if (anchor != null) {
            super.removeView(popupContainer);

            popupContainer.removeAllViews();
            anchor = null;
        }
    }

    // walks hierarchy and locates 'ComboToolPanel'
    public static void hidePopupFor(View view) {
        final ComboToolPanel panel = findPanel(view);
        if (panel != null) {
            panel.hidePopup();
        }
    }

    /**
     * The search starts at the view's parent, so a panel passed in finds only an enclosing panel.
     * Returns null when no ancestor is a ComboToolPanel.
     */
    public static ComboToolPanel findPanel(View view) {
        if (view == null)
            return null;

        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof ComboToolPanel)) {
            parent = parent.getParent();
        }
        return (ComboToolPanel)parent;
    }

    @Override
    public final void setVisibility(int visibility) {
        // 4 and 8 are View.INVISIBLE and View.GONE. Becoming VISIBLE leaves any popup as it is.
        super.setVisibility(visibility);

        // when becomming non visible, we make sure no popup is visible with us
        if (4 == visibility || 8 == visibility) {
            hidePopup();
        }
    }
}
