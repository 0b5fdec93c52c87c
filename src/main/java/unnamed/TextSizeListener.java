/*
 * Lets an owner react as a text size picker is connected or removed.
 */
package unnamed;

/**
 * Told when a text size picker is attached to it or detached from it.
 */
public interface TextSizeListener {
    void onPickerAttached(TextSizePicker picker);

    void onPickerDetached(TextSizePicker picker);
}
