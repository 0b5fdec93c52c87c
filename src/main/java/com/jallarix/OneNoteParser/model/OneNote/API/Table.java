/*
 * Binds a Table element: column definitions nested inside a Columns wrapper, rows listed directly
 * under the table, and optional authoring, style, timestamp and language attributes. Missing
 * attributes keep their initializers, so bordersVisible reads false and selected reads "none"
 * unless the XML sets them.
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

@Root(name = "Table", strict = false)
@Default()
public class Table {
    public static boolean bordersVisible_DefaultValue = false;
    public static String selected_DefaultValue = "none";

    /**
     * This list is not inline, so Column entries are read from inside a single Columns element
     * rather than as direct children of the table; without that wrapper the list stays null.
     */
    @ElementList(required = false, empty = true, name = "Columns", data = false, entry = "Column")
    public List<Column> Columns;
    @ElementList(required = false, empty = true, name = "Row", data = false, inline = true, entry = "Row")
    public List<Row> Row;
    @Attribute(required = false)
    public String author;
    @Attribute(required = false)
    public String lastModifiedBy;
    @Attribute(required = false)
    public String objectID;
    @Attribute(required = false)
    public boolean bordersVisible = bordersVisible_DefaultValue;
    @Attribute(required = false)
    public String style;
    @Attribute(required = false)
    public Date creationTime;
    @Attribute(required = false)
    public Date lastModifiedTime;
    @Transient
    public ElementGuid eguid;
    @Attribute(required = false)
    public String lang;
    @Attribute(required = false)
    public String selected = selected_DefaultValue;
}
