/*
 * Maps an Image element, adding to PageObjectTagable's mapping the hyperlink, file-index and page
 * attributes, print-out and background flags, and optional File and OCRData children. Attributes
 * missing from the XML keep the static defaults, for example format "auto" and both page numbers
 * "0".
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

@Root(name="Image", strict=false)
@Default
public class Image  extends PageObjectTagable {
    @Attribute(required = false)
    public String hyperlink;

    @Attribute(required = false)
    public String mdiFileIndex;

    public static String format_DefaultValue = "auto";
    @Attribute(required = false)
    public String format = format_DefaultValue;

    /**
     * Page numbers are kept as strings, so the default is the text "0", not a number.
     */
    public static String mdiPageNumber_DefaultValue = "0";
    @Attribute(required = false)
    public String mdiPageNumber = mdiPageNumber_DefaultValue;

    public static String originalPageNumber_DefaultValue = "0";
    @Attribute(required = false)
    public String originalPageNumber = originalPageNumber_DefaultValue;

    public static boolean isPrintOut_DefaultValue = false;
    @Attribute(required = false)
    public boolean isPrintOut = isPrintOut_DefaultValue;

    public static boolean backgroundImage_DefaultValue = false;
    @Attribute(required = false)
    public boolean backgroundImage = backgroundImage_DefaultValue;

    /**
     * No name is given, so Simple uses the field name; renaming File or OCRData changes the XML
     * element they match.
     */
    @Element(required = false)
    public FilePath File;

    @Element(required = false)
    public OCRData OCRData;

    // Extension
    @Transient
    public ElementGuid eguid;
}
