/*
 * Extends PageObject with an optional OutlookTask and lists of Tag and MediaIndex entries, while
 * inheriting position, size, metadata and the common attributes.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "PageObjectTagable")
@Default
public class PageObjectTagable extends PageObject
{
	@Element(required = false) public OutlookTask OutlookTask;
	
	@ElementList(inline = true , name = "Tag"  , entry = "Tag"  , required = false, empty = true) public java.util.List<Tag> Tag;
	@ElementList(inline = true , name = "MediaIndex" , entry = "MediaIndex" , required = false, empty = true) public java.util.List<MediaIndex> MediaIndex;
	
	/**
	 * Hides PageObject's eguid, so the value seen depends on the static type of the reference
	 * used.
	 */
	@Transient public ElementGuid eguid;
}
