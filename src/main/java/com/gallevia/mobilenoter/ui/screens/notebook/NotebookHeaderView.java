/*
 * Inflates or wraps the notebook screen header layout, finds its icon, name, count and border
 * child views, and keeps the icon image in step with a NotebookIconBinder model. setModel detaches
 * this view from any previous model, registers it as a property change listener on the new one and
 * draws the current icon. After that, only "notebookIcon" events redraw the icon. Name and count
 * views are exposed through getters for callers to fill, and nothing in this class writes text
 * into them.
 */
package com.gallevia.mobilenoter.ui.screens.notebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * View of notebook screen header.
 *
 */
public final class NotebookHeaderView implements PropertyChangeListener {

    private NotebookIconBinder model;

    private View rootView;

    private ImageView iconView;
    private TextView nameView;
    private TextView sectionsCountView;
    private TextView pagesCountView;
    private View rightBorder;

    private void bindViews() {
        // Tagging the root with this object lets code that holds only the View get back to this
        // header wrapper through getTag.
        rootView.setTag(this);

        iconView = (ImageView) rootView.findViewById(R.id.notebook_icon);
        rightBorder = rootView.findViewById(R.id.screen_notebook_header_rightBorder);
        nameView = (TextView) rootView.findViewById(R.id.screen_notebook_header_name);
        sectionsCountView = (TextView) rootView.findViewById(R.id.screen_notebook_header_sections_count);
        pagesCountView = (TextView) rootView.findViewById(R.id.screen_notebook_header_pages_count);
    }

    public NotebookHeaderView(final Context context, final ViewGroup container,
                              final boolean attachToRoot) {
        // When attachToRoot is true and a container is given, inflate returns the container rather
        // than the layout root, so the tag and lookups then apply from the container downward.
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.screen_notebook_header, container, attachToRoot);

        bindViews();
    }

    private NotebookHeaderView(final Context context) {
        this(context, null, false);
    }

    private NotebookHeaderView(final View rootView) {
        this.rootView = rootView;

        bindViews();
    }

    private View getRootView() {
        return rootView;
    }

    public final ImageView getIconView() {
        return iconView;
    }

    private void updateIcon() {
        iconView.setImageDrawable(model.getIcon());
    }

    private View getRightBorder() {
        return rightBorder;
    }

    public final TextView getNameView() {
        return nameView;
    }

    public final TextView getSectionsCountView() {
        return sectionsCountView;
    }

    public final TextView getPagesCountView() {
        return pagesCountView;
    }

    private void refresh() {
        updateIcon();
    }

    /**
     * The new model must be non-null because a listener is added to it unconditionally. Detaching
     * from the old model first keeps its later events from redrawing this header.
     */
    public final void setModel(final NotebookIconBinder model) {
        if (this.model != null) {
            this.model.removePropertyChangeListener(this);
        }
        this.model = model;
        this.model.addPropertyChangeListener(this);

        updateIcon();
    }

    private NotebookIconBinder getModel() {
        return model;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        final String propertyName = event.getPropertyName();
        // Every other property name is ignored, so changes to name or counts on the model do not
        // reach the text views through this listener.
        if ("notebookIcon".equals(propertyName)) {
            updateIcon();
        }
    }
}
