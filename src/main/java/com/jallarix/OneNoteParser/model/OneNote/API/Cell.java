/*
 * Maps a Cell element: selection state, objectID, author, language, style and time attributes,
 * plus any number of OEChildren elements placed directly under Cell with no wrapper element.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Default
@Root(name="Cell", strict=false)
public class Cell {
    public static String selected_DefaultValue = "none";
    @Attribute(required = false)
    public String selected = selected_DefaultValue;

    @Attribute(required = false)
    public String objectID;

    /**
     * inline means each OEChildren element sits directly inside Cell; because the element is
     * optional, the list stays null rather than empty when none occur.
     */
    @ElementList(name="OEChildren", inline=true, entry="OEChildren", required=false, empty=true)
    public java.util.List<OEChildren> OEChildren;

    /**
     * Both times are converted through Simple's Date handling, so the attribute text must be in
     * the format Simple reads and writes.
     */
    @Attribute(required = false)
    public Date creationTime;
    @Attribute(required = false)
    public Date lastModifiedTime;

    @Attribute(required = false)
    public String lang;
    @Attribute(required = false)
    public String author;
    @Attribute(required = false)
    public String lastModifiedBy;
    @Attribute(required = false)
    public String style;

    // Extension
    @Transient
    public ElementGuid eguid;
}
