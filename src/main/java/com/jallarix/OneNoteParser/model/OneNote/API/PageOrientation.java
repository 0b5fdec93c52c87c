/*
 * Maps a PageOrientation element to a single landscape flag. The flag stays false unless the
 * attribute is present and true, or the static default is changed before construction.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(strict = false, name = "PageOrientation")
@Default
public class PageOrientation {
	@Attribute( required = false) public boolean landscape = landscape_DefaultValue;
	
	@Transient public ElementGuid eguid;
	
	 public static boolean landscape_DefaultValue = false;
}
