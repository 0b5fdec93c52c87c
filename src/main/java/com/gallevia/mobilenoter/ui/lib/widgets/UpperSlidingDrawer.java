/*
 * Reads the handle and content ids from its XML attributes at construction, resolves both views
 * among its children once inflation ends, and from then on switches the content between VISIBLE
 * and GONE. The open flag and the content view are the state that the click listener and setOpen
 * share.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gallevia.mobilenoter.R;

/**
 * A drawer that opens from the top: its content (attribute drawer_content) lies above its handle
 * (drawer_handle) and shows only while the drawer is open; a tap on the handle opens or closes it.
 */
public final class UpperSlidingDrawer extends LinearLayout {

    private final int handleId;
    private final int contentId;
    private View content;
    private boolean open = false;

    public UpperSlidingDrawer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSlidingDrawer);
        handleId = a.getResourceId(R.styleable.CustomSlidingDrawer_drawer_handle, 0);
        contentId = a.getResourceId(R.styleable.CustomSlidingDrawer_drawer_content, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the views are looked up here and not in the
        // constructor; setOpen called before this point would meet a null content.
        content = findViewById(contentId);
        findViewById(handleId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setOpen(!open);
            }
        });
        // Applies the initial closed state, so the content starts hidden.
        setOpen(open);
    }

    /** The content view, the list of the drawer. */
    public View getListView() {
        return content;
    }

    /**
     * Setting the same value again just reapplies the visibility.
     */
    public void setOpen(final boolean value) {
        open = value;
        content.setVisibility(value ? VISIBLE : GONE);
    }
}
