/*
 * Maps an InsertedFile element that extends PageObjectTagable with optional preferredName,
 * pathCache and pathSource attributes; MediaFile builds on this mapping.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

/**
 * Fixes the order in which Simple writes these named child elements: Meta first, then Position,
 * Size and Tag.
 */
@Order(elements={"Meta", "Position", "Size", "Tag"})
@Root(name="InsertedFile", strict=false)
@Default
public class InsertedFile extends PageObjectTagable {
    @Attribute(required = false)
    public String preferredName;
    @Attribute(required = false)
    public String pathCache;
    @Attribute(required = false)
    public String pathSource;

    // Extension
    @Transient
    public ElementGuid eguid;
}
