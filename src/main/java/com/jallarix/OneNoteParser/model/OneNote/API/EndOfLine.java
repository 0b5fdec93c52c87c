/*
 * Maps an EndOfLine element that carries no XML content; its only field, eguid, is transient and
 * not mapped.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="EndOfLine", strict=false)
@Default
public class EndOfLine {

    // Extension
    @Transient
    public ElementGuid eguid;
}
