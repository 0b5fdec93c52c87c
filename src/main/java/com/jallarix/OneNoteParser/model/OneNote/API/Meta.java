/*
 * Maps a Meta element, a name and content pair of optional string attributes, which InkWord uses
 * as repeated inline children.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="Meta", strict=false)
@Default
public class Meta {
    @Attribute(required = false)
    public String name;
    @Attribute(required = false)
    public String content;

    // Extension
    @Transient
    public ElementGuid eguid;
}
