/*
 * Enumerates four choices, Automatic, Horizontal, Margin and Vertical, numbered 0 to 3 in that
 * order.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Default;

import unnamed.EnumLookup;
import unnamed.IntProvider;

@Default
public enum ItemsChoiceType implements IntProvider {
    Automatic(0), Horizontal(1), Margin(2), Vertical(3);

    private final Integer intValue;

    ItemsChoiceType(Integer intValue) { this.intValue = intValue; }

    @Override
    public final Integer getInt() { return intValue; }

    /**
     * The codes follow declaration order, so an input of 2 matches Margin's code when
     * EnumLookup.findByInt searches this class.
     */
    public static IntProvider getByInt(Integer value)
    {
        return EnumLookup.findByInt(ItemsChoiceType.class, value);
    }
}
