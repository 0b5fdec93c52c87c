package unnamed;

import android.webkit.MimeTypeMap;

import java.util.Locale;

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
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) return null;
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
