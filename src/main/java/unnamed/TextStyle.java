/*
 * Holds a text style: bold, italic, underline, strike-through, an RGB color and an integer font
 * size, defaulting to black at size 11. toJson writes it as a JSON object with CSS-like values,
 * and fromJson reads such an object back, filling missing keys with the defaults, so output of one
 * parses back through the other. PALETTE and FONT_SIZES list fixed colors and sizes.
 */
package unnamed;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class TextStyle {

  /**
   * This one instance is shared by every style that has not set a color, and parseColor returns it
   * on any failure.
   */
  private static final ColorKey DEFAULT_COLOR = new ColorKey(0, 0, 0);

  private boolean bold;
  private boolean strikeThrough;
  private boolean italic;
  private boolean underline;

  private ColorKey color = DEFAULT_COLOR;
  private int fontSize;
  private static final int DEFAULT_FONT_SIZE = 11;

  public TextStyle() {
    this.fontSize = DEFAULT_FONT_SIZE;
  }

  public final boolean getBold() {
    return this.bold;
  }

  public final void setBold(final boolean value) {
    this.bold = value;
  }

  public final boolean getItalic() {
    return this.italic;
  }

  public final void setItalic(final boolean value) {
    this.italic = value;
  }

  public final boolean getUnderline() {
    return this.underline;
  }

  public final void setUnderline(final boolean value) {
    this.underline = value;
  }

  public final ColorKey getColor() {
    return this.color;
  }

  public final void setColor(final ColorKey val) {
    this.color = val;
  }

  public final int getFontSize() {
    return this.fontSize;
  }

  public final void setFontSize(final int val) {
    this.fontSize = val;
  }

  public final boolean getStrikeThrough() {
    return this.strikeThrough;
  }

  public final void setStrikeThrough(final boolean val) {
    this.strikeThrough = val;
  }

  private static final String UNDERLINE = "underline";
  private static final String NONE = "none";
  private static final String LINE_THROUGH = "line-through";

  /**
   * Both flags give "underline line-through"; neither gives "none".
   */
  private String decorationValue() {
    if (this.underline && this.strikeThrough) {
      return UNDERLINE + ' ' + LINE_THROUGH;
    } else if (this.underline) {
      return UNDERLINE;
    } else if (this.strikeThrough) {
      return LINE_THROUGH;
    } else {
      return NONE;
    }
  }

  /**
   * Matching is by substring, so "none", an empty string or null clears both flags, and "underline
   * line-through" sets both.
   */
  private void parseDecoration(final String decoration) {
    if (decoration == null) {
      this.underline = false;
      this.strikeThrough = false;
    } else {
      this.underline = decoration.contains(UNDERLINE);
      this.strikeThrough = decoration.contains(LINE_THROUGH);
    }
  }

  private static String formatColor(ColorKey color) {
    // Example: red 255, green 0, blue 128 gives "rgb(255, 0, 128)".
    return String.format("rgb(%1$d, %2$d, %3$d)", color.red, color.green, color.blue);
  }

  private static ColorKey parseColor(final String color) {
    final String CLASS_NAME = "PageEdit";
    final String colorPrefix = "rgb";
    final int prefixStart = color.indexOf(colorPrefix);
    if (-1 != prefixStart && color.length() > prefixStart) {
      // the opening bracket is expected right after the prefix
      int openBracketIndex = prefixStart + colorPrefix.length();
      int closeBracketIndex = color.indexOf(')', openBracketIndex + 1);
      String parameters = color.substring(openBracketIndex + 1, color.length() < closeBracketIndex ? color.length() : closeBracketIndex);
      String[] rgb = parameters.split(",");
      // Fewer than three parts, or a part that is not an integer (which is logged), falls through
      // to black; parts beyond the third are ignored.
      if (3 <= rgb.length) {
        try {
          int r = Integer.parseInt(rgb[0].trim());
          int g = Integer.parseInt(rgb[1].trim());
          int b = Integer.parseInt(rgb[2].trim());
          return new ColorKey(r, g, b);
        } catch (NumberFormatException nfe) {
          Log.e(CLASS_NAME, "Invalid text color " + color);
        }
      }
    }
    return DEFAULT_COLOR;
  }

  private static final String TYPE_FONT_SIZE = "fontSize";
  private static final String TYPE_BOLD = "fontBold";
  private static final String TYPE_ITALIC = "fontItalic";
  private static final String TYPE_DECORATION = "textDecoration";
  private static final String TYPE_COLOR = "color";

  public final String toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put(TYPE_FONT_SIZE, this.fontSize);
    json.put(TYPE_BOLD, this.bold);
    json.put(TYPE_ITALIC, this.italic);
    json.put(TYPE_DECORATION, decorationValue());
    json.put(TYPE_COLOR, TextStyle.formatColor(this.color));
    return json.toString();
  }

  public final void fromJson(final String json) throws JSONException {
    final JSONTokener tokener = new JSONTokener(json);
    final Object parsed = tokener.nextValue();
    if (!(parsed instanceof JSONObject)) {
      // Any other top-level JSON value, such as an array or a string, is rejected.
      throw new JSONException("Text style must be JSON object");
    }

    final JSONObject jObject = (JSONObject) parsed;

    this.bold = jObject.optBoolean(TYPE_BOLD, false);
    this.italic = jObject.optBoolean(TYPE_ITALIC, false);
    parseDecoration(jObject.optString(TYPE_DECORATION, ""));
    this.fontSize = jObject.optInt(TYPE_FONT_SIZE, DEFAULT_FONT_SIZE);
    // A missing color key defaults to a string that parses back to black.
    this.setColor(TextStyle.parseColor(jObject.optString(TYPE_COLOR, "rgb(0,0,0)")));
  }

  public static final ColorKey[] PALETTE = { new ColorKey(0, 0, 0), new ColorKey(128, 128, 128), new ColorKey(255, 0, 0), new ColorKey(0, 255, 0), new ColorKey(255, 153, 0), new ColorKey(0, 0, 255), new ColorKey(255, 0, 255), new ColorKey(0, 255, 255), new ColorKey(0, 128, 0), };

  /**
   * The list includes 11, the default font size.
   */
  public static final int[] FONT_SIZES = { 10, 11, 12, 14, 16, };
}
