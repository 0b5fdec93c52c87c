/*
 * On a background thread, reads a page's SetTagCompletion commands from the notes database while
 * holding the NoteDatabaseHelper lock. On the UI thread, passes them to JsBridge.applyCommands2. A
 * missing page or any failure yields null, and then nothing is applied.
 */
package unnamed;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

/**
 * Loads the tag completion commands stored for a page and applies them to the page shown in the
 * web view.
 */
public final class ApplyCommandsTask extends AsyncTask<FeedEntry, Void, ArrayList<Command>> {

    private static final String LOG_TAG = "ApplyCommandsTask";

    private final Activity activity;
    private final JsBridge jsBridge;

    public ApplyCommandsTask(Activity activity, JsBridge jsBridge) {
        Preconditions.checkNotNull(activity, "activity is null");
        Preconditions.checkNotNull(jsBridge, "jsBridge is null");
        this.activity = activity;
        this.jsBridge = jsBridge;
    }

    @Override
    protected ArrayList<Command> doInBackground(FeedEntry... pages) {
        // Only the first page passed is used; no page, or a null one, gives null.
        if (pages.length == 0 || pages[0] == null) return null;
        try {
            // The lock is taken before the database opens and released only after it closes;
            // release runs only if acquire succeeded.
            NoteDatabaseHelper.getLock().acquire();
            try {
                SQLiteDatabase db = new NoteDatabaseHelper(activity).getReadableDatabase();
                try {
                    // oldest first, so the latest state of a tag is applied last
                    return new CommandStore(db).getPageCommandsOfType(pages[0], "SetTagCompletion", "ASC");
                } finally {
                    db.close();
                }
            } finally {
                NoteDatabaseHelper.getLock().release();
            }
        } catch (InterruptedException e) {
            // Interruption while waiting for the lock and database errors are only logged, and the
            // task returns null.
            Log.e(LOG_TAG, "Interrupted while loading commands", e);
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Unable to load commands", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Command> commands) {
        // An empty list is skipped too, so the bridge is called only when there are commands to
        // apply.
        if (commands != null && !commands.isEmpty()) {
            jsBridge.applyCommands2(commands);
        }
    }
}
