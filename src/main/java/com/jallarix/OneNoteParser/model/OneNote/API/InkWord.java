/*
 * Maps one InkWord element: its box, selection state, ink origin, style and recognized-text
 * attributes, plus inline Meta children. Absent selection and origin attributes fall back to
 * "none" and 0, while the box, style and text stay null.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="InkWord", strict=false)
@Default
public class InkWord {

    @Attribute(required = false)
    public Double width;

    @Attribute(required = false)
    public Double height;

    @Attribute(required = false)
    public Double x;

    @Attribute(required = false)
    public Double y;

    public static String selected_DefaultValue = "none";
    @Attribute(required = false)
    public String selected = selected_DefaultValue;

    /**
     * The default is read when each InkWord is constructed, so changing this static affects only
     * words built afterward.
     */
    public static Double inkOriginX_DefaultValue = 0d;
    @Attribute(required = false)
    public Double inkOriginX = inkOriginX_DefaultValue;

    public static Double inkOriginY_DefaultValue = 0d;
    @Attribute(required = false)
    public Double inkOriginY = inkOriginY_DefaultValue;

    @Attribute(required = false)
    public String style;

    @Attribute(required = false)
    public String recognizedText;

    @ElementList(name="Meta", inline=true, entry="Meta", required=false, empty=true)
    public java.util.List<Meta> Meta;

    // Extension
    @Transient
    public ElementGuid eguid;
}
