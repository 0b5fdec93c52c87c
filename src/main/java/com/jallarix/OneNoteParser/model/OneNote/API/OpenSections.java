/*
 * Maps an OpenSections element to its inline Section entries plus an ID and a viewed flag. Unknown
 * XML content is ignored because the root is non-strict.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

//=================== Open Sections ============================
@Root(strict = false, name = "OpenSections")
@Default
public class OpenSections
{
	@ElementList(inline = true, name= "Section", entry = "Section",  required = false, empty =true) public java.util.List<Section> Section;
	
	@Attribute(required = false) public String ID;
	/**
	 * Falls back to isCurrentlyViewed_DefaultValue, read at construction, when the XML omits the
	 * attribute.
	 */
	@Attribute(required = false) public boolean isCurrentlyViewed =isCurrentlyViewed_DefaultValue;
	
	//============== Our parser attributes ==============
	@Transient public ElementGuid eguid;
	
	public static boolean  isCurrentlyViewed_DefaultValue = false;
}
