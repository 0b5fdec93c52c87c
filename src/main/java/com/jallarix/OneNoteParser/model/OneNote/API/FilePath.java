/*
 * Maps a FilePath element that holds one optional path attribute, kept as plain text and null when
 * absent.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="FilePath", strict=false)
@Default
public class FilePath {
    @Attribute(required = false)
    public String path;

    // Extension
    @Transient
    public ElementGuid eguid;
}
