/*
 * Maps one paragraph-level OE element of the XML onto public fields through Simple XML
 * annotations, with no methods. Its content children, such as tags, a list, images, media,
 * inserted files, tables, text runs and ink, arrive as inline lists. The nested OEChildren lists
 * make the structure recursive, because each OEChildren in turn holds further OE entries. The root
 * is non-strict, so unknown children and attributes are skipped instead of failing the read. An
 * attribute left out of the XML keeps the field's initializer, which for several fields comes from
 * the public static defaults at the end.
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

/**
 * \brief Object Element (paragraph)
 */
@Root(strict = false, name = "OE")
@Order(elements = { "Tag", "List", "Image", "MediaFile", "InsertedFile", "Table", "T" })
@Default
public class OE
{
	// Inline with entry Tag means each Tag child sits directly under OE with no wrapping element.
	// When none appear, the field stays null rather than becoming an empty list, so readers must
	// check for null.
	@ElementList(inline = true, entry = "Tag"  , name = "Tag"  , required = false, empty = true) public java.util.List<Tag> Tag;
	// The type List here resolves to a model class in this package, which is why the collection
	// fields spell out java.util.List in full.
	@Element(required = false) public List List;
	@ElementList(inline = true, entry = "Image"        , required = false, empty = true) public java.util.List<Image> Items_Image;
	@ElementList(inline = true, entry = "MediaFile"    , required = false, empty = true) public java.util.List<MediaFile> Items_MediaFile;
	@ElementList(inline = true, entry = "InsertedFile" , required = false, empty = true) public java.util.List<InsertedFile> Items_InsertedFile;
	@ElementList(inline = true, entry = "Table"        , required = false, empty = true) public java.util.List<Table> Items_Table;
	// data = true writes each text run as a CDATA block, so markup characters inside the text stay
	// literal text in the output.
	@ElementList(inline = true, entry = "T"            , required = false, empty = true, data = true) public java.util.List<TextRange> Items_T;

	@ElementList(inline = true, entry = "Meta"       , name = "Meta"       , required = false, empty = true) public java.util.List<Meta> Meta;
	@ElementList(inline = true, entry = "MediaIndex" , name = "MediaIndex" , required = false, empty = true) public java.util.List<MediaIndex> MediaIndex;
	
	// Ink elements from OneNote
	@ElementList(inline = true, entry = "InkDrawing"   , required = false, empty = true) public java.util.List<InkDrawing> Items_InkDrawing;
	@ElementList(inline = true, entry = "InkParagraph" , required = false, empty = true) public java.util.List<InkParagraph> Items_InkParagraph;
	@ElementList(inline = true, entry = "InkWord"      , required = false, empty = true) public java.util.List<InkWord> Items_InkWord;
	//--------------------------------------------------------------------------------
	@ElementList(inline = true, entry = "OEChildren", name = "OEChildren", required = false, empty = true) public java.util.List<OEChildren> OEChildren;
	
	@Attribute(required = false) public  boolean RTL;
	
	
	// One note attributes
	@Attribute(required = false) public String objectID;
	@Attribute(required = false) public Date creationTime;
	@Attribute(required = false) public Date lastModifiedTime;
	@Attribute(required = false)public String lastModifiedBy;
	@Attribute(required = false)public String author;
	// Primitive floats read as 0.0 when the attribute is missing, so an absent spacing cannot be
	// told apart from an explicit zero.
	@Attribute(required = false) public float spaceBetween;
	@Attribute(required = false) public float spaceAfter;
	@Attribute(required = false) public float spaceBefore;
	
	@Attribute(required = false) public boolean bodyText = bodyText_DefaultValue;
	@Attribute(required = false) public boolean collapsed = collapsed_DefaultValue;
	@Attribute(required = false) public boolean collapsedBodyText = collapsedBodyText_DefaultValue;
	@Attribute(required = false) public String quickStyleIndex;
	@Attribute(required = false) public String style;
	@Attribute(required = false) public String alignment = alignment_DefaultValue;
	@Attribute(required = false) public String selected = selected_DefaultValue;
	
	@Element(required = false)  public OutlookTask OutlookTask;
	
	@Attribute(required = false) public String lang;
	
	//============== Our parser attributes ==============
	@Transient public ElementGuid eguid;
	
	 // These statics are read by the field initializers as each instance is constructed. Changing
	 // one therefore affects only objects created afterwards, including those built by the XML
	 // reader.
	 public static boolean  bodyText_DefaultValue = false;
	 public static boolean  collapsed_DefaultValue = false;
	 public static boolean  collapsedBodyText_DefaultValue = false;
	 public static String alignment_DefaultValue ="left";
	 public static String selected_DefaultValue = "none";
}
