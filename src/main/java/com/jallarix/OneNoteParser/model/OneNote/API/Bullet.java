/*
 * Maps a Bullet element with optional font size, font color and bullet attributes; when the size
 * or color is absent, the field keeps the static default.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="Bullet", strict=false)
@Default
public class Bullet {

    /**
     * Read each time a Bullet is constructed, so a Bullet whose XML lacks fontSize keeps 10.0;
     * because it is static, the default itself is not mapped.
     */
    public static Double fontSize_DefaultValue = 10.0;
    @Attribute(required = false)
    public Double fontSize = fontSize_DefaultValue;

    public static String fontColor_DefaultValue = "automatic";
    @Attribute(required = false)
    public String fontColor = fontColor_DefaultValue;

    @Attribute(required = false)
    public String bullet;

    // Extension
    @Transient
    public ElementGuid eguid;
}
