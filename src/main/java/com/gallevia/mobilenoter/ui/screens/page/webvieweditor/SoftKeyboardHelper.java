/*
 * Shows and hides the software keyboard through a stub EditText that stands in as the input
 * target. Showing makes the stub focusable, focuses it and then asks the input method service to
 * show the keyboard for it. Hiding uses the stub's window token and then makes it unfocusable
 * again.
 */
package com.gallevia.mobilenoter.ui.screens.page.webvieweditor;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import unnamed.Preconditions;

public final class SoftKeyboardHelper {

    private final Context context;

    private final EditText stubEditText;

    public SoftKeyboardHelper(Context context, EditText stubEditText) {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(stubEditText, "stubEditText is null");

        this.context = context;
        this.stubEditText = stubEditText;
    }

    public final void showKeyboard() {

        stubEditText.setFocusable(true);
        stubEditText.setFocusableInTouchMode(true);
        // requestFocus only succeeds on a focusable view, and in touch mode it also needs
        // focusable-in-touch-mode, so both flags are set first.
        stubEditText.requestFocus();

        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as hideKeyboard does.
        inputManager.showSoftInput(stubEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the software keyboard.
     */
    public final void hideKeyboard() {

        IBinder binder = stubEditText.getWindowToken();
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard for this window whether or not it was forced open.
        inputManager.hideSoftInputFromWindow(binder, 0);

        // Makes the stub unfocusable again until showKeyboard turns focus back on.
        stubEditText.setFocusable(false);
    }
}
