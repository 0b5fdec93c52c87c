/*
 * Lets shared list code reach a row holder's root, name, icon and separator views without knowing
 * which kind of row it is.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Common face of the page and section row holders.
 */
public interface ListItemView
{
	View getRootView();

	TextView getNameView();

	ImageView getIconView();

	View getSeparatorView();
}
