/*
 * Maps a List element holding an optional Bullet child and an optional Number child. Inside this
 * package, the simple names List and Number denote these model classes, not java.util.List or
 * java.lang.Number.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="List", strict=false)
@Default
public class List {

    @Element(required = false)
    public Bullet Bullet;
    @Element(required = false)
    public Number Number;

    // Extension
    @Transient
    public ElementGuid eguid;
}
