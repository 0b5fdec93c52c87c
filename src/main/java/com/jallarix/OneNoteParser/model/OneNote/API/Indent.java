/*
 * Maps an Indent element that pairs a level, kept as text, with an optional numeric indent amount;
 * both stay null when absent.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="Indent", strict=false)
@Default
public class Indent {

    @Attribute(required = false)
    public String level;
    @Attribute(required = false)
    public Double indent;

    // Extension
    @Transient
    public ElementGuid eguid;
}
