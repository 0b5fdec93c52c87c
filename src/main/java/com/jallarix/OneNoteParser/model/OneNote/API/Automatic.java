/*
 * Maps an Automatic element that carries no XML data; its only field, eguid, is transient, so
 * Simple skips it.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="Automatic", strict=false)
@Default
public class Automatic {

    // Extension
    @Transient
    public ElementGuid eguid;
}
