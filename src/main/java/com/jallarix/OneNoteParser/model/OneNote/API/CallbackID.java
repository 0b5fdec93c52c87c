/*
 * Maps a CallbackID element whose one optional callbackID attribute stays null when the XML omits
 * it.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="CallbackID", strict=false)
@Default
public class CallbackID {
    @Attribute(required = false)
    public String callbackID;

    // Extension
    @Transient
    public ElementGuid eguid;
}
