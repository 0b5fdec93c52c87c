/*
 * Maps a PageMargins element with four optional margins, each falling back to its own static
 * default.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "PageMargins")
@Default
public class PageMargins
{
	@Attribute(required = false) public Double top = top_DefaultValue;
	@Attribute(required = false) public Double bottom = bottom_DefaultValue;
	@Attribute(required = false) public Double left = left_DefaultValue;
	@Attribute(required = false) public Double right = right_DefaultValue;
	
	@Transient public ElementGuid eguid;
	
	 /**
	  * Top and bottom default to 36.0 and left and right to 72.0. A page with no margin attributes
	  * therefore gets side margins twice as large as its top and bottom ones.
	  */
	 public static Double top_DefaultValue =(double) 36.0;
	 public static Double bottom_DefaultValue = (double) 36.0;
	 public static Double left_DefaultValue = (double) 72.0;
	 public static Double  right_DefaultValue = (double) 72.0;
}
