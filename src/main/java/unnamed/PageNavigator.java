/*
 * Builds the intent for ScreenPageActivity from a page id and starts it with request code 1, so
 * the caller's onActivityResult can match the answer.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.gallevia.mobilenoter.ui.screens.page.webvieweditor.ScreenPageActivity;

/**
 * Starts the page screen on a page, for a result, so the calling list reloads when the page screen
 * answers 34.
 */
public final class PageNavigator
{
	private static final int REQUEST_CODE = 1;

	public static void navigate(long pageId, Activity from, long[] navigationMap, String searchQuery)
	{
		Intent intent = new Intent(from, ScreenPageActivity.class);
		intent.putExtra(ScreenPageActivity.EXTRA_PAGE_ID, pageId);
		// A null map or query is left out of the intent, so the page screen sees the extra as
		// absent rather than as null.
		if (navigationMap != null) intent.putExtra(ScreenPageActivity.EXTRA_NAVIGATION_MAP, navigationMap);
		if (searchQuery != null) intent.putExtra(ScreenPageActivity.EXTRA_SEARCH_QUERY, searchQuery);
		from.startActivityForResult(intent, REQUEST_CODE);
	}
}
