/*
 * Inflates the colour picker popup layout once, in the constructor, and keeps its root and colours
 * grid for callers to fill and show.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.gallevia.mobilenoter.R;

/**
 * Holds the views of the colour picker popup.
 */
public final class ListPanel {
    private final LinearLayout root;
    private final GridView listView;

    public ListPanel(Activity activity, ViewGroup parent) {
        // Inflated with attachToRoot false: the parent only supplies layout parameters, and
        // callers must add the root themselves.
        root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.edit_popup_color_picker, parent, false);
        // Looked up inside the inflated root, so the layout must contain a GridView with this id.
        listView = (GridView) root.findViewById(R.id.colors_grid);
    }

    public final LinearLayout getRoot() {
        return root;
    }

    public final GridView getListView() {
        return listView;
    }
}
