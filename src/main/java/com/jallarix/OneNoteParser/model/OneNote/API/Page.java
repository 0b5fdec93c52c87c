/*
 * Maps the top-level Page element of the XML. It holds page-wide definitions, namely tag and quick
 * style definitions, metadata, settings and title, plus content lists of outlines, images, ink,
 * media and inserted files. Outlines lead on into OEChildren and OE, so reading a Page builds the
 * whole paragraph tree in one pass. Every child and attribute is optional, and the non-strict root
 * lets unrecognized XML through without error. Absent attributes keep their initializers, several
 * of which come from the mutable static defaults.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

// The top-level element of a OneNote page.

@Root(strict = false, name = "Page")
@Order(elements = { "QuickStyleDef", "TagDef", "Meta", "PageSettings", "PageSettings", "Title", "Image", "InsertedFile", "MediaFile", "Outline" })
@Default
public class Page
{
	// Each content list is inline, so entries are matched by their element names directly under
	// Page. A list with no matching children is left null.
	@ElementList(inline = true, entry = "Outline", required = false, empty = true)     public java.util.List<Outline> Items_Outline;
	@ElementList(inline = true, entry = "Image"    , required = false, empty = true) public java.util.List<Image> Items_Image;
	@ElementList(inline = true, entry = "InkDrawing"  , required = false, empty = true) public java.util.List<InkDrawing> Items_InkDrawing;
	@ElementList(inline = true, entry = "MediaFile", required = false, empty = true) public java.util.List<MediaFile> Items_MediaFile;
	@ElementList(inline = true, entry = "InsertedFile", required = false, empty = true) public java.util.List<InsertedFile> Items_InsertedFile;
	
	@ElementList(inline = true, name = "TagDef" , entry = "TagDef" , required = false, empty = true) public java.util.List<TagDef> TagDef;
	@ElementList(inline = true, name = "QuickStyleDef" , entry = "QuickStyleDef" , required = false, empty = true) public java.util.List<QuickStyleDef> QuickStyleDef;
	@ElementList(inline = true,  name = "MediaPlaylist" , entry = "MediaPlaylist" , required = false, empty = true) public java.util.List<MediaReference> MediaPlaylist;		
	@ElementList(inline = true, name = "MDIFile", entry = "MDIFile", required = false, empty = true) public java.util.List<MDIFile> MDIFile;
	@ElementList(inline = true,  name = "Meta", entry = "Meta", required = false, empty = true) public java.util.List<Meta> Meta;
	
	// PageSettings and Title are single optional elements and stay null when missing.
	@Element(required = false)  public PageSettings PageSettings;
	@Element(required = false) public Title 		Title;
	
	// One Note attributes
	@Attribute(required = false) public Date dateTime;
	@Attribute(required = false) public String ID;
	@Attribute(required = false) public Date lastModifiedTime;
	@Attribute(required = false) public String name;
	@Attribute(required = false) public String style;
	@Attribute(required = false) public String lang;
	@Attribute(required = false) public String selected = selected_DefaultValue;
	// isSubPage and isCurrentlyViewed default to false, but isIndexed defaults to true, so a page
	// without that attribute reads as indexed.
	@Attribute(required = false) public boolean isSubPage = isSubPage_DefaultValue;
	@Attribute(required = false) public boolean isIndexed = isIndexed_DefaultValue;
	@Attribute(required = false) public boolean isCurrentlyViewed = isCurrentlyViewed_DefaultValue;
	
	//==============  Our parser attributes ==============
	@Transient public ElementGuid eguid;
	
	 public static String selected_DefaultValue = "none";
	 public static boolean isSubPage_DefaultValue = false;
	 public static boolean isIndexed_DefaultValue = true;
	 public static boolean isCurrentlyViewed_DefaultValue = false;
}
