package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

// An object's position. It may be either a top-level element or
// an element contained within another element

@Root(strict = false, name = "Position")
@Default
public class Position {
	/**
	 * Boxed Doubles stay null when the attribute is absent, unlike the primitive fields elsewhere.
	 */
	@Attribute(required = false) public Double x;
	@Attribute(required = false) public Double y;
	/**
	 * Kept as a String, so z-order is not parsed as a number.
	 */
	@Attribute(required = false) public String z;
	
	@Transient public ElementGuid eguid;
}
