/*
 * Maps an Outline element, a positioned page object whose OEChildren lists carry the paragraph
 * tree of OE entries. By extending PageObject it also carries Position, Size, Meta and the shared
 * object attributes.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

/**
 * Outline objects contain other objects like OEChildren etc and inherit from PageObject
 */

// Can orient itself using Position
@Root(strict = false, name = "Outline")
@Default
public class Outline extends PageObject
{
	@ElementList(inline = true, name = "OEChildren", entry = "OEChildren", required = false, empty =true) public java.util.List<OEChildren> OEChildren;
	@ElementList(inline = true, name = "Indents"   , entry = "Indents"   , required = false, empty =true) public java.util.List<Indent> Indents;
	
	// One note attributes
	@Attribute(required = false) public Date creationTime;
	@Attribute(required = false) public String lastModifiedBy;
	@Attribute(required = false) public String author;
	@Attribute(required = false) public String lang;
	@Attribute(required = false) public String style;
	
	/**
	 * This eguid hides the one declared in PageObject, so code that holds an Outline through a
	 * PageObject reference reads and writes a different field.
	 */
	@Transient public ElementGuid eguid;
}
