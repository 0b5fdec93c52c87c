/*
 * Maps an MDIFile element with two optional string attributes, mdiFileIndex and idDocument, each
 * null when absent; Image carries an mdiFileIndex attribute of the same name.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="MDIFile", strict=false)
@Default
public class MDIFile {
    @Attribute(required = false)
    public String mdiFileIndex;

    @Attribute(required = false)
    public String idDocument;

    // Extension
    @Transient
    public ElementGuid eguid;
}
