/*
 * Binds an UnfiledNotes element that wraps a single Section child, parsed with the Section
 * mapping, plus an optional ID and an isCurrentlyViewed flag that defaults to false.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name = "UnfiledNotes", strict = false)
@Default()
public class UnfiledNotes {
    public static boolean isCurrentlyViewed_DefaultValue = false;

    @Attribute(required = false)
    public String ID;
    @Element(required = false)
    public Section Section;
    @Attribute(required = false)
    public boolean isCurrentlyViewed = isCurrentlyViewed_DefaultValue;
    /**
     * Not part of XML binding.
     */
    @Transient
    public ElementGuid eguid;
}
