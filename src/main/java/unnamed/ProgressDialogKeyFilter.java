package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

final class ProgressDialogKeyFilter extends ProgressDialog {

    private SyncDialogController owner;

    ProgressDialogKeyFilter(SyncDialogController owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // Keys other than Back return true here, so they are consumed; Back gets the default
        // handling, which cancels the dialog and with it the sync.
        return KeyEvent.KEYCODE_BACK != keyCode || super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public final boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_BACK != keyCode || super.onKeyLongPress(keyCode, event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_BACK != keyCode || super.onKeyDown(keyCode, event);
    }
}
