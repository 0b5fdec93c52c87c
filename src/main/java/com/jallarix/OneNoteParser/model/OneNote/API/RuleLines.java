/*
 * Maps RuleLines as inline lists of Horizontal, Vertical, Margin and Automatic children plus a
 * visibility flag. Horizontal and Vertical share RuleLineSettings, so the two are told apart only
 * by which list holds them.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "RuleLines")
@Default
public class RuleLines   
{
	@ElementList(inline = true, entry = "Horizontal", required = false, empty = true) public java.util.List<RuleLineSettings> Items_Horizontal; 
	@ElementList(inline = true, entry = "Vertical"  , required = false, empty = true) public java.util.List<RuleLineSettings> Items_Vertical;
	@ElementList(inline = true, entry = "Margin"    , required = false, empty = true) public java.util.List<RuleMarginSettings> Items_Margin;
	@ElementList(inline = true, entry = "Automatic" , required = false, empty = true) public java.util.List<Automatic> Items_Automatic;
	
	/**
	 * visible has no initializer, so rule lines read as not visible when the attribute is missing.
	 */
	@Attribute(required = false) public boolean visible;
	
	//============== Our parser attributes ==============
	@Transient public ElementGuid eguid;
}
