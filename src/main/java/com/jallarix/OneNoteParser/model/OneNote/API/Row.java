/*
 * Maps a table Row element to its inline Cell entries plus authorship, timing, style and selection
 * attributes. The Cell list stays null for a row with no Cell children.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "Row")
@Default
public class Row
{
	@ElementList(inline = true, name = "Cell", entry = "Cell", required = false, empty =true)   public java.util.List<Cell> Cell;
	
	// OneNote attributes
	@Attribute(required = false) public Date creationTime;
	@Attribute(required = false) public String lastModifiedBy;
	@Attribute(required = false) public String author;
	@Attribute(required = false) public String objectID;
	@Attribute(required = false) public String style;
	@Attribute(required = false) public String lang;
	@Attribute(required = false) public Date lastModifiedTime;
	/**
	 * selected alone has a default, "none". The other attributes are all object types and stay
	 * null when absent.
	 */
	@Attribute(required = false) public String selected = selected_DefaultValue;
	
	
	//============== Our parser attributes ==============
	@Transient public ElementGuid eguid;
	
	public static String selected_DefaultValue = "none";
}
