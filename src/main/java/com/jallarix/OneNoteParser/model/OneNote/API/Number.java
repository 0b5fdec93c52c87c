/*
 * Maps a Number element describing numbering: sequence, format, restart point, font styling,
 * language and text. Missing font attributes fall back to the static defaults, so a bare Number
 * element reads as Verdana at size 10.0 with automatic color, not bold and not italic.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="Number", strict=false)
@Default
public class Number {
    @Attribute(required = false)
    public String numberSequence;

    @Attribute(required = false)
    public String numberFormat;

    /**
     * restartNumberingAt is text with no default, so it is null unless the XML supplies it.
     */
    @Attribute(required = false)
    public String restartNumberingAt;

    public static String font_DefaultValue = "Verdana";
    @Attribute(required = false)
    public String font = font_DefaultValue;

    public static Double fontSize_DefaultValue = 10.0;
    @Attribute(required = false)
    public Double fontSize = fontSize_DefaultValue;

    public static String fontColor_DefaultValue = "automatic";
    @Attribute(required = false)
    public String fontColor = fontColor_DefaultValue;

    public static boolean bold_DefaultValue = false;
    @Attribute(required = false)
    public boolean bold = bold_DefaultValue;

    public static boolean italic_DefaultValue = false;
    @Attribute(required = false)
    public boolean italic = italic_DefaultValue;

    /**
     * Kept as a string, so the default is the text "1033", not an integer.
     */
    public static String language_DefaultValue = "1033";
    @Attribute(required = false)
    public String language = language_DefaultValue;

    @Attribute(required = false)
    public String text;

    // Extension
    @Transient
    public ElementGuid eguid;
}
