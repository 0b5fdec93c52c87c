/*
 * Maps an HtmlContent element that holds one optional child element, whose Java type is left open
 * as Object.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="HtmlContent", strict=false)
@Default
public class HtmlContent {
    @Element(required = false)
    public Object Item;

    // Extension
    @Transient
    public ElementGuid eguid;
}
