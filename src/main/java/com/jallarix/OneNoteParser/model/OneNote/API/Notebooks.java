/*
 * Maps the Notebooks element: optional OpenSections, UnfiledNotes and LiveSharedSections children,
 * plus any number of Notebook elements listed directly beneath it.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="Notebooks", strict=false)
@Default
public class Notebooks {
    @Element(required = false)
    public OpenSections OpenSections;

    /**
     * The field name and the entry name are both Notebook, matching each repeated child element;
     * with no Notebook children, the list is null.
     */
    @ElementList(name="Notebook", inline=true, entry="Notebook", required=false, empty=true)
    public java.util.List<Notebook> Notebook;

    @Element(required = false)
    public UnfiledNotes UnfiledNotes;

    @Element(required = false)
    public LiveSharedSections LiveSharedSections;

    // Extension
    @Transient
    public ElementGuid eguid;
}
