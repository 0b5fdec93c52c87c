/*
 * Runs a sync against a chosen remote server and manages the dialogs around it on the UI thread.
 * Each start method first sets the server on the shared RemoteDataLoader and then calls runSync,
 * which shows a progress dialog and starts a SyncTask. That task passes progress pairs back to the
 * dialog and ends with a SyncResult. A cancelled or failed sync goes to showResult, which either
 * reports failure or, while the loader still says it is syncing, offers a keep-or-discard choice;
 * picking keep runs KeepDataTask.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.sync.facade.ProgressListener;
import com.gallevia.mobilenoter.sync.facade.RemoteDataLoader;
import com.gallevia.mobilenoter.sync.facade.RemoteServer;

/**
 * Manages the synchronization progress within the application.
 */
public final class SyncDialogController {

    /**
     * The synchronization task to handle model syncing
     */
    private SyncTask syncTask;

    /**
     * Listener informed of the synchronization state, no-op by default
     */
    SyncListener listener = new NoOpSyncListener();

    /**
     * The synchronization dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * The context within which the synchronization is initialized.
     */
    private final Context context;

    /**
     * Facade to perform the synchronization.
     */
    private final RemoteDataLoader syncFacade;

    /**
     * Provides the synchronization targets and tracks the sync progress
     */
    private final SyncSettings syncHelper;

    /**
     * Creates a new instance with the specified data.
     *
     * @param context non-null {@link Context} instance
     */
    public SyncDialogController(Context context) {
        // parameter check
        Preconditions.checkNotNull(context, "'context' must be non-null reference");

        // store the dependencies
        this.context = context;
        // The settings helper and the loader are built once per controller and shared by every
        // later sync; only the loader's remote server changes between runs.
        this.syncHelper = new SyncSettings(context);
        this.syncFacade = new RemoteDataLoader(context);
    }

    /**
     * Sets the listener.
     *
     * @param listener new listener; a null reference is ignored.
     */
    public void setListener(SyncListener listener) {
        // Ignoring null keeps the field non-null, so the many listener calls below never need
        // their own null check.
        if (listener != null) this.listener = listener;
    }

    /**
     * Starts the synchronization.
     */
    public void startSync() {
        // The server must be set before runSync, because createProgressDialog reads it back from
        // the loader for the dialog title and icon.
        syncFacade.setRemoteServer(syncHelper.getSyncFacade());
        // The three start methods differ only in the RemoteServer they install: this one takes it
        // from getSyncFacade, and the other two have the helper create a cloud or LAN server.
        runSync();
    }

    /**
     * Starts the second synchronization data preference
     */
    public void startCloudSync() {
        syncFacade.setRemoteServer(syncHelper.createCloudFacade());
        runSync();
    }

    /**
     * Starts the third synchronization data preference
     */
    public void startLanSync() {
        syncFacade.setRemoteServer(syncHelper.createLanFacade());
        runSync();
    }

    /**
     * Runs the actual synchronization.
     */
    private void runSync() {
        // show sync started
        listener.syncStarted();

        // show the dialog
        createProgressDialog(true);

        // start the process
        syncTask = new SyncTask();
        // execute runs onPreExecute on this thread before it returns, so startSyncProgress is
        // called before the dialog appears. Progress updates are posted back to this thread and
        // run after this method returns, which is why the dialog has to exist before the task
        // starts.
        syncTask.execute();
        progressDialog.show();
    }


    private void showResult(SyncResult result) {

        Preconditions.checkNotNull(result, "'result' must be non-null reference");

        try {
            // A true result from isSyncing after a cancel or failure means the loader still holds
            // a sync in progress. The user must then choose what to do with it, and the keep
            // choice applies the loader's remote changes to the database.
            if (syncFacade.isSyncing()) {
                // cancelled - ask user to keep or discard data
                AlertDialog dialog =
                        createOptionsDialog(new SyncCancelListener(this));
                dialog.show();
            } else {
                // failed internally - show reason
                listener.syncFailed();
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Throwable ex) {
            listener.syncFailed();
            // oops, activity was closed before
            Log.i("mb", "oops, someone closed activity");

        }
    }

    private void showConfirmDialog() {
        AlertDialog dialog =
                createOptionsDialog(new SyncCancelListener(this));
        dialog.show();
    }

    private AlertDialog createOptionsDialog(DialogInterface.OnClickListener itemSelectionListener) {
        Preconditions.checkNotNull(itemSelectionListener,
                "'itemSelectionListener' must be non-null reference");

        // The dialog cannot be cancelled, so it only closes through an item choice, and
        // SyncCancelListener then either keeps the data or reports failure.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.sync_progress_dialog_failed);
        builder.setItems(R.array.sync_cancel_options, itemSelectionListener);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Creates the sync progress dialog.
     *
     * @param isIndeterminate iff <code>true</code>, shows indeterminate progress.
     */
    private void createProgressDialog(boolean isIndeterminate) {
        // dismiss the previous dialog
        if (progressDialog != null) {
            // The old dialog is dismissed before it is replaced. Errors are ignored because its
            // window may already be gone with a closed activity.
            try {
                progressDialog.dismiss();
            } catch (Throwable ex) {
                // ignore
            }
        }

        // ProgressDialogKeyFilter passes only the Back key to the default handling, so Back is
        // still able to cancel the dialog.
        progressDialog = new ProgressDialogKeyFilter(this, context);
        RemoteServer server = syncFacade.getRemoteServer();
        // The title format gets the value of server.getDisplayName(context) as its argument.
        String title = String.format(context.getString(R.string.sync_dialog_title),
                server.getDisplayName(context));
        progressDialog.setTitle(title);
        progressDialog.setMessage(context.getString(R.string.sync_dialog_message));
        // The spinner is used until the total is known; SyncTask rebuilds the dialog with
        // isIndeterminate false to show a bar.
        progressDialog.setProgressStyle((isIndeterminate ?
                ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL));

        progressDialog.setCancelable(true);
        progressDialog.setProgress(0);
        progressDialog.setIcon(server.getDialogIconId());
        // Both the cancel listener and the positive button read the syncTask and progressDialog
        // fields when they fire, so they act on the task and dialog that are current at that time.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // closing the progress should end the sync task
            @Override
            public final void onCancel(DialogInterface dialog) {
                // cancel(true) interrupts the background work and makes AsyncTask call
                // onCancelled. hide keeps the dialog object, and the next createProgressDialog
                // call dismisses it.
                syncTask.cancel(true);
                progressDialog.hide();
            }
        });

        // register the cancel button
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.sync_progress_dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    // clicking cancel should end the sync task
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        syncTask.cancel(true);
                        progressDialog.hide();
                    }
                });
    }

    /**
     * Applies the remote changes already loaded by the loader to the local database off the UI
     * thread. It shows a non-cancellable spinner while it works and ends by reporting success or
     * failure to the listener.
     */
    final class KeepDataTask extends
            AsyncTask<SyncDialogController.SyncResult, Void, String> {

        private ProgressDialog progress = null;

        private SyncDialogController outer = SyncDialogController.this;

        @Override
        protected String doInBackground(
                SyncDialogController.SyncResult... params) {
            return keepLoadedData();
        }

        @Override
        protected void onPostExecute(String result) {

            // show the result and close the progress bar
            showKeepResult(result);
        }

        @Override
        protected void onPreExecute() {
            // show progress bar for keep operation
            progress = new ProgressDialog(outer.context);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage(outer.context.getString(R.string.sync_performing_keep));
            progress.setCancelable(false);
            progress.show();
        }

        private void showKeepResult(String result) {
            // A null result means the data was applied; any non-null string is an error message to
            // show.
            if (result != null) {
                Toast.makeText(outer.context, result, Toast.LENGTH_LONG).show();

                // inform sync data is still not fresh
                outer.listener.syncFailed();
            } else {
                // inform of synchronization finished
                outer.listener.syncFinishedSuccessfully();
            }

            //dismiss the progress bar even if activity destroyed earlier
            try {
                progress.dismiss();
            } catch (Throwable ex) {
                // ignore
            }
        }

        private String keepLoadedData() {
            String error = null;

            // attempt to lock DB
            try {
                // Acquiring the shared database lock serialises this write with other holders of
                // the same lock. If the wait is interrupted, the method returns before the try
                // block, so a lock it never got is not released.
                NoteDatabaseHelper.getLock().acquire();
            } catch (InterruptedException e) {
                return outer.context.getString(R.string.sync_keep_loaded_data_cancelled);
            }

            try {
                // open the database
                NoteDatabaseHelper helper = new NoteDatabaseHelper(outer.context);
                SQLiteDatabase db = helper.getWritableDatabase();
                try {
                    // keep loaded changes.
                    outer.syncFacade.applyRemoteChanges(db);
                } catch (AppException bx) {
                    // The message is the localized prefix followed directly by the exception's own
                    // message, with no separator added.
                    error = outer.context.getString(R.string.sync_failed_to_keep_loaded_data) +
                            bx.getMessage();
                } finally {
                    db.close();
                }
            } catch (SQLiteException e) {
                return outer.context.getString(R.string.error_db_open_fail);
            } finally {
                // Runs on every path after the lock was acquired, including the early returns from
                // the catch blocks.
                NoteDatabaseHelper.getLock().release();
            }
            return error;
        }

    }

    /**
     * Runs the loader's sync in the background. Progress arrives as (progress, max) pairs, and
     * every outcome is turned into a SyncResult.
     */
    private final class SyncTask extends AsyncTask<String, Integer, SyncResult> {

        private static final int STATE_SHOWN = 1;

        private static final int STATE_HIDDEN = 0;
        /**
         * Makes sure the switch from spinner to bar happens at most once for each task.
         */
        private boolean progressShown = false;

        private SyncDialogController outer = SyncDialogController.this;

        @Override
        protected SyncDialogController.SyncResult doInBackground(final String... strings) {
            return performSync();
        }

        @Override
        protected void onPostExecute(
                final SyncDialogController.SyncResult result) {

            // On a cancelled task the progress dialog is left as it is, because the cancel
            // handlers have already hidden it.
            if (isCancelled()) {
                // sync was cancelled - keep or discard changes
                outer.showResult(result);
            } else {
                // sync was finished - inform user
                if (result.isSuccess()) {
                    Toast.makeText(outer.context, result.getMessage(),
                            Toast.LENGTH_LONG).show();
                    outer.listener.syncFinishedSuccessfully();
                } else {
                    outer.showResult(result);
                }
                // close the progress bars
                outer.syncHelper.clearSyncProgress();
                try {
                    outer.progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {

            // show the determinate progress dialog once the maximum exceeds one
            if (STATE_SHOWN < values[1] && !progressShown) {
                try {
                    outer.createProgressDialog(false);
                    outer.progressDialog.show();
                    progressShown = true;
                } catch (Throwable ex) {
                    Log.w("MobileNoter.SyncDialog",
                            "activity was closed before while AsyncTask was working?");
                }
            }

            // Example: the pair (5, 40) rebuilds the dialog as a bar on its first arrival and then
            // shows 5 of 40. A pair with max 1 leaves the spinner, and only the max and progress
            // values are set.
            outer.progressDialog.setMax(values[1]);
            outer.progressDialog.setProgress(values[0]);

        }

        @Override
        protected void onPreExecute() {
            outer.syncHelper.startSyncProgress();
        }

        private void publishProgressUpdate(Integer... values) {
            // show the determinate progress dialog once the maximum exceeds one
            if (STATE_SHOWN < values[1] && !progressShown) {
                try {
                    outer.createProgressDialog(false);
                    outer.progressDialog.show();
                    progressShown = true;
                } catch (Throwable ex) {
                    Log.w("MobileNoter.SyncDialog",
                            "activity was closed before while AsyncTask was working?");
                }
            }

            outer.progressDialog.setMax(values[1]);
            outer.progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this in place of onPostExecute after cancel, so the progress cleanup
            // and the result handling are repeated here with a cancelled message.
            outer.syncHelper.clearSyncProgress();
            outer.showResult(outer.new SyncResult(false, outer.context
                    .getString(R.string.sync_progress_dialog_canceled)));
        }

        private void showSyncResult(SyncResult result) {
            if (isCancelled()) {
                // sync was cancelled - keep or discard changes
                outer.showResult(result);
            } else {
                // sync was finished - inform user
                if (result.isSuccess()) {
                    Toast.makeText(outer.context, result.getMessage(),
                            Toast.LENGTH_LONG).show();
                    outer.listener.syncFinishedSuccessfully();
                } else {
                    outer.showResult(result);
                }
                // close the progress bars
                outer.syncHelper.clearSyncProgress();
                try {
                    outer.progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }

        /**
         * Catching Throwable last means doInBackground always returns a non-null SyncResult, which
         * onPostExecute and showResult rely on. Each exception type maps to its own message:
         * SQLiteException to the no-space text, OperationException to its message, SoapFault to
         * its localized text, and anything else to the generic failure text.
         */
        private SyncResult performSync() {
            SyncResult result;
            try {
                final boolean isSuccess = outer.syncFacade.sync(new ProgressListener() {
                    // internally pass progress to
                    // onProgressUpdate method
                    @Override
                    public void onProgress(final int progress, final int max) {
                        // Passes the values as (progress, max), which onProgressUpdate reads as
                        // values[0] and values[1].
                        publishProgress(progress, max);
                    }
                });

                if (isSuccess) {
                    result = outer.new SyncResult(true, outer.context
                            .getString(R.string.sync_progress_dialog_success));
                } else {
                    final String message = outer.syncFacade.getErrorMessage();
                    // When the loader gives no error message, the generic finished-with-errors
                    // text is used, so a failed result from here always carries a message.
                    result = outer.new SyncResult(false, null != message ?
                            message : outer.context
                            .getString(R.string.sync_progress_dialog_finished_with_errors));
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
                result = outer.new SyncResult(false, outer.context
                        .getString(R.string.sync_progress_dialog_failed_no_space_in_phone_memory));

            } catch (OperationException ex) {
                ex.printStackTrace();
                result = outer.new SyncResult(false, ex.getMessage());

            } catch (SoapFault f) {
                f.printStackTrace();
                result = outer.new SyncResult(false, f.toLocalizedString(outer.context));

            } catch (Throwable ex) {
                ex.printStackTrace();
                result = outer.new SyncResult(false, outer.context
                        .getString(R.string.sync_progress_dialog_failed));
            }
            return result;
        }
    }

    /**
     * Holds the outcome of a sync as an unchanging pair: the success flag and the message shown to
     * the user.
     */
    final class SyncResult {

        private SyncDialogController outer = SyncDialogController.this;

        private final String message;
        private final boolean success;

        SyncResult(boolean success, String message) {
            this.message = message;
            this.success = success;
        }

        final String getMessage() {
            return message;
        }

        final boolean isSuccess() {
            return success;
        }
    }
}
