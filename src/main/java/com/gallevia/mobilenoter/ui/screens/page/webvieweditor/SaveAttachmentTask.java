/*
 * Saves one attachment to the database on a background thread, linking it to the editor's current
 * page. The shared database lock is held around opening the database, writing and closing it, so
 * other users of the same lock do not run at the same time. If SQLite fails, an error toast is
 * shown on the UI thread. If the wait for the lock is interrupted, only a stack trace is printed
 * and nothing is saved.
 */
package com.gallevia.mobilenoter.ui.screens.page.webvieweditor;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;

import unnamed.AttachmentDao;
import unnamed.Attachment;
import unnamed.NoteDatabaseHelper;

final class SaveAttachmentTask extends AsyncTask<Void, Void, Void> {

    final WebViewEditor editor;
    private Attachment attachment;

    SaveAttachmentTask(WebViewEditor editor, Attachment attachment) {
        this.editor = editor;
        this.attachment = attachment;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return this.saveAttachmentToDb();
    }

    private Void saveAttachmentToDb() {

        try {
            // The lock is acquired outside the try that releases it, so release runs only after a
            // successful acquire. If acquire is interrupted, the catch below runs with nothing to
            // undo.
            NoteDatabaseHelper.getLock().acquire();
            try {
                // If opening the database throws, the inner finally is never reached, because
                // there is no database to close. The lock is still released by the outer finally.
                SQLiteDatabase db = new NoteDatabaseHelper(editor.activity).getWritableDatabase();
                try {
                    AttachmentDao dao = new AttachmentDao(db);
                    dao.addToPage(editor.page, attachment);
                } finally {
                    // The database is closed before the lock is released, so the next lock holder
                    // never sees this connection still open.
                    db.close();
                }
            } finally {
                NoteDatabaseHelper.getLock().release();
            }


        } catch (SQLiteException e) {
            SaveAttachmentTask task = this;
            // A toast must be shown on the UI thread, so it is posted through the activity instead
            // of being shown from the background thread.
            editor.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(task.editor.activity, R.string.error_db_open_fail, Toast.LENGTH_LONG).show();
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }
}
