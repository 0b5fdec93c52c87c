/*
 * Binds a T element: its text body goes into Value and its attributes into the other fields. When
 * absent, preserveWhiteSpace defaults to true and selected to "none".
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name = "T", strict = false)
@Default()
public class TextRange {
    public static String selected_DefaultValue = "none";
    public static boolean preserveWhiteSpace_DefaultValue = true;

    /**
     * With data set to true, the text is written out as a CDATA section; an element with no text
     * leaves Value null.
     */
    @Text(required = false, data = true)
    public String Value;
    @Transient
    public ElementGuid eguid;
    @Attribute(required = false)
    public String lang;
    @Attribute(required = false)
    public String style;
    @Attribute(required = false)
    public String selected = selected_DefaultValue;
    @Attribute(required = false)
    public boolean preserveWhiteSpace = preserveWhiteSpace_DefaultValue;
}
