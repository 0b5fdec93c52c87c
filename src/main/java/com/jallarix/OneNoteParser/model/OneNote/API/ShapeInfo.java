/*
 * Binds a ShapeInfo element holding inline AnchorPoint children and an optional isLine flag, which
 * stays false unless the attribute is present because it copies the static default on
 * construction.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name = "ShapeInfo", strict = false)
@Default()
public class ShapeInfo {
    public static boolean isLine_DefaultValue = false;

    @ElementList(required = false, empty = true, name = "AnchorPoint", data = false, inline = true, entry = "AnchorPoint")
    public List<AnchorPoint> AnchorPoint;
    /**
     * Excluded from XML binding.
     */
    @Transient
    public ElementGuid eguid;
    @Attribute(required = false)
    public boolean isLine = isLine_DefaultValue;
}
