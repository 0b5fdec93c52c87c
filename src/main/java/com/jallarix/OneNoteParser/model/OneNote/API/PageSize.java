/*
 * Maps PageSize as four optional inline lists whose child element names, Automatic, Dimensions,
 * Margins and Orientation, are bound to the classes given in each entry. The entry name is what
 * gets matched, not the target class's Root name, so a Dimensions child becomes a PageDimensions
 * instance.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "PageSize")
@Default
public class PageSize
{
	@ElementList(inline = true,  entry = "Automatic"   , required = false, empty = true) public java.util.List<Automatic> Items_Automatic;
	@ElementList(inline = true,  entry = "Dimensions"  , required = false, empty = true) public java.util.List<PageDimensions> Items_Dimensions;
	@ElementList(inline = true,  entry = "Margins"     , required = false, empty = true) public java.util.List<PageMargins> Items_Margins;
	@ElementList(inline = true,  entry = "Orientation" , required = false, empty = true) public java.util.List<PageOrientation> Items_Orientation;
	
	@Transient public ElementGuid eguid;
}
