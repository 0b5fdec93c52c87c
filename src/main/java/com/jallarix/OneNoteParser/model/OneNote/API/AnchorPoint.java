/*
 * Maps an AnchorPoint XML element with optional numeric x and y attributes; unknown attributes are
 * skipped on read, and eguid is excluded from the XML.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="AnchorPoint", strict=false)
@Default
public class AnchorPoint {
    @Attribute(required = false)
    public Double x;
    @Attribute(required = false)
    public Double y;

    // Extension
    @Transient
    public ElementGuid eguid;
}
