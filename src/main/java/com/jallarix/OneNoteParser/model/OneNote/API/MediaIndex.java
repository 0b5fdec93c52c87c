/*
 * Maps a MediaIndex element that pairs an optional timeIndex string with an optional
 * MediaReference child, the same type MediaFile uses.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="MediaIndex", strict=false)
@Default
public class MediaIndex {
    @Attribute(required = false)
    public String timeIndex;

    @Element(required = false)
    public MediaReference MediaReference;

    // Extension
    @Transient
    public ElementGuid eguid;
}
