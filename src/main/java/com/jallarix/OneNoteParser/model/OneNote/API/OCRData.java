/*
 * Maps an OCRData element: the recognized text as a child element, a language attribute that
 * defaults to "EN-US", and inline OCRToken children.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="OCRData", strict=false)
@Default
public class OCRData {
    @Element(required = false)
    public String OCRText;

    public static String lang_DefaultValue = "EN-US";
    @Attribute(required = false)
    public String lang = lang_DefaultValue;

    @ElementList(name="OCRToken", inline=true, entry="OCRToken", required=false, empty=true)
    public java.util.List<OCRToken> OCRToken;

    // Extension
    @Transient
    public ElementGuid eguid;
}
