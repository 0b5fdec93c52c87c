/*
 * Inflates the paragraph style popup layout once and keeps its root and three toggle buttons,
 * which callers read through the getters to show the popup and wire up the toggles.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.gallevia.mobilenoter.R;

/**
 * Holds the views of the paragraph type popup: plain text, bullet list and numbered list.
 */
public final class ParagraphTypeMenu {
    private final LinearLayout root;
    private final ToggleButton plainButton;
    private final ToggleButton bulletButton;
    private final ToggleButton numberedButton;

    public ParagraphTypeMenu(Activity activity) {
        // Inflated with no parent, so the root is unattached and takes its layout params from
        // whatever later hosts it; callers must add getRoot to a popup or view themselves.
        root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.edit_popup_paragraph_style, null, false);
        // Each cast needs the view under that id to be a ToggleButton in the layout; otherwise
        // construction fails with ClassCastException.
        plainButton = (ToggleButton) root.findViewById(R.id.text_mode_plain_button);
        bulletButton = (ToggleButton) root.findViewById(R.id.text_mode_bullet_list_button);
        numberedButton = (ToggleButton) root.findViewById(R.id.text_mode_numbered_list_button);
    }

    public final LinearLayout getRoot() {
        return root;
    }

    public final ToggleButton getPlainButton() {
        return plainButton;
    }

    public final ToggleButton getBulletButton() {
        return bulletButton;
    }

    public final ToggleButton getNumberedButton() {
        return numberedButton;
    }
}
