/*
 * Carries either a raw message from the service or a string resource id that is looked up only
 * once a Context is available.
 */
package unnamed;

import android.content.Context;

/**
 * Failure of a service call, with an optional string resource for a localized
 * message.
 */
public class SoapFault extends SyncException {
    /**
     * 0 means no resource; the String constructor leaves it at 0, so its message is always used.
     */
    private int messageResId = 0;

    public SoapFault(int resourceId) {
        super((String) null);
        messageResId = resourceId;
    }

    public SoapFault(String message) {
        super(message);
    }

    public final String toLocalizedString(Context context) {
        // Falls back to getMessage when there is no context or the resource id is 0; the int
        // constructor leaves the message null.
        return (context == null) || (messageResId == 0)
                ? getMessage() : context.getString(messageResId);
    }
}
