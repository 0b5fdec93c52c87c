/*
 * Binds a Tag element's optional attributes. When the attributes are absent, completed and
 * disabled default to false through the static defaults, and the two Date fields stay null.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name = "Tag", strict = false)
@Default()
public class Tag {
    public static boolean completed_DefaultValue = false;
    public static boolean disabled_DefaultValue = false;

    @Attribute(required = false)
    public Date completionDate;
    @Attribute(required = false)
    public boolean completed = completed_DefaultValue;
    @Transient
    public ElementGuid eguid;
    @Attribute(required = false)
    public String index;
    @Attribute(required = false)
    public Date creationDate;
    /**
     * Transient, so text is never filled from XML and has to be set in code if it is used.
     */
    @Transient
    public String text;
    @Attribute(required = false)
    public boolean disabled = disabled_DefaultValue;
}
