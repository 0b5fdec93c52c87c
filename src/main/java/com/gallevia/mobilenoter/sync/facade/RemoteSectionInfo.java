/*
 * Carries one section or section group between the app and a SOAP service through ksoap2's
 * KvmSerializable contract. Properties are addressed by index 0 to 12, and getProperty,
 * setProperty and getPropertyInfo must agree on which field each index means. To write, the
 * serializer asks getPropertyCount, then reads each name and type from getPropertyInfo and each
 * value from getProperty; to read a reply, it passes each parsed value to setProperty. The plain
 * accessors serve the rest of the sync code; lastModifiedTime, state and version have only
 * setters.
 */
package com.gallevia.mobilenoter.sync.facade;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Knows how to serialize as SOAP the data of a section or section group element. A group has
 * the colour -1/-1/-1; Level is the depth in the notebook.
 */
public final class RemoteSectionInfo implements KvmSerializable {
    /**
     * The fields are declared in property index order, onenoteId being 0 and version 12, and the
     * three switch statements follow the same order.
     */
    private String onenoteId;
    private String lastModifiedTime;
    /**
     * Index 2, sent as LastModifiedTimeTicks, a long kept beside the textual lastModifiedTime;
     * nothing here keeps the two in step.
     */
    private long lastModifiedTicks;
    private String name;
    /**
     * Each colour channel is its own INTEGER property, indexes 4 to 6; a new object holds 0/0/0
     * until they are set.
     */
    private int colorR;
    private int colorG;
    private int colorB;
    private String notebookId;
    private int orderNum;
    private int pagesCount;
    private int level;
    private String state;
    private String version;

    public final int getColorR() {
        return colorR;
    }

    public final void setColorR(int colorR) {
        this.colorR = colorR;
    }

    public final int getColorG() {
        return colorG;
    }

    public final void setColorG(int colorG) {
        this.colorG = colorG;
    }

    public final int getColorB() {
        return colorB;
    }

    public final void setColorB(int colorB) {
        this.colorB = colorB;
    }

    public final void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public final long getLastModifiedTicks() {
        return lastModifiedTicks;
    }

    public final void setLastModifiedTicks(long lastModifiedTicks) {
        this.lastModifiedTicks = lastModifiedTicks;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getOnenoteId() {
        return onenoteId;
    }

    public final void setOnenoteId(String onenoteId) {
        this.onenoteId = onenoteId;
    }

    public final String getNotebookId() {
        return notebookId;
    }

    public final void setNotebookId(String notebookId) {
        this.notebookId = notebookId;
    }

    public final int getOrderNum() {
        return orderNum;
    }

    public final void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public final int getPagesCount() {
        return pagesCount;
    }

    public final void setPagesCount(int pagesCount) {
        this.pagesCount = pagesCount;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    // region org.ksoap2.serialization.KvmSerializable Implementation

    @Override
    public final Object getProperty(int index) {
        // Primitive fields come back boxed: a Long for index 2 and an Integer for 4 to 6 and 8 to
        // 10, matching the types getPropertyInfo declares. Indexes outside 0 to 12 give null.
        switch (index) {
            case 0:
                return this.onenoteId;
            case 1:
                return this.lastModifiedTime;
            case 2:
                return this.lastModifiedTicks;
            case 3:
                return this.name;
            case 4:
                return this.colorR;
            case 5:
                return this.colorG;
            case 6:
                return this.colorB;
            case 7:
                return this.notebookId;
            case 8:
                return this.orderNum;
            case 9:
                return this.pagesCount;
            case 10:
                return this.level;
            case 11:
                return this.state;
            case 12:
                return this.version;
            default:
                return null;
        }
    }

    @Override
    public final int getPropertyCount() {
        // Must equal the number of cases in the three switches; a larger count makes the
        // serializer meet null values and empty property info for the extra indexes.
        return 13;
    }

    @Override
    public final void setProperty(int index, Object value) {
        // A null value is ignored, so a missing element keeps the field's current value, such as 0
        // for an int or null for a String.
        if (value == null) {
            return;
        }

        switch (index) {
            case 0:
                this.onenoteId = (String) value;
                break;
            case 1:
                this.lastModifiedTime = (String) value;
                break;
            case 2:
                // Casting the Object to long or int unboxes it, so index 2 needs a Long and the
                // integer indexes need an Integer; a String or any other type throws
                // ClassCastException.
                this.lastModifiedTicks = (long) value;
                break;
            case 3:
                this.name = (String) value;
                break;
            case 4:
                this.colorR = (int) value;
                break;
            case 5:
                this.colorG = (int) value;
                break;
            case 6:
                this.colorB = (int) value;
                break;
            case 7:
                this.notebookId = (String) value;
                break;
            case 8:
                this.orderNum = (int) value;
                break;
            case 9:
                this.pagesCount = (int) value;
                break;
            case 10:
                this.level = (int) value;
                break;
            case 11:
                this.state = (String) value;
                break;
            case 12:
                this.version = (String) value;
                break;
            default:
                break;
        }
    }

    @Override
    public final void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // A null info does nothing, and indexes past 12 match no case and leave info as given.
        if (info != null) {
            switch (index) {
                case 0:
                    // These are the element names the serializer writes and looks for, so renaming
                    // one changes the wire format.
                    info.name = "OnenoteId";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
                case 1:
                    info.name = "LastModifiedTime";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
                case 2:
                    // The wire name for index 2 differs from the field name.
                    info.name = "LastModifiedTimeTicks";
                    info.type = PropertyInfo.LONG_CLASS;
                    break;
                case 3:
                    info.name = "Name";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
                case 4:
                    info.name = "ColorR";
                    info.type = PropertyInfo.INTEGER_CLASS;
                    break;
                case 5:
                    info.name = "ColorG";
                    info.type = PropertyInfo.INTEGER_CLASS;
                    break;
                case 6:
                    info.name = "ColorB";
                    info.type = PropertyInfo.INTEGER_CLASS;
                    break;
                case 7:
                    info.name = "NotebookId";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
                case 8:
                    info.name = "OrderNum";
                    info.type = PropertyInfo.INTEGER_CLASS;
                    break;
                case 9:
                    info.name = "PagesCount";
                    info.type = PropertyInfo.INTEGER_CLASS;
                    break;
                case 10:
                    info.name = "Level";
                    info.type = PropertyInfo.INTEGER_CLASS;
                    break;
                case 11:
                    info.name = "State";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
                case 12:
                    info.name = "Version";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
            }
        }
    }

    // endregion
}
