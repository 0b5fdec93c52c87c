/*
 * Maps each editor paragraph mode to a single string, which serves both as the script's name for
 * the mode and as its style name.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Paragraph types of the page editor. The key is the name the page script reports for the
 * current paragraph; the code is the argument of its EditOE call.
 */
public enum ParagraphType {
    TEXT_MODE_PLAIN("paragraph"),
    TEXT_MODE_BULLET_LIST("bullet"),
    TEXT_MODE_NUMBERED_LIST("number");

    private final String key;

    ParagraphType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getStyleName() {
        return key;
    }

    /** The key as a script string literal. */
    public String getCode() {
        // quote adds double quotes and escaping, so bullet becomes "bullet", ready to paste into a
        // script call.
        return JSONObject.quote(key);
    }
}
