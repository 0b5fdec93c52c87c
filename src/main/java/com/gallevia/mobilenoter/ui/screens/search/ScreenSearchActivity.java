/*
 * Runs a search over the local note database and shows the hits in a list with two row layouts.
 * Every intent, from onCreate or onNewIntent, goes through handleIntent, which waits for the
 * shared database lock in a ProgressTask's background step. On the UI thread, onPostExecute then
 * queries NoteSearcher and calls showResults, which replaces the items list that the adapter and
 * the click handler both read. The lock is released after the query, or in onCancelled when the
 * task is cancelled after taking it.
 */
package com.gallevia.mobilenoter.ui.screens.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.screens.notebook.ScreenNotebookActivity;

import java.util.ArrayList;

import unnamed.ColorSectionIcons;
import unnamed.NoteDatabaseHelper;
import unnamed.NoteSearcher;
import unnamed.NotebookColorMap;
import unnamed.PageNavigator;
import unnamed.ProgressTask;
import unnamed.SearchItem;
import unnamed.SizeFormatter;

/**
 * The search screen: takes the query the search dialog sends (SearchManager.QUERY, the parent id
 * in the app data), lists the notebooks, section groups, sections and pages NoteSearcher finds, and
 * opens the one tapped.
 */
public final class ScreenSearchActivity extends Activity {

	/**
	 * Key of the long parent id in the search's app data bundle; absence reads as -1, which
	 * searches everything.
	 */
	private static final String PARENT_ID_KEY = "com.gallevia.mobilenoter.search_context_parent_id";

	/**
	 * Extra keys for the notebooks screen: the notebook id, plus the item id as section id for
	 * sections and groups.
	 */
	private static final String NOTEBOOK_ID_EXTRA = "com.gallevia.mobilenoter.notebook_id";

	private static final String SECTION_ID_EXTRA = "com.gallevia.mobilenoter.section_id";

	/**
	 * Replaced wholesale by showResults, never edited in place; the adapter and the click handler
	 * index into whichever list is current.
	 */
	private ArrayList<SearchItem> items = new ArrayList<SearchItem>();

	private String query;

	private final ResultsAdapter adapter = new ResultsAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_search);

		ListView list = (ListView) findViewById(R.id.search_results_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(items.get(position));
			}
		});

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the search now shown.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * A search intent runs its query; any other start (the dashboard's button) asks for one.
	 */
	private void handleIntent(Intent intent) {
		if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
			onSearchRequested();
			return;
		}
		query = intent.getStringExtra(SearchManager.QUERY);
		if (query == null) {
			// A missing query becomes empty, so the label and the searcher never get null.
			query = "";
		}
		Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
		// -1 means no parent, and the search is then not limited to one.
		final long parentId = appData == null ? -1 : appData.getLong(PARENT_ID_KEY, -1);

		// As on the other screens, the database lock is waited for in the background.
		new ProgressTask(this, R.string.message_operation_is_in_progress) {
			private volatile boolean lockAcquired;

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// The flag makes this release happen at most once, and only if the background step
				// got the lock.
				if (lockAcquired) {
					lockAcquired = false;
					NoteDatabaseHelper.getLock().release();
				}
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					NoteDatabaseHelper.getLock().acquire();
					lockAcquired = true;
				} catch (InterruptedException e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				try {
					// ProgressTask's own post step runs first; the database is then opened,
					// queried and closed inside nested finally blocks, so the lock is released
					// even if the search throws.
					super.onPostExecute(result);
					SQLiteDatabase db = new NoteDatabaseHelper(ScreenSearchActivity.this).getReadableDatabase();
					try {
						NoteSearcher searcher = new NoteSearcher(db);
						showResults(-1 == parentId ? searcher.search(query) : searcher.searchInParent(query, parentId));
					} finally {
						db.close();
					}
				} finally {
					NoteDatabaseHelper.getLock().release();
				}
			}
		}.execute();
	}

	private void showResults(ArrayList<SearchItem> found) {
		items = found;
		adapter.notifyDataSetChanged();

		TextView count = (TextView) findViewById(R.id.screen_search_found_items_count);
		// With query kiwi and 3 hits, the label reads the searching-for text, then "kiwi": 3.
		count.setText(getString(R.string.searching_for_label) + " \"" + query + "\": " + found.size());
		// The empty-result label shows only when nothing was found.
		findViewById(R.id.nothing_found_label).setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * A page opens in the page screen with the query and all found pages as its navigation map;
	 * a notebook, section group or section opens in the notebooks screen.
	 */
	private void open(SearchItem item) {
		// Type 0 is a page and 3 a notebook; the other types go to the notebooks screen with a
		// notebook id and a section id.
		if (item.getType() == 0) {
			// Collects the found pages in list order so the page screen can step through them;
			// hits page 7, section 4, page 9 give the map {7, 9}.
			ArrayList<Long> pageIds = new ArrayList<Long>();
			for (SearchItem found : items) {
				if (found.getType() == 0) {
					pageIds.add(found.getItemId());
				}
			}
			long[] map = new long[pageIds.size()];
			for (int i = 0; i < map.length; i++) {
				map[i] = pageIds.get(i);
			}
			PageNavigator.navigate(item.getItemId(), this, map, query);
			return;
		}

		Intent intent = new Intent(this, ScreenNotebookActivity.class);
		if (item.getType() == 3) {
			intent.putExtra(NOTEBOOK_ID_EXTRA, item.getItemId());
		} else {
			intent.putExtra(NOTEBOOK_ID_EXTRA, item.getNotebookId());
			intent.putExtra(SECTION_ID_EXTRA, item.getItemId());
		}
		startActivity(intent);
	}

	/**
	 * Pages get the page row, the other items the group row; each row shows its icon, name and
	 * path (the ancestors' names without the item's own).
	 */
	private final class ResultsAdapter extends BaseAdapter {

		private final NotebookColorMap notebookIcons = new NotebookColorMap();

		private final ColorSectionIcons sectionIcons = new ColorSectionIcons();

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).getItemId();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// View type 1 is the page layout and 0 the group layout; with getViewTypeCount at 2,
			// the list hands back a recycled row only for an item of the same type.
			return items.get(position).getType() == 0 ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchItem item = items.get(position);
			View row = convertView;
			// A recycled row already has the right layout, so only a new row needs inflating.
			if (row == null) {
				row = LayoutInflater.from(ScreenSearchActivity.this).inflate(getItemViewType(position) == 1
						? R.layout.screen_search_result_list_page
						: R.layout.screen_search_result_list_group, parent, false);
			}

			((ImageView) row.findViewById(R.id.item_icon)).setImageResource(iconOf(item));
			((TextView) row.findViewById(R.id.item_title)).setText(item.getName());

			// The last ancestor name is the item's own and is dropped, so [Work, Plans, Monday]
			// shows Work and Plans; the list must hold at least one name, or subList(0, -1)
			// throws.
			ArrayList<String> names = item.getAncestorNames();
			((TextView) row.findViewById(R.id.item_path))
					.setText(SizeFormatter.joinPath(new ArrayList<String>(names.subList(0, names.size() - 1))));
			return row;
		}

		private int iconOf(SearchItem item) {
			switch (item.getType()) {
			case 3:
				// Notebooks and sections without a colour get the default icon; with one, the
				// colour map picks the drawable.
				return item.getColor() == null ? R.drawable.i_notebook : notebookIcons.getDrawableFor(item.getColor());
			case 2:
				return R.drawable.i_pages_group;
			case 1:
				return item.getColor() == null ? R.drawable.i_pages_section : sectionIcons.getIcon(item.getColor());
			// Any other type, pages included, gets the page icon.
			default:
				return R.drawable.b_pages_page;
			}
		}
	}
}
