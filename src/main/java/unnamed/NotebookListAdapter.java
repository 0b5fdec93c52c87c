/*
 * Feeds a list view a header row at position 0, followed by one row per notebook from a
 * NotebookList, so item positions are notebook indexes plus one. Notebook rows recycle views
 * through the NotebookListItemHolder stored in each view's tag, then fill in name, date, counts
 * and color icon. A selected position and view are kept so that the selected row's name is drawn
 * in the light text color and the others in the medium color.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.TileDrawable;

import java.util.List;

/**
 * Provides notebooks list items.
 */
public final class NotebookListAdapter
	extends BaseAdapter
{

	/***** CONSTANTS AND STATIC *****/

	/** Item returned for the header position. */
	private static final Object HEADER_MARKER = new Object();

	/***** FIELDS *****/
	
	private int selectedPosition = -1;
	/**
	 * The view last drawn or marked as selected; setSelectedView() uses it to turn the previous
	 * selection's text back to the medium color.
	 */
	private View selectedView = null;

	private Context context;

	/** Source list. */
	private NotebookList notebooks;

	/** Map to icon drawables. */
	private final NotebookColorMap iconResolver = new NotebookColorMap();

	/***** CONSTRUCTION *****/

	/** Creates an instance with provided source list. */
	public NotebookListAdapter(final Context appContext, NotebookList source) {
		this.notebooks = source;
		this.context = appContext;
	}

	/***** INTERFACE *****/

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		// Adds one for the header row, so an empty notebook list still yields a count of 1.
		return this.notebooks.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the shared marker object; position 3 returns the notebook at index 2.
		return (position == 0) ? NotebookListAdapter.HEADER_MARKER : this.notebooks.getNotebook(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so a row's id changes whenever notebooks are inserted or removed
		// above it.
		return position;
	}

	/**
	 * Loads icon for provided data record.
	 */
	private Drawable loadIcon(final Notebook context) {
		// The icon drawable id comes from the color map for the notebook's ColorKey, the same
		// lookup that getView() performs inline.
		final ColorKey color = context.getColor();

		final NotebookColorMap colorMap = this.iconResolver;
		final int drawId = colorMap.getDrawableFor(color);

		return this.context.getResources().getDrawable(drawId);
	}

	@Override
	public View getView(int position, View changeableView, ViewGroup parentView) {
		View localView = null;

		if (position == 0) {
			// The header is built anew on every call and never reuses changeableView.
			final BitmapDrawable x = (BitmapDrawable) this.context.getResources().getDrawable(R.drawable.notebooks_list_background_tile);
			final Bitmap tile = x.getBitmap();

			final NotebookHeaderHolder holder = new NotebookHeaderHolder(this.context, parentView);
			holder.getNotebooksCount().setText(Integer.toString(this.notebooks.getCount()));
			holder.getRoot().setBackgroundDrawable(new TileDrawable(tile));

			localView = holder.getRoot();
		} else {
			// Obtain target view
			NotebookListItemHolder holder;
			// A recycled view is only reused if it is a LinearLayout, and its tag is then cast to
			// NotebookListItemHolder, so every such view must have been created by the holder.
			if (changeableView == null || !(changeableView instanceof LinearLayout)) {
				holder = new NotebookListItemHolder(this.context, parentView);
				localView = holder.getRoot();
				localView.setTag(holder);
			} else {
				localView = changeableView;
				holder = (NotebookListItemHolder) changeableView.getTag();
			}
			
			// Selection is stored as an adapter position (1 or more), so it compares directly with
			// position here.
			if (this.selectedPosition == position) {
				// Mark currently selected view text as currently selected
				int colId = this.context.getResources().getColor(R.color.text_light_color);
				((NotebookListItemHolder) localView.getTag()).getNameView().setTextColor(colId);
				this.selectedView = localView;
			} else {
				// Mark currently non-selected view text as currently non-selected
				localView.setBackgroundDrawable(null);
				int colId = this.context.getResources().getColor(R.color.text_medium_color);
				((NotebookListItemHolder) localView.getTag()).getNameView().setTextColor(colId);				
			}
			// Subtracts one to skip the header; position 1 maps to the first notebook.
			final Notebook scope = this.notebooks.getNotebook(position - 1);
			// When the notebook is null, the row keeps whatever text a recycled view already
			// showed.
			if (scope != null) {
				final String name = scope.getName();
				java.text.DateFormat dateFormat = DateFormat.getDateFormat(this.context);
				// Formats the date with the device's short date format for the current locale.
				final String updatedDate = dateFormat.format(scope.getModifiedDate());

				holder.getNameView().setText(name);
				holder.getLastModifiedView().setText(updatedDate);
				// A page count of 12 is shown as " (12)".
				holder.getPageCountView().setText(" (" + scope.getPageCount() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				holder.getSectionCountView().setText(Integer.toString(scope.getSectionsCount()));

				final ImageView icon = holder.getImageView();
				final ColorKey color = scope.getColor();
				final NotebookColorMap colorMap = this.iconResolver;

				icon.setImageDrawable(this.context.getResources().getDrawable(colorMap.getDrawableFor(color)));
			}
		}

		return localView;
	}
	
	/**
	 * Only records the position; the text colors change on the next getView() for that row. If no
	 * notebook has the id, the previous selection stays, and the first match wins when ids repeat.
	 */
	public void selectNotebook(final long id) {
		final List<Notebook> list = this.notebooks.getNotebooks();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == id) {
				// One-based index.
				this.selectedPosition = i + 1;				
				break;
			}
		}		
	}
	
	public void setSelectedView(final View selected, final int position) {
		// Calls with a null view or with position 0 (the header) or less are ignored entirely.
		if (selected != null && position > 0) {
			// Mark currently selected view text as non-selected
			if (this.selectedView != null) {
				int colId = this.context.getResources().getColor(R.color.text_medium_color);
				((NotebookListItemHolder) this.selectedView.getTag()).getNameView().setTextColor(colId);
			}
			// Mark currently selected view text as selected
			this.selectedPosition = position;
			final int colId = this.context.getResources().getColor(R.color.text_light_color);
			((NotebookListItemHolder) selected.getTag()).getNameView().setTextColor(colId);
			this.selectedView = selected;			
		}
	}
}
