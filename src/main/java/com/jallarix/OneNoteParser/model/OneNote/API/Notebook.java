/*
 * Maps a Notebook element: name, nickname, path, ID and last-modified attributes, a color that
 * defaults to "automatic", a currently-viewed flag that defaults to false, and two inline child
 * lists. Section and SectionGroup children are each gathered by element name into their own list.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="Notebook", strict=false)
@Default
public class Notebook {
    @Attribute(required = false)
    public String name;
    @Attribute(required = false)
    public String nickname;
    @Attribute(required = false)
    public String path;
    @Attribute(required = false)
    public String ID;
    @Attribute(required = false)
    public Date lastModifiedTime;

    public static String color_DefaultValue = "automatic";
    @Attribute(required = false)
    public String color = color_DefaultValue;

    public static boolean isCurrentlyViewed_DefaultValue = false;
    @Attribute(required = false)
    public boolean isCurrentlyViewed = isCurrentlyViewed_DefaultValue;

    /**
     * Both lists are inline, so Section and SectionGroup elements sit directly under Notebook;
     * each list stays null when its kind of child is absent.
     */
    @ElementList(name="Section", inline=true, entry="Section", required=false, empty=true)
    public java.util.List<Section> Section;

    @ElementList(name="SectionGroup", inline=true, entry="SectionGroup", required=false, empty=true)
    public java.util.List<SectionGroup> SectionGroup;

    // Extension
    @Transient
    public ElementGuid eguid;
}
