/*
 * Carries one page's metadata, as sent in a Page SOAP element, plus a local downloaded flag.
 * Eleven properties, indexes 0 to 10, are kept in step across getProperty, setProperty and
 * getPropertyInfo. Their order differs from RemoteNotebookInfo, with SectionId at 3 and Name at 4,
 * so indexes are not shared between the two classes. Typed getters and setters wrap the same
 * fields, and some convert them, such as isSubpage turning the stored integer into a boolean.
 * register maps an element name to this class.
 */
package com.gallevia.mobilenoter.sync.facade;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import unnamed.SizeFormatter;

/**
 * Knows how to serialize as SOAP the data of a page element.
 */
public final class RemotePageInfo implements KvmSerializable {
    private String onenoteId;
    private String lastModifiedTime;
    /**
     * Filled from LastModifiedTimeTicks at index 2, and compared as text by matchesTicks.
     */
    private long lastModifiedTicks;
    private String name;
    private String sectionId;
    private int orderNum;
    /**
     * Kept as the raw IsSubpage integer; isSubpage reads it as a flag.
     */
    private int subpage;
    private boolean broken;
    private String state;
    private String version;
    /**
     * Wire type LONG_CLASS, from the Size element at index 7; resetSize sets it back to 0.
     */
    private long size;
    // Local flag only; not one of the SOAP properties.
    private boolean downloaded = false;

    public final void markDownloaded() {
        // Only this method and the initializer write downloaded, so once set it stays true for the
        // life of this object.
        downloaded = true;
    }

    public final boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Determines if the argument ticks match the page ticks.
     *
     * @param candidateTicks The ticks to check.
     */
    private boolean matchesTicks(String candidateTicks) {
        // String.valueOf gives the decimal text of the ticks, so 637 becomes "637", and
        // candidateTicks is compared against that text through SizeFormatter.matches.
        return SizeFormatter.matches(candidateTicks, String.valueOf(lastModifiedTicks));
    }

    public final String getLastModifiedTime() {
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

    public final String getSectionId() {
        return sectionId;
    }

    public final void setSectionId(String section) {
        this.sectionId = section;
    }

    public final int getOrderNum() {
        return orderNum;
    }

    public final void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public final boolean isSubpage() {
        // Any nonzero value counts as a subpage: 1 or -1 give true, and 0 gives false.
        return subpage != 0;
    }

    public final void setSubpage(int subpage) {
        this.subpage = subpage;
    }

    private boolean isBroken() {
        return broken;
    }

    public final void clearBroken() {
        // Only clears the flag; broken becomes true only through setProperty index 9.
        this.broken = false;
    }

    private String getState() {
        return state;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String remoteVersion) {
        this.version = remoteVersion;
    }

    private long getSize() {
        return size;
    }

    public final void resetSize() {
        // Zeroes the size that getProperty sends at index 7.
        this.size = 0;
    }

    // region org.ksoap2.serialization.KvmSerializable Implementation
    @Override
    public final Object getProperty(int index) {
        // Cases follow getPropertyInfo order. Primitives are boxed, so index 7 yields a Long, 8 an
        // Integer and 9 a Boolean. Other indexes return null.
        switch (index) {
            case 0:
                return this.onenoteId;
            case 1:
                return this.lastModifiedTime;
            case 2:
                return this.lastModifiedTicks;
            case 3:
                return this.sectionId;
            case 4:
                return this.name;
            case 5:
                return this.state;
            case 6:
                return this.orderNum;
            case 7:
                return this.size;
            case 8:
                return this.subpage;
            case 9:
                return this.broken;
            case 10:
                return this.version;
            default:
                return null;
        }
    }

    @Override
    public final int getPropertyCount() {
        // Must match the eleven cases in the three index methods; a new property needs a new case
        // in each.
        return 11;
    }

    @Override
    public final void setProperty(int index, Object value) {
        // Absent or nil elements are skipped, as in RemoteNotebookInfo, so the fields keep their
        // defaults. Each other value is cast as it arrives.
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
                // Casting Object to long means a cast to Long followed by unboxing, so a value of
                // any other type throws ClassCastException.
                this.lastModifiedTicks = (long) value;
                break;
            case 3:
                this.sectionId = (String) value;
                break;
            case 4:
                this.name = (String) value;
                break;
            case 5:
                this.state = (String) value;
                break;
            case 6:
                // The int and boolean cases likewise require an Integer or a Boolean; for example,
                // IsSubpage as Integer 1 sets subpage to 1, so isSubpage returns true.
                this.orderNum = (int) value;
                break;
            case 7:
                this.size = (long) value;
                break;
            case 8:
                this.subpage = (int) value;
                break;
            case 9:
                this.broken = (boolean) value;
                break;
            case 10:
                this.version = (String) value;
                break;
            // Indexes above 10 are ignored.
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
        // A null info is left alone. Otherwise index 8, for instance, yields IsSubpage typed
        // INTEGER_CLASS, the slot that setProperty stores into subpage.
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
                    info.name = "SectionId";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
                case 4:
                    info.name = "Name";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
                case 5:
                    info.name = "State";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
                case 6:
                    info.name = "OrderNum";
                    info.type = PropertyInfo.INTEGER_CLASS;
                    break;
                case 7:
                    info.name = "Size";
                    info.type = PropertyInfo.LONG_CLASS;
                    break;
                case 8:
                    info.name = "IsSubpage";
                    info.type = PropertyInfo.INTEGER_CLASS;
                    break;
                case 9:
                    info.name = "IsBroken";
                    info.type = PropertyInfo.BOOLEAN_CLASS;
                    break;
                // Last case; with no default, an index outside 0 to 10 leaves info as it was.
                case 10:
                    info.name = "Version";
                    info.type = PropertyInfo.STRING_CLASS;
                    break;
            }
        }
    }

    // endregion

    public static void register(SoapSerializationEnvelope envelope, final String url, final String ns) {
        // Maps the name passed as ns, under namespace url, to this class; GetPagesListResponse and
        // GetPagesListResult also register it under the fixed name Page.
        envelope.addMapping(url, ns, RemotePageInfo.class);
    }
}
