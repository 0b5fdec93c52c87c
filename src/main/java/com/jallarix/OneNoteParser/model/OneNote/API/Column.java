/*
 * Maps a Column element with an index kept as text, an optional width, and a lock flag that
 * defaults to false.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="Column", strict=false)
@Default
public class Column {

    @Attribute(required = false)
    public String index;

    @Attribute(required = false)
    public Double width;

    /**
     * isLocked is a primitive boolean, so it is never null and stays false unless the XML sets it.
     */
    public static boolean isLocked_DefaultValue = false;
    @Attribute(required = false)
    public boolean isLocked = isLocked_DefaultValue;

    // Extension
    @Transient
    public ElementGuid eguid;
}
