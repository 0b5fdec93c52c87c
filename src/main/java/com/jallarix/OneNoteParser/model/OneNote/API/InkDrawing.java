/*
 * Maps an InkDrawing element on top of PageObjectTagable, adding an unclassified flag, an optional
 * ShapeInfo child, and an ink origin that defaults to 0, 0 when absent.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="InkDrawing", strict=false)
@Default
public class InkDrawing  extends PageObjectTagable {

    public static boolean isUnclassified_DefaultValue = false;
    @Attribute(required = false)
    public boolean isUnclassified = isUnclassified_DefaultValue;

    /**
     * The child element's name comes from the field name, so the XML child must be called
     * ShapeInfo to be read into this field.
     */
    @Element(required = false)
    public ShapeInfo ShapeInfo;

    public static Double inkOriginX_DefaultValue = 0d;
    @Attribute(required = false)
    public Double inkOriginX = inkOriginX_DefaultValue;

    public static Double inkOriginY_DefaultValue = 0d;
    @Attribute(required = false)
    public Double inkOriginY = inkOriginY_DefaultValue;

    // Extension
    @Transient
    public ElementGuid eguid;
}
