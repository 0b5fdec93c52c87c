/*
 * Wraps a cancelable spinner ProgressDialog whose message comes from a string resource id;
 * showWithCancel shows it and routes a user cancel to a handler, and dismiss closes it, logging
 * instead of throwing on failure.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public final class CommonProgressDialog {
  private final ProgressDialog dialog;

  public CommonProgressDialog(Context context, int message) {
    this.dialog = new ProgressDialog(context);

    this.dialog.setCancelable(true);
    this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    this.dialog.setMessage(context.getString(message));
  }

  private Dialog getDialog() {
      return this.dialog;
  }

  public final void showWithCancel(final VoidAction cancelHandler) {
    this.dialog.show();
    // The listener is attached right after show, and each cancel of the dialog calls
    // cancelHandler, which must therefore be non-null.
    this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public final void onCancel(final DialogInterface dialog) {
        cancelHandler.invoke();
      }
    });
  }

  private void show() {
      this.dialog.show();
  }

  public final void dismiss() {
    // Any Throwable from dismiss is printed and logged as a warning instead of reaching the
    // caller.
    try {
      this.dialog.dismiss();
    } catch (Throwable e) {
      e.printStackTrace();
      Log.w("MobileNoter.CommonProgressDialog", "failed to dismiss progress dialog: " + e.getMessage());
    }
  }
}
