/*
 * A ProgressDialog that reports every key press and long press as handled, so the default dialog
 * handling in those two callbacks never runs.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

final class KeyBlockingProgressDialog extends ProgressDialog {
  private CommonProgressDialog owner;

  KeyBlockingProgressDialog(CommonProgressDialog owner, Context context) {
    super(context);
    this.owner = owner;
  }

  @Override
  public final boolean onKeyDown(final int keycode, final KeyEvent e) {
      return true;
  }

  @Override
  public final boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
      return true;
  }
}
