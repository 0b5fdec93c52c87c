/*
 * Maps an OEChildren element, a group of OE paragraphs with an optional layout block, so that OE
 * and OEChildren nest into a paragraph tree of any depth.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "OEChildren")
@Default
public class OEChildren
{
	@ElementList(inline = true, entry = "OE", required = false, empty = true)	 public java.util.List<OE> Items_OE;
	
	@Element(required = false) public ChildOELayout ChildOELayout;
	/**
	 * indent is a boxed Integer with no initializer, so it stays null when the attribute is
	 * absent, and callers must handle null before unboxing.
	 */
	@Attribute(required = false) public Integer indent;  // Indent levels determine the indent level
	
	
	@Attribute(required = false) public String style;
	@Attribute(required = false) public String lang;
	@Attribute(required = false) public String selected = selected_DefaultValue;
	
	
	//============== Our parser attributes ==============
	@Transient public ElementGuid eguid;
	
	 public static int indent_DefaultValue=1;
	 public static String selected_DefaultValue = "none";
}
