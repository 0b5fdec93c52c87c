/*
 * Binds a Size element with optional height and width attributes. The boxed Double fields stay
 * null when an attribute is missing, whereas a primitive would read as zero.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name = "Size", strict = false)
@Default()
public class Size {
    @Transient
    public ElementGuid eguid;
    @Attribute(required = false)
    public Double height;
    @Attribute(required = false)
    public Double width;
}
