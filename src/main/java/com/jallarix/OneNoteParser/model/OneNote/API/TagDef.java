/*
 * Binds a TagDef element whose attributes are all optional strings. When absent, fontColor falls
 * back to "automatic" and highlightColor to "none", copied from the static defaults at
 * construction, while index, name, type and symbol stay null.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name = "TagDef", strict = false)
@Default()
public class TagDef {
    public static String fontColor_DefaultValue = "automatic";
    public static String highlightColor_DefaultValue = "none";

    /**
     * Excluded from XML reading and writing.
     */
    @Transient
    public ElementGuid eguid;
    @Attribute(required = false)
    public String index;
    @Attribute(required = false)
    public String fontColor = fontColor_DefaultValue;
    @Attribute(required = false)
    public String name;
    @Attribute(required = false)
    public String highlightColor = highlightColor_DefaultValue;
    @Attribute(required = false)
    public String type;
    @Attribute(required = false)
    public String symbol;
}
