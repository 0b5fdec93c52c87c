/*
 * Maps a MediaReference element carrying one optional mediaID attribute; MediaFile and MediaIndex
 * both embed it as a child element.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="MediaReference", strict=false)
@Default
public class MediaReference {
    @Attribute(required = false)
    public String mediaID;

    // Extension
    @Transient
    public ElementGuid eguid;
}
