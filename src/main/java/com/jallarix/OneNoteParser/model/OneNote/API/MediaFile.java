/*
 * Extends InsertedFile's mapping with an optional MediaReference child. Its own eguid hides
 * InsertedFile's eguid, so a MediaFile accessed as an InsertedFile exposes a different field.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="MediaFile", strict=false)
@Default
public class MediaFile extends InsertedFile {

    @Element(required = false)
    public MediaReference MediaReference;

    // Extension
    @Transient
    public ElementGuid eguid;
}
