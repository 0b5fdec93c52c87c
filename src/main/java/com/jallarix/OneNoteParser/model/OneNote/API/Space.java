/*
 * Binds an empty Space element; its only field is transient, so the XML carries no data into it.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name = "Space", strict = false)
@Default()
public class Space {
    @Transient
    public ElementGuid eguid;
}
