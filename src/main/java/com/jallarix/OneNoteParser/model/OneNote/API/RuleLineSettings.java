/*
 * Maps one rule-line setting, a color and a spacing, which RuleLines uses for both its Horizontal
 * and Vertical entries.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "RuleLineSettings")
@Default
public class RuleLineSettings   
{
	@Attribute(required = false) public String color = color_DefaultValue; 
	@Attribute(required = false) public Double spacing = spacing_DefaultValue;
	
	//============== Our parser attributes ==============
	@Transient public ElementGuid eguid;
	
	 public static String color_DefaultValue=  "automatic";
	 /**
	  * spacing defaults to 23.76 and color to automatic when the attributes are missing.
	  */
	 public static Double spacing_DefaultValue =  (double) 23.76;
	
}
