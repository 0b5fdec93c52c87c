/*
 * Static helper that maps a path's file extension to a mime type through Android's MimeTypeMap.
 */
package unnamed;

import android.webkit.MimeTypeMap;

/**
 * Mime types of files by their extension.
 */
public final class MimeTypes {

    private MimeTypes() {}

    /**
     * @return the mime type for the extension of the given path or URL, or null if unknown
     */
    public static String getMimeType(String path) {
        if (path == null) return null;
        // Keeps only the part after the last slash, so a dot in a folder name is not taken as the
        // extension. With no slash, lastIndexOf gives -1 and the whole path is used.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(SizeFormatter.extensionOf(name));
    }
}
