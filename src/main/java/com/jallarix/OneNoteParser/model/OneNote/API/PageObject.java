/*
 * Base mapping for objects placed on a page, holding an optional Position and Size, Meta entries
 * and common attributes. Outline and PageObjectTagable extend it and add their own content.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "PageObject")
@Default
public class PageObject
{
	@Element(required = false)  public Position Position;
	@Element(required = false)  public Size Size;
	
	@ElementList(inline = true, name = "Meta", entry = "Meta", required = false, empty =true) public java.util.List<Meta> Meta;
	
	// One Note attributes
	@Attribute(required = false) public Date lastModifiedTime;
	@Attribute(required = false) public String objectID;
	/**
	 * selected keeps "none" from selected_DefaultValue unless the XML sets it.
	 */
	@Attribute(required = false) public String selected = selected_DefaultValue;
	
	// Our parser attributes
	@Transient public ElementGuid eguid;
	
	 public static String selected_DefaultValue = "none";
}
