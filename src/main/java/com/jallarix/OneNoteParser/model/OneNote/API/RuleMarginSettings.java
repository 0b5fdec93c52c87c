/*
 * Maps a margin rule-line setting, the Margin entries of RuleLines, holding only a color that
 * defaults to automatic when the attribute is absent.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "RuleMarginSettings")
@Default
public class RuleMarginSettings{
	@Attribute(required = false) public String color = color_DefaultValue;
	
	//============== Our parser attributes ==============
	@Transient public ElementGuid eguid;
	
	 public static String color_DefaultValue=  "automatic";
}
