/*
 * Maps ChildOELayout spacing attributes and a list alignment, which Simple converts to and from
 * the enum constant's name, such as left or right.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="ChildOELayout", strict=false)
@Default
public class ChildOELayout {

    @Attribute(required = false)
    public Double spaceBefore;
    @Attribute(required = false)
    public Double spaceBetween;
    @Attribute(required = false)
    public Double spaceAfter;
    /**
     * Held as an enum, so an attribute value that matches no constant name makes reading fail.
     */
    @Attribute(required = false)
    public ChildOELayoutListAlignment listAlignment;
    @Attribute(required = false)
    public Double listSpacing;

    // Extension
    @Transient
    public ElementGuid eguid;
}
