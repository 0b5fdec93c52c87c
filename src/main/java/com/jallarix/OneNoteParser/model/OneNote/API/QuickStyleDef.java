/*
 * Maps a QuickStyleDef element, one named style with list layout, paragraph spacing and font
 * attributes, as read from the QuickStyleDef list of Page. Unlike the other model classes here, it
 * has no eguid field.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;

// A quick style definition: paragraph spacing and font settings

@Root(strict = false, name = "QuickStyleDef")
@Default
public class QuickStyleDef {
	@Attribute(required = false) public String index;
	@Attribute(required = false) public ChildOELayoutListAlignment listAlignment;
	/**
	 * The spacing doubles have no initializer, so missing attributes read as 0.0, the same as an
	 * explicit zero.
	 */
	@Attribute(required = false) public double listSpacing;
	@Attribute(required = false) public String name;
	@Attribute(required = false) public double spaceAfter;
	@Attribute(required = false) public double spaceBefore;
	@Attribute(required = false) public double spaceBetween;
	/**
	 * When absent, the font fields give automatic color, no highlight and Verdana at size 10.0,
	 * with every style flag off. These values come from the public statics below, read at
	 * construction.
	 */
	@Attribute(required = false) public String fontColor = fontColor_DefaultValue;
	@Attribute(required = false) public String highlightColor = highlightColor_DefaultValue;
	@Attribute(required = false) public String font = font_DefaultValue;
	@Attribute(required = false) public double fontSize = fontSize_DefaultValue;
	@Attribute(required = false) public boolean bold = bold_DefaultValue;
	@Attribute(required = false) public boolean italic = italic_DefaultValue;
	@Attribute(required = false) public boolean underline = underline_DefaultValue;
	@Attribute(required = false) public boolean strikethrough = strikethrough_DefaultValue;
	@Attribute(required = false) public boolean superscript = superscript_DefaultValue;
	@Attribute(required = false) public boolean subscript =   subscript_DefaultValue;
	
	 /**
	  * Changing a static here alters the defaults only for QuickStyleDef objects constructed
	  * afterwards.
	  */
	 public static String fontColor_DefaultValue = "automatic";
	 public static String highlightColor_DefaultValue = "none";
	 public static String font_DefaultValue = "Verdana";
	 public static double fontSize_DefaultValue = 10.0;
	 public static boolean bold_DefaultValue =false;
	 public static boolean italic_DefaultValue =false;
	 public static boolean underline_DefaultValue =false;
	 public static boolean strikethrough_DefaultValue =false;
	 public static boolean superscript_DefaultValue =false;
	 public static boolean subscript_DefaultValue =false;
}
