/*
 * Maps PageSettings, grouping an optional PageSize and RuleLines with a right-to-left flag and a
 * color that defaults to the string automatic.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "PageSettings")
@Default
public class PageSettings
{
	@Element(required = false) public PageSize PageSize;
	@Element(required = false) public RuleLines RuleLines;
	
	/**
	 * Both attributes take the static defaults, false and automatic, when they are missing from
	 * the XML.
	 */
	@Attribute(required = false) public boolean RTL = RTL_DefaultValue;
	@Attribute(required = false) public String color = color_DefaultValue;
	
	//============== Our parser attributes ==============
	@Transient public ElementGuid eguid;
	
	 public static boolean RTL_DefaultValue = false;
	 public static String color_DefaultValue=  "automatic";
}
