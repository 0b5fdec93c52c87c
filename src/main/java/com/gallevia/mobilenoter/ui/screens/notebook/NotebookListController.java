package com.gallevia.mobilenoter.ui.screens.notebook;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;

import java.util.ArrayList;

import unnamed.AbstractTask;
import unnamed.AnimationView;
import unnamed.ColorSectionIcons;
import unnamed.CursorWrapper;
import unnamed.DataListAdapter;
import unnamed.DataStore;
import unnamed.FeedItem;
import unnamed.FeedSection;
import unnamed.ItemTreeFlattener;
import unnamed.ListItem;
import unnamed.ListItemClickListener;
import unnamed.NoteDatabaseHelper;
import unnamed.Notebook;
import unnamed.NotebookColorMap;
import unnamed.NotebookList;
import unnamed.NotebookListAdapter;
import unnamed.PageListAdapter;
import unnamed.Preconditions;
import unnamed.NotebookStore;
import unnamed.SectionGroup;

/**
 * Controller for explorer of sections and pages. Holds data models for
 * presentation and UI context.
 * 
 */
final class NotebookListController extends AbstractTask implements NotebookIconSource {

	private static int NO_POSITION = -1;

	/**
	 * The color mapper for icons.
	 */
	private final NotebookColorMap iconMapper = new NotebookColorMap();

	/**
	 * Notebook list model.
	 */
	final NotebookList notebookList;

	/**
	 * Top panel data adapter.
	 */
	final NotebookListAdapter topPanelAdapter;

	/**
	 * Top panel state.
	 */
	boolean topPanelOpen;

	/**
	 * Notebook item list adapter.
	 */
	private final DataListAdapter itemAdapter;

	private final DataStore<FeedItem> items;

	/**
	 * On-click handler for list items.
	 */
	private final ListItemClickListener itemClickListener;

	/**
	 * UI context.
	 */
	final Context context;

	/**
	 * Presentation model provider.
	 */
	private final ItemTreeFlattener itemProvider;

	/**
	 * Currently selected item position.
	 */
	private int selectedPosition;

	/**
	 * Constructor.
	 * 
	 * @param notebookList
	 *            Model with notebooks.
	 * @param context
	 *            The UI context.
	 * @param itemsAnimator
	 *            Insert/removal animator.
	 */
	public NotebookListController(final NotebookList notebookList,
			final Context context, final AnimationView itemsAnimator) {
		Preconditions.checkNotNull(notebookList, "'notebookList' is null");
		Preconditions.checkNotNull(context, "'context' is null");
		Preconditions.checkNotNull(itemsAnimator, "'listItemsAnimation' is null");

		this.context = context;
		this.notebookList = notebookList;

		topPanelAdapter = new NotebookListAdapter(context, notebookList);
		PageListAdapter drawableCache = new PageListAdapter(context);
		itemProvider = new ItemTreeFlattener(new ColorSectionIcons());
		items = new DataStore<FeedItem>();
		itemAdapter = new DataListAdapter<FeedItem>(items, drawableCache,
				itemsAnimator);
		itemClickListener = new ListItemClickListener(context, items,
				itemAdapter, itemsAnimator);
	}

	/**
	 * Returns the data adapter for items that are displayed in a list below the
	 * notebook header.
	 * 
	 * @return The data source for list of items.
	 */
	public BaseAdapter getItemAdapter() {
		return itemAdapter;
	}

	/**
	 * Returns the on-click listener for items which are displayed in a list
	 * below the notebook header.
	 * 
	 * @return The item click listener.
	 */
	public AdapterView.OnItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	/**
	 * Returns position of item in list which has specified ID.
	 * 
	 * @param itemId
	 *            The item ID.
	 * @return The position.
	 */
	private int indexOfItemId(long itemId) {
		// The index is within visible items only, so -1 is returned when the item is hidden under
		// a collapsed parent or absent.
		ArrayList<FeedItem> items = this.items.getVisibleItems();
		for (int i = 0; i < items.size(); i++) {
			FeedItem feedItem = items.get(i);
			if (feedItem.getId() == itemId) {
				return i;
			}
		}
		return -1;
	}

	private void expandToItem(long itemId) {
		ArrayList<FeedItem> items = this.items.getAllItems();
		int position = -1;
		for (int index = 0; index < items.size(); index++) {
			FeedItem item = items.get(index);
			if (item.getId() == itemId) {
				position = index;
				break;
			}
		}
		if (-1 != position) {
			ArrayList<FeedItem> flatted = this.items.getAllItems();
			FeedItem item = flatted.get(position);
			item.setExpanded(true);
			int min = item.getLevel();
			// Walking upward, every row with a lower level than any seen so far is an ancestor and
			// is expanded. Example: levels 0,1,2,1,2 and target at index 4 expand indices 3 and 0;
			// the loop stops once level 0 is reached.
			for (int i = position - 1; i >= 0 && min > 0; --i) {
				FeedItem nextItem = flatted.get(i);
				int currentLevel = nextItem.getLevel();
				if (currentLevel < min) {
					min = currentLevel;
					nextItem.setExpanded(true);
				}
			}
			// Visible rows are rebuilt before the adapter is told, so the list reads the new
			// expansion state.
			this.items.rebuildVisibleItems();
			itemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same ancestor walk as expandToItem, but it neither rebuilds visible rows nor notifies the
	 * adapter; the caller must do both.
	 */
	private void expandAncestors(int position) {
		ArrayList<FeedItem> flatted = items.getAllItems();
		FeedItem item = flatted.get(position);
		item.setExpanded(true);
		int min = item.getLevel();
		for (int i = position - 1; i >= 0 && min > 0; --i) {
			FeedItem nextItem = flatted.get(i);
			int currentLevel = nextItem.getLevel();
			if (currentLevel < min) {
				min = currentLevel;
				nextItem.setExpanded(true);
			}
		}
	}

	private int findItemPosition(long itemId) {
		ArrayList<FeedItem> flattened = items.getAllItems();
		int position = -1;
		for (int index = 0; index < flattened.size(); index++) {
			FeedItem item = flattened.get(index);
			if (item.getId() == itemId) {
				position = index;
				break;
			}
		}
		return position;
	}

	/**
	 * Returns title for selected notebook.
	 * 
	 * @return The title from the selected notebook.
	 */
	public String getNotebookTitle() {
		return selectedNotebook == null ? "" : selectedNotebook.getName();
	}

	/**
	 * Returns pages count in string representation.
	 * 
	 * @return The pages count string.
	 */
	public String getPagesCountText() {
		return selectedNotebook == null ? "" : Integer
				.toString(selectedNotebook.getPagesCount());
	}

	/**
	 * Returns sections count in formatted string representation.
	 * 
	 * @return The sections count string.
	 */
	public String getSectionsCountText() {
		// For example 4 sections render as "(4)"; with no notebook selected this and the other
		// count texts are empty.
		return selectedNotebook == null ? "" : String.format("(%d)",
				selectedNotebook.getSectionsCount());
	}

	/**
	 * Returns data source for top panel with names list.
	 * 
	 * @return The data adapter of top panel.
	 */
	public BaseAdapter getTopPanelAdapter() {
		return topPanelAdapter;
	}

	/**
	 * Returns on-click handler for notebook selector.
	 * 
	 * @return On-click handler.
	 */
	public AdapterView.OnItemClickListener getTopPanelClickListener() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adaptView, View view,
					int position, long id) {
				// Row 0 of the top panel is not a notebook, so a row at position n maps to
				// notebook n - 1.
				if (position != 0) {
					Notebook notebook = notebookList
							.getNotebook(position - 1);
					topPanelAdapter.setSelectedView(view, position);
					setTopPanelOpen(false);
					Intent intent = new Intent(context,
							ScreenNotebookActivity.class);
					intent.putExtra(
							"com.gallevia.mobilenoter.notebook_id",
							notebook.getId());
					context.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Returns top panel state.
	 * 
	 * @return <code>true</code> if top pane is opened; otherwise,
	 *         <code>false</code>.
	 */
	public boolean isTopPanelOpen() {
		return topPanelOpen;
	}

	/**
	 * Returns top list view scroll position saved to database.
	 * 
	 * @return Position of saved scroll position in list.
	 */
	public Pair<Integer, Integer> getSavedScrollPosition() {
		// Null is returned when no notebook is selected or nothing was stored.
		Pair<Integer, Integer> result = null;
		if (selectedNotebook != null) {
			NoteDatabaseHelper helper = new NoteDatabaseHelper(context);
			SQLiteDatabase database = helper.getReadableDatabase();
			try {
				NotebookStore scrollStore = new NotebookStore(
						database);
				result = scrollStore.loadScrollPosition(selectedNotebook);
			} finally {
				database.close();
			}
		}
		return result;
	}

	/**
	 * Сохраняет позицию в списке секций и страниц в БД.
	 * 
	 * @param pos
	 *            Позиция в списке.
	 * @param topOffset
	 *            The vertical offset of the first visible item relative to the
	 *            top of the parent.
	 */
	public void saveScrollPosition(int pos, int topOffset) {
		ArrayList<FeedItem> flattenOrder = items.getAllItems();
		// An empty item list saves nothing, neither the scroll position nor expansion states.
		if (flattenOrder == null || flattenOrder.size() <= 0) {
			return;
		}
		try {
			NoteDatabaseHelper helper = new NoteDatabaseHelper(context);
			SQLiteDatabase database = helper.getWritableDatabase();
			try {
				NotebookStore scrollStore = new NotebookStore(
						database);
				scrollStore.saveScrollPosition(selectedNotebook, pos, topOffset);
				// Each section and group keeps its expanded state along with the scroll position.
				for (FeedItem item : flattenOrder) {
					if (item instanceof FeedSection) {
						scrollStore.saveSectionState((FeedSection) item);
					} else if (item instanceof SectionGroup) {
						scrollStore.saveGroupState((SectionGroup) item);
					}
				}
			} finally {
				database.close();
			}
		} catch (SQLiteException e) {
			Toast.makeText(context, R.string.error_not_enough_app_memory,
					Toast.LENGTH_LONG).show();
		}
	}

	private void setTopPanelOpen(boolean value) {
		this.topPanelOpen = value;
		changeSupport.firePropertyChange("topPanelOpened", !value, value);
	}

	private Notebook selectedNotebook;

	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	/**
	 * Sets the list item that should be selected.
	 * 
	 * @param int position The position of the item that should be selected.
	 */
	private void setSelectedItemPosition(int position) {
		int oldPosition = this.selectedPosition;
		this.selectedPosition = position;
		changeSupport.firePropertyChange("selectedItemPosition", oldPosition, position);
	}

	public void setSelectedNotebook(Notebook notebook) {
		Preconditions.checkNotNull(notebook, "notebook is null");
		selectedNotebook = notebook;
		// The notebook tree is flattened into rows, each wrapped before being handed to the store.
		ArrayList<FeedItem> feedList = itemProvider.flatten(notebook);
		ArrayList<ListItem<FeedItem>> list = new ArrayList<ListItem<FeedItem>>(
				feedList.size());
		for (int i = 0; i < feedList.size(); i++) {
			list.add(new CursorWrapper(feedList
					.get(i)));
		}
		items.setItems(list);
		topPanelAdapter.selectNotebook(notebook.getId());
		itemAdapter.notifyDataSetChanged();
		// The old value is null so the event always fires, even when the same notebook is selected
		// again.
		changeSupport.firePropertyChange("selectedNotebookId", null, notebook.getId());
		changeSupport.firePropertyChange("selectedNotebookPagesCount", "",
				getPagesCountText());
		changeSupport.firePropertyChange("selectedNotebookSectionsCount", "",
				getSectionsCountText());
		changeSupport.firePropertyChange("selectedNotebookTitle", "", getNotebookTitle());
	}

	/**
	 * Sets the list item that should be selected.
	 * 
	 * @param long id The ID of the item that should be selected.
	 */
	public void selectItemById(long id) {
		if (-1 != id) {
			expandToItem(id);
			// The position is counted among visible rows after expansion, and is -1 if the id is
			// not found.
			int position = indexOfItemId(id);
			setSelectedItemPosition(position);
		}
	}

	/**
	 * Returns currently selected notebook identifier.
	 * 
	 * @return Notebook identifier or <code>-1</code> if not notebook selected.
	 */
	public long getSelectedNotebookId() {
		return selectedNotebook == null ? -1 : selectedNotebook.getId();
	}

	private long findNotebookIdByTitle(String title) {
		for (Notebook notebook : notebookList.getNotebooks()) {
			if (notebook.getName().equals(title)) {
				return notebook.getId();
			}
		}
		return -1;
	}

	private void setAllItemsExpanded(boolean expanded) {
		for (FeedItem item : items.getAllItems()) {
			item.setExpanded(expanded);
		}
		items.rebuildVisibleItems();
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * Expands all.
	 */
	final void expandAll() {
		setAllItemsExpanded(true);
	}

	/**
	 * Collapses all.
	 */
	final void collapseAll() {
		setAllItemsExpanded(false);
	}

	@Override
	public Drawable getIcon() {
		Drawable icon = null;
		if (selectedNotebook != null) {
			// The icon follows the selected notebook's color; null is returned when none is
			// selected.
			int iconId = iconMapper.getDrawableFor(selectedNotebook.getColor());
			icon = context.getResources().getDrawable(iconId);
		}
		return icon;
	}

}
