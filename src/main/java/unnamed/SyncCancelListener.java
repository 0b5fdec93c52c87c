/*
 * Handles the choice made in the keep-or-discard dialog after a sync ends early: the first item
 * runs the owner's KeepDataTask, and any other item tells the owner's listener that the sync
 * failed.
 */
package unnamed;

import android.content.DialogInterface;

final class SyncCancelListener implements DialogInterface.OnClickListener {

    private SyncDialogController owner;

    SyncCancelListener(SyncDialogController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (0 == which) {
            // KEEP selected
            owner.new KeepDataTask().execute();
        } else {
            // inform user of data is not synced
            owner.listener.syncFailed();
        }
    }
}
