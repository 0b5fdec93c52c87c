/*
 * Background progress task that reads every notebook from the note database, chooses one to show,
 * and hands both to a callback when it finishes. doInBackground holds the shared database lock
 * while it opens a readable database, loads the list and resolves the selection. resolveNotebook
 * falls back from the requested id to the last opened notebook saved in default shared
 * preferences, then to the first notebook, and writes the chosen notebook's key back. On
 * completion the callback receives the list and the selection, and either may be null. On
 * cancellation only the optional cancel callback runs.
 */
package com.gallevia.mobilenoter.ui.screens.notebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.gallevia.mobilenoter.R;

import unnamed.BiAction;
import unnamed.Notebook;
import unnamed.NotebookList;
import unnamed.NoteDatabaseHelper;
import unnamed.NotebookStore;
import unnamed.Preconditions;
import unnamed.ProgressTask;
import unnamed.VoidAction;

final class NotebookLoader extends ProgressTask {

    private final Context context;
    private final BiAction<NotebookList, Notebook> callback;
    private final VoidAction cancelCallback;

    /**
     * A value of -1 means no particular notebook was requested.
     */
    private final long notebookId;

    // Model data.
    private NotebookList notebooks;
    private Notebook selectedNotebook;

    /**
     * The stored value is a notebook key string, not a numeric id; it is mapped back to an id
     * through the loaded list.
     */
    private static final String LAST_NOTEBOOK_KEY = "mobilenoter.settings.last.notebook";

    public NotebookLoader(final Context context, final long notebookId,
                          final BiAction<NotebookList, Notebook> callback,
                          final VoidAction cancelCallback) {
        super(context, R.string.message_operation_is_in_progress);

        // cancelCallback is not checked because it may be null; onCancelled tests it before use.
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(callback, "callback is null");

        this.context = context;
        this.notebookId = notebookId;
        this.callback = callback;
        this.cancelCallback = cancelCallback;
    }

    @Override
    protected final Object doInBackground(final Object... args) {
        try {
            // The lock is taken before the inner try, so release only runs after a successful
            // acquire. The database is closed before the lock is given up.
            NoteDatabaseHelper.getLock().acquire();
            try {
                final SQLiteDatabase noteDb = new NoteDatabaseHelper(context).getReadableDatabase();
                try {
                    final NotebookStore noteDbAdapter = new NotebookStore(noteDb);

                    this.notebooks = noteDbAdapter.loadNotebooks();
                    this.selectedNotebook = resolveNotebook(notebookId, noteDbAdapter);
                } finally {
                    noteDb.close();
                }
            } finally {
                NoteDatabaseHelper.getLock().release();
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting for the database lock.
        }

        // If the wait for the lock is interrupted, both model fields stay null and the callback
        // later receives nulls.
        return null;
    }

    @Override
    protected final void onPostExecute(Object value) {
        super.onPostExecute(value);

        callback.invoke(notebooks, selectedNotebook);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();

        if (cancelCallback != null) {
            cancelCallback.invoke();
        }
    }

    /**
     * Linear search by key that returns -1 when the list is missing or no notebook matches.
     */
    private long findNotebookId(final String key) {
        if (notebooks == null) {
            return -1;
        }

        for (Notebook notebook : notebooks.getNotebooks()) {
            if (notebook.getKey().equals(key)) {
                return notebook.getId();
            }
        }

        return -1;
    }

    /**
     * The id must appear in the already loaded list; the database is not queried here.
     */
    private boolean hasNotebook(final long notebookId) {
        if (notebooks == null) {
            return false;
        }

        for (Notebook notebook : notebooks.getNotebooks()) {
            if (notebook.getId() == notebookId) {
                return true;
            }
        }

        return false;
    }

    private Notebook resolveNotebook(long notebookId, final NotebookStore noteDbAdapter) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // No notebook requested: fall back to the last opened one.
        if (-1 == notebookId) {
            final long lastNotebookId = findNotebookId(preferences.getString(LAST_NOTEBOOK_KEY,
                    String.valueOf(-1)));
            if (-1 != lastNotebookId) {
                notebookId = lastNotebookId;
            }
        }

        // Unknown notebook: fall back to the first one.
        if (!hasNotebook(notebookId)) {
            if ((null != notebooks) && (0 < notebooks.getCount())) {
                final Notebook firstNotebook = notebooks.getNotebook(0);
                if (null != firstNotebook) {
                    notebookId = firstNotebook.getId();
                }
                else {
                    return null;
                }
            }
            else {
                return null;
            }
        }

        // The notebook is loaded again from the store by id instead of being taken from the list.
        final Notebook result = noteDbAdapter.loadNotebook(notebookId);

        // Remember the selected notebook.
        final SharedPreferences.Editor prefEditor = preferences.edit();
        // If result is null, putString receives null, which SharedPreferences treats as removing
        // the key.
        prefEditor.putString(LAST_NOTEBOOK_KEY, getNotebookKey(result));
        // commit writes synchronously, which is acceptable because this runs on the background
        // thread.
        prefEditor.commit();

        return result;
    }

    private static String getNotebookKey(final Notebook notebook) {
        return null == notebook ? null : notebook.getKey();
    }
}
