/*
 * Maps one OCRToken element: a start position, a region, a line, and a box given by x, y, width
 * and height. Every attribute except startPos falls back to zero when absent, so a bare token
 * reads as region "0" and line "0", at 0, 0 with size 0 by 0.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="OCRToken", strict=false)
@Default
public class OCRToken {

    /**
     * startPos is the only attribute with no default and stays null when missing.
     */
    @Attribute(required = false)
    public String startPos;

    public static String region_DefaultValue = "0";
    @Attribute(required = false)
    public String region = region_DefaultValue;

    public static String line_DefaultValue = "0";
    @Attribute(required = false)
    public String line = line_DefaultValue;

    public static Double x_DefaultValue = 0d;
    @Attribute(required = false)
    public Double x = x_DefaultValue;

    public static Double y_DefaultValue = 0d;
    @Attribute(required = false)
    public Double y = y_DefaultValue;

    public static Double width_DefaultValue = 0d;
    @Attribute(required = false)
    public Double width = width_DefaultValue;

    public static Double height_DefaultValue = 0d;
    @Attribute(required = false)
    public Double height = height_DefaultValue;

    // Extension
    @Transient
    public ElementGuid eguid;
}
