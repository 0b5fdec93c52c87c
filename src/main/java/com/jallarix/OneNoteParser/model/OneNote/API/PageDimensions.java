/*
 * Maps a PageDimensions element holding a page height and width, each falling back to a static
 * default when its attribute is absent.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "PageDimensions")
@Default
public class PageDimensions
{
	@Attribute(required = false) public Double height = height_DefaultValue;
	@Attribute(required = false) public Double width =  width_DefaultValue;
	
	@Transient public ElementGuid eguid;
	
	/**
	 * The default height of 792.0 exceeds the default width of 612.0, so an unset page reads
	 * taller than wide.
	 */
	public static Double height_DefaultValue = (double) 792.0;
	public static Double width_DefaultValue = (double) 612.0;
}
