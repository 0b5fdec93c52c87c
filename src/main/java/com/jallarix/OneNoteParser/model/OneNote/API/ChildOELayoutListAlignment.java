/*
 * Lists the two list alignments, each paired with an integer code: left is 0 and right is 1.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Default;

import unnamed.EnumLookup;
import unnamed.IntProvider;

@Default
public enum ChildOELayoutListAlignment implements IntProvider {
    left(0),right(1);

    private final Integer intValue;

    ChildOELayoutListAlignment(Integer intValue) { this.intValue = intValue; }

    @Override
    public final Integer getInt() { return intValue; }

    /**
     * Resolves an integer code by passing this enum's class and the value to EnumLookup.findByInt.
     */
    public static IntProvider getByInt(Integer value)
    {
        return EnumLookup.findByInt(ChildOELayoutListAlignment.class, value);
    }
}
