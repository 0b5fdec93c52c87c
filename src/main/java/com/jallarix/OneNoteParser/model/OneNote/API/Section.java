/*
 * Maps a Section XML element and its attributes onto public fields for Simple XML binding,
 * skipping unknown attributes and children because strict is false. Every attribute is optional,
 * so a missing one keeps the field's initializer, which copies the matching static _DefaultValue
 * when the object is constructed. Page elements sit directly under the section, with no wrapper
 * element.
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

@Root(name = "Section", strict = false)
@Default()
public class Section {
    /**
     * These static defaults can be reassigned and are read only when an instance is created, so
     * changing one affects objects built afterwards, not existing ones.
     */
    public static String color_DefaultValue = "automatic";
    public static boolean encrypted_DefaultValue = false;
    public static boolean locked_DefaultValue = false;
    public static boolean readOnly_DefaultValue = false;
    public static boolean areAllPagesAvailable_DefaultValue = true;
    public static boolean isCurrentlyViewed_DefaultValue = false;

    @Attribute(required = false)
    public String ID;
    /**
     * Because inline is set, each direct Page child is collected into this list; when no Page
     * child is present the field keeps its initial null.
     */
    @ElementList(required = false, empty = true, name = "Page", data = false, inline = true, entry = "Page")
    public List<Page> Page;
    /**
     * Transient, so it is neither read from nor written to XML.
     */
    @Transient
    public ElementGuid eguid;
    @Attribute(required = false)
    public String color = Section.color_DefaultValue;
    @Attribute(required = false)
    public Date lastModifiedTime;
    @Attribute(required = false)
    public boolean encrypted = encrypted_DefaultValue;
    @Attribute(required = false)
    public String name;
    @Attribute(required = false)
    public String path;
    @Attribute(required = false)
    public boolean locked = locked_DefaultValue;
    @Attribute(required = false)
    public boolean readOnly = readOnly_DefaultValue;
    @Attribute(required = false)
    public boolean areAllPagesAvailable = areAllPagesAvailable_DefaultValue;
    @Attribute(required = false)
    public boolean isCurrentlyViewed = isCurrentlyViewed_DefaultValue;
}
