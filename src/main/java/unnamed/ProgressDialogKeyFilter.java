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
        // Back-key events return true here, so they are consumed. Only Cancel ends the sync; all
        // other keys use the default handling.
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
