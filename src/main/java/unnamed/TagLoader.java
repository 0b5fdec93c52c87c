/*
 * Reuses NoteSearcher's ancestor lookup by handing it a throwaway page-typed SearchItem and
 * keeping only the names.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Loads the names of the items above a tag's page, root first, which the tags list shows as the
 * page path; the search's ancestor query reads them.
 */
public final class TagLoader
{
	private final NoteSearcher searcher;

	public TagLoader(SQLiteDatabase db)
	{
		this.searcher = new NoteSearcher(db);
	}

	public final ArrayList<String> load(long pageId)
	{
		// A new item is made on each call, so each load returns a fresh list not shared with
		// earlier results.
		SearchItem item = new SearchItem(0);
		searcher.loadAncestors(item, pageId);
		return item.getAncestorNames();
	}
}
