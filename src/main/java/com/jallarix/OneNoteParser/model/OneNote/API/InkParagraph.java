/*
 * Maps an InkParagraph element: a box given by optional width, height, x and y attributes, and the
 * InkWord elements nested directly inside it.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="InkParagraph", strict=false)
@Default
public class InkParagraph {
    @Attribute(required = false)
    public Double width;

    @Attribute(required = false)
    public Double height;

    @Attribute(required = false)
    public Double x;

    @Attribute(required = false)
    public Double y;

    /**
     * The list is null rather than empty when the paragraph has no InkWord children, so callers
     * must check before iterating.
     */
    @ElementList(name="InkWord", inline=true, entry="InkWord", required=false, empty=true)
    public java.util.List<InkWord> InkWord;

    // Extension
    @Transient
    public ElementGuid eguid;
}
