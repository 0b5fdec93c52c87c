/*
 * Edit text that always hands the IME its connection through an InputConnectionWrapper supplied
 * from outside, and lets a custom predicate intercept key presses. setInputConnectionWrapper must
 * be called before the IME asks for a connection. applyConfiguration switches the input type by
 * screen orientation and turns off the enter action and the extract UI.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import unnamed.Predicate;

/**
 * Edit text that routes its input connection through a wrapper and lets custom code process key presses.
 */
public final class StubEditText extends EditText {

    private static final int PORTRAIT_INPUT_TYPE = 49233;

    private InputConnectionWrapper inputConnectionWrapper;
    private Predicate<KeyEvent> customKeysProcessor;

    public StubEditText(final Context context) {
        super(context);
    }

    public final void setInputConnectionWrapper(final InputConnectionWrapper inputConnectionWrapper) {
        this.inputConnectionWrapper = inputConnectionWrapper;
    }

    public final void applyConfiguration(final Configuration configuration) {
        // One input type for portrait, another for any other orientation.
        setInputType(Configuration.ORIENTATION_PORTRAIT != configuration.orientation ? 573521 : PORTRAIT_INPUT_TYPE);
        setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    @Override
    public final InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (null == inputConnection) {
            // When the EditText offers no connection, a basic connection on this view (not a full
            // editor) becomes the target.
            inputConnection = new BaseInputConnection(this /* target */, false /* fullEditor */);
        }
        // Throws NullPointerException if no wrapper has been set.
        inputConnectionWrapper.setTarget(inputConnection);
        return inputConnectionWrapper;
    }

    public final void setCustomKeysProcessor(final Predicate<KeyEvent> customKeysProcessor) {
        this.customKeysProcessor = customKeysProcessor;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The custom processor sees each key down first; a true result skips the EditText's own
        // handling.
        boolean processEvent = null != customKeysProcessor &&
                customKeysProcessor.invoke(event);
        if (!processEvent) {
            processEvent = super.onKeyDown(keyCode, event);
        }

        return processEvent;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed = false;
        // Key ups go to the wrapper only while a hardware keyboard is exposed; otherwise false is
        // returned, and super.onKeyUp is never called in either case.
        if (null != inputConnectionWrapper &&
                Configuration.HARDKEYBOARDHIDDEN_NO == getContext().getResources().getConfiguration().hardKeyboardHidden) {
            inputConnectionWrapper.sendKeyEvent(event);
            processed = true;
        }
        return processed;
    }

}
