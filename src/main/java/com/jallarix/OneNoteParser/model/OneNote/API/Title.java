/*
 * Binds a Title element holding at most one OE child plus optional lang, style and selected
 * attributes. selected reads "none" unless the XML supplies it, and a missing OE child leaves that
 * field null.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name = "Title", strict = false)
@Default()
public class Title {
    public static String selected_DefaultValue = "none";

    @Element(required = false)
    public OE OE;
    @Transient
    public ElementGuid eguid;
    @Attribute(required = false)
    public String lang;
    @Attribute(required = false)
    public String style;
    @Attribute(required = false)
    public String selected = selected_DefaultValue;
}
