/*
 * Inflates the notebook screen layout and binds its widgets to a NotebookListController: the
 * header, the pages list, a touch input blocker, and a sliding top panel holding a notebooks list.
 * setModel moves the listener registration to the new controller and pushes every bound value.
 * propertyChange then re-binds only the widget whose property name changed. The header gets title
 * and count text, the pages list its adapter, click listener and selection, the top panel its open
 * state, and the notebooks list its adapter and click listener. The panel handle views and the
 * input blocker are looked up but not bound to the model.
 */
package com.gallevia.mobilenoter.ui.screens.notebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.TouchInputBlocker;
import com.gallevia.mobilenoter.ui.lib.widgets.UpperSlidingDrawer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * View of notebook screen.
 *
 */
public final class NotebookScreenView implements PropertyChangeListener {

    private NotebookListController model;

    private FrameLayout rootView;

    private ScreenNotebookHeader notebookHeader;

    private ListView pagesList;

    private TouchInputBlocker inputBlocker;

    private UpperSlidingDrawer topPanel;
    private RelativeLayout panelHandle;
    private ImageView panelHandleOpenButton;
    private ListView notebooksList;
    private ImageView panelHandleBorderCorner;

    private void bindViews() {
        rootView.setTag(this);

        // These casts assume the layout declares the matching custom widget classes; any other
        // type throws ClassCastException during construction.
        notebookHeader = (ScreenNotebookHeader) rootView.findViewById(R.id.form_pages_header);
        pagesList = (ListView) rootView.findViewById(R.id.pages_list);
        inputBlocker = (TouchInputBlocker) rootView.findViewById(R.id.notebook_list_touch_input_blocker);

        topPanel = (UpperSlidingDrawer) rootView.findViewById(R.id.topPanel);
        panelHandle = (RelativeLayout) rootView.findViewById(R.id.panelHandle);
        panelHandleOpenButton = (ImageView) rootView.findViewById(R.id.panelHandleOpenButton);
        panelHandleBorderCorner = (ImageView) rootView.findViewById(R.id.panelHandleBorderCorner);
        notebooksList = (ListView) rootView.findViewById(R.id.notebooks_list);
    }

    /**
     * The byte argument is ignored; this public constructor only delegates to the inflating one.
     */
    public NotebookScreenView(final Context context, final byte unused) {
        this(context);
    }

    private NotebookScreenView(final Context context) {
        // Inflating with a null parent leaves the view detached and drops the root element's
        // layout parameters, so the caller must add getRootView to a hierarchy itself.
        rootView = (FrameLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.screen_notebook, null, false);

        bindViews();
    }

    private NotebookScreenView(final View rootView) {
        // The supplied view must be a FrameLayout or the cast fails.
        this.rootView = (FrameLayout) rootView;

        bindViews();
    }

    public final FrameLayout getRootView() {
        return rootView;
    }

    public final ScreenNotebookHeader getNotebookHeader() {
        return notebookHeader;
    }

    private void bindName() {
        notebookHeader.setName(model.getNotebookTitle());
    }

    private void bindSectionsCount() {
        notebookHeader.setSectionsCount(model.getSectionsCountText());
    }

    private void bindPagesCount() {
        notebookHeader.setPagesCount(model.getPagesCountText());
    }

    public final ListView getPagesList() {
        return pagesList;
    }

    private void bindPagesAdapter() {
        pagesList.setAdapter(model.getItemAdapter());
    }

    private void bindPagesClickListener() {
        pagesList.setOnItemClickListener(model.getItemClickListener());
    }

    private void bindSelection() {
        // The position is applied to whatever adapter is currently set, so it should be bound
        // after the adapter.
        pagesList.setSelection(model.getSelectedItemPosition());
    }

    public final TouchInputBlocker getInputBlocker() {
        return inputBlocker;
    }

    public final UpperSlidingDrawer getTopPanel() {
        return topPanel;
    }

    private void bindPanelOpen() {
        topPanel.setOpen(model.isTopPanelOpen());
    }

    private RelativeLayout getPanelHandle() {
        return panelHandle;
    }

    private ImageView getPanelHandleOpenButton() {
        return panelHandleOpenButton;
    }

    private ImageView getPanelHandleBorderCorner() {
        return panelHandleBorderCorner;
    }

    private ListView getNotebooksList() {
        return notebooksList;
    }

    private void bindNotebookAdapter() {
        notebooksList.setAdapter(model.getTopPanelAdapter());
    }

    private void bindNotebookClickListener() {
        notebooksList.setOnItemClickListener(model.getTopPanelClickListener());
    }

    /**
     * Follows the same order as setModel: header texts first, then the pages adapter before its
     * selection, then the panel state and the notebooks list.
     */
    private void bindAll() {
        bindName();
        bindSectionsCount();
        bindPagesCount();
        bindPagesAdapter();
        bindPagesClickListener();
        bindSelection();
        bindPanelOpen();
        bindNotebookAdapter();
        bindNotebookClickListener();
    }

    /**
     * The controller must be non-null because a listener is added to it unconditionally. Removing
     * the listener from the old controller first keeps stale events from rebinding this screen.
     */
    public final void setModel(final NotebookListController model) {
        if (this.model != null) {
            this.model.removePropertyChangeListener(this);
        }
        this.model = model;
        this.model.addPropertyChangeListener(this);

        bindName();
        bindSectionsCount();
        bindPagesCount();
        bindPagesAdapter();
        bindPagesClickListener();
        // Selection comes after the adapter and click listener so the position indexes the new
        // controller's items.
        bindSelection();
        bindPanelOpen();
        bindNotebookAdapter();
        bindNotebookClickListener();
    }

    private NotebookListController getModel() {
        return model;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        // Property names must match the strings the controller fires, and unknown names are
        // ignored. For example, "adapter" re-binds the pages list, while "notebookListAdapter"
        // re-binds the top panel's notebooks list.
        final String propertyName = event.getPropertyName();
        if ("notebookListAdapter".equals(propertyName)) {
            bindNotebookAdapter();
        } else
        if ("selectedNotebookSectionsCount".equals(propertyName)) {
            bindSectionsCount();
        } else
        if ("topPanelOpened".equals(propertyName)) {
            bindPanelOpen();
        } else
        if ("notebookClickListener".equals(propertyName)) {
            bindNotebookClickListener();
        } else
        if ("selectedNotebookPagesCount".equals(propertyName)) {
            bindPagesCount();
        } else
        if ("selectedItemPosition".equals(propertyName)) {
            bindSelection();
        } else
        if ("adapter".equals(propertyName)) {
            bindPagesAdapter();
        } else
        if ("selectedNotebookTitle".equals(propertyName)) {
            bindName();
        } else
        if ("itemClickListener".equals(propertyName)) {
            bindPagesClickListener();
        }
    }
}
