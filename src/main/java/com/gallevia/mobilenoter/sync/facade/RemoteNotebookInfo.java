/*
 * Carries one notebook's metadata, as sent in a Notebook SOAP element, between ksoap2 and the sync
 * code. Twelve properties are addressed by index 0 to 11, and getProperty, setProperty and
 * getPropertyInfo must agree on that index. getPropertyInfo gives the element name and wire type,
 * setProperty casts and stores the parsed value, and getProperty returns it for serialization. The
 * typed getters and setters read and write the same fields for the rest of the app, and register
 * maps an element name to this class on an envelope.
 */
package com.gallevia.mobilenoter.sync.facade;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Knows how to serialize as SOAP the data of a notebook element.
 */
public final class RemoteNotebookInfo implements KvmSerializable {
    /**
     * Set from the OnenoteId element, index 0.
     */
    private String onenoteId;
    private String lastModifiedTime;
    /**
     * Filled from the LastModifiedTimeTicks element at index 2, whose name differs from this
     * field's.
     */
    private long lastModifiedTicks;
    private String name;
    /**
     * The three colour channels arrive as separate ColorR, ColorG and ColorB integers at indexes 4
     * to 6; no range is enforced on them here.
     */
    private int colorR;
    private int colorG;
    private int colorB;
    private int orderNum;
    private int pagesCount;
    private int sectionsCount;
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

    private String getLastModifiedTime() {
        return lastModifiedTime;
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

    public final int getSectionsCount() {
        return sectionsCount;
    }

    public final void setSectionsCount(int sectionsCount) {
        this.sectionsCount = sectionsCount;
    }

    public final void setState(String state) {
        this.state = state;
    }

    private String getState() {
        return state;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    // region org.ksoap2.serialization.KvmSerializable Implementation

    @Override
    public final Object getProperty(int index) {
        // Each case returns the field at the same index that getPropertyInfo describes. Primitive
        // fields are boxed, so index 2 returns a Long and index 4 an Integer. Indexes outside 0 to
        // 11 return null.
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
                return this.orderNum;
            case 8:
                return this.pagesCount;
            case 9:
                return this.sectionsCount;
            case 10:
                return this.state;
            case 11:
                return this.version;
            default:
                return null;
        }
    }

    @Override
    public final int getPropertyCount() {
        // Must equal the number of cases in getProperty, setProperty and getPropertyInfo; adding a
        // property means changing all four.
        return 12;
    }

    @Override
    public final void setProperty(int index, Object value) {
        // Null values return early, so a missing element leaves the field at its Java default (0
        // or null) or at any value set earlier.
        if(value == null) {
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
                // Casting an Object to long compiles to a cast to Long followed by unboxing, so a
                // value delivered as another type, such as an Integer or String, throws
                // ClassCastException here.
                this.lastModifiedTicks = (long) value;
                break;
            case 3:
                this.name = (String) value;
                break;
            case 4:
                // The int cases likewise need an Integer; for example, ColorR arriving as Integer
                // 200 sets colorR to 200.
                this.colorR = (int) value;
                break;
            case 5:
                this.colorG = (int) value;
                break;
            case 6:
                this.colorB = (int) value;
                break;
            case 7:
                this.orderNum = (int) value;
                break;
            case 8:
                this.pagesCount = (int) value;
                break;
            case 9:
                this.sectionsCount = (int) value;
                break;
            case 10:
                this.state = (String) value;
                break;
            case 11:
                this.version = (String) value;
                break;
            // Indexes beyond 11 are ignored without error.
            default:
                break;
        }
    }

    /**
     * This method must include the names of the mapped properties to integer indexes just as the way
     * the web service returns them. The order of this index and the returned ones must match correctly
     * so pay attention to this!.
     */
    @Override
    public final void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // With a null info nothing is written. Otherwise the case sets name and type: index 9, for
        // example, yields SectionsCount typed as INTEGER_CLASS, matching the sectionsCount slot in
        // getProperty and setProperty.
        if (info != null) {
            switch (index) {
                case 0:
                    info.name = "OnenoteId";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
                case 1:
                    info.name = "LastModifiedTime";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
                case 2:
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
                    info.name = "OrderNum";
                    info.type = PropertyInfo.INTEGER_CLASS;
                    break;
                case 8:
                    info.name = "PagesCount";
                    info.type = PropertyInfo.INTEGER_CLASS;
                    break;
                case 9:
                    info.name = "SectionsCount";
                    info.type = PropertyInfo.INTEGER_CLASS;
                    break;
                case 10:
                    info.name = "State";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
                // Last case; with no default, an index outside 0 to 11 leaves info as it was.
                case 11:
                    info.name = "Version";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
            }
        }
    }

    // endregion

    public static void register(SoapSerializationEnvelope envelope, final String url, final String ns) {
        // Maps the name passed as ns, under namespace url, to this class; the list registrations
        // map it under the fixed name Notebook.
        envelope.addMapping(url, ns, RemoteNotebookInfo.class);
    }
}
