/*
 * Binds a SectionGroup element: its optional attributes, plus Section and nested SectionGroup
 * children listed directly under it. Groups can therefore nest to any depth through SectionGroup1.
 * Absent attributes keep their initializers, and isCurrentlyViewed starts from the static default.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name = "SectionGroup", strict = false)
@Default()
public class SectionGroup {
    public static boolean isCurrentlyViewed_DefaultValue = false;

    @Attribute(required = false)
    public String ID;
    @ElementList(required = false, empty = true, name = "Section", data = false, inline = true, entry = "Section")
    public List<Section> Section;
    /**
     * The field name differs from the element name, but entry fixes the XML name of each child as
     * SectionGroup.
     */
    @ElementList(required = false, empty = true, name = "SectionGroup", data = false, inline = true, entry = "SectionGroup")
    public List<SectionGroup> SectionGroup1;
    @Transient
    public ElementGuid eguid;
    @Attribute(required = false)
    public Date lastModifiedTime;
    @Attribute(required = false)
    public boolean isCurrentlyViewed = isCurrentlyViewed_DefaultValue;
    @Attribute(required = false)
    public String name;
    @Attribute(required = false)
    public String path;
}
