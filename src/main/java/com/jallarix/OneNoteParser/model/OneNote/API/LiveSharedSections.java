/*
 * Maps a LiveSharedSections element: an ID, a currently-viewed flag that defaults to false, and
 * Section elements listed directly beneath it.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="LiveSharedSections", strict=false)
@Default
public class LiveSharedSections {
    @Attribute(required = false)
    public String ID;

    public static boolean isCurrentlyViewed_DefaultValue = false;
    @Attribute(required = false)
    public boolean isCurrentlyViewed = isCurrentlyViewed_DefaultValue;

    /**
     * inline with entry Section, so each Section child becomes one list item in document order;
     * with no Section children, the list stays null.
     */
    @ElementList(name="Section", inline=true, entry="Section", required=false, empty=true)
    public java.util.List<Section> Section;

    // Extension
    @Transient
    public ElementGuid eguid;
}
