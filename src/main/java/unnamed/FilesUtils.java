package unnamed;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Various utility methods dealing with file system
 */
public final class FilesUtils {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private FilesUtils() { }

    private final static String LOG_TAG = "MobileNoter.FilesUtils";
    private static String mediaDirName = "Media";
    private static String appDirName = ".mobilenoter";
    private static String pagesDirName = "pages";
    private static String sharedDataAssetDir = "pages_shared_data";
    private static String jsDirName = "JS";
    private static String designDirName = "Design";

    private static final String SHOTS_COUNTER_PREF = "mobilenoter.preferences.content.shots_counter";
    private static final int BUFFER_SIZE = 1024; // Size of the copy buffers
    /**
     * Shared by createImageFile and createInkFile and persisted through saveShotsCounter and
     * loadShotsCounter, so numbering goes on across restarts. It is not synchronized.
     */
    private static long shotsCounter = 0;
    /**
     * The file most recently handed out by createImageFile or createInkFile, or null before either
     * is called.
     */
    private static File lastShot = null;

    /**
     * Returns the folder of the given page
     * @param page Page entry
     * @return the parent folder of the page's link path, or a folder built under the app folder if the link has no path
     */
    public static String resolvePagePath(FeedEntry page)
    {
        // Get page path as URI
        Uri pagePath = Uri.parse(page.getLink());
        String path = null;

        // If page path is set
        if(pagePath.getPath() != null)
        {
            path = new File(pagePath.getPath()).getParent();
        }
        else
        {
            // Make path by scratch
            StringBuilder builder = new StringBuilder( Environment.getExternalStorageDirectory().getPath());
            // The fallback path is built as <external storage>/.mobilenoter/pages/<page>, where
            // page is taken through its toString.
            builder.append(File.separatorChar).append(appDirName).
                    append(File.separatorChar).append(pagesDirName).
                    append(File.separatorChar).append(page);
            path = builder.toString();
        }
        return path;
    }

    /**
     * This method copies all assets from asset directory into real file system
     * @param manager AssetManager Android's asset.manager
     * @param rootFolder File in which new dir will be created
     * @param assetPath String assets subfolder
     * @param outputDirName String subfolder to copy, appended to both the asset path and the root folder
     * @throws IOException if the asset folder can't be listed
     */
    public static void copyAssetDirectory(final AssetManager manager, final File rootFolder, String assetPath, String outputDirName) throws IOException
    {
        final File resultFolder = new File(rootFolder, outputDirName);
        // The result of mkdirs is ignored. If the folder can't be made, each file copy below fails
        // on its own and is only logged.
        resultFolder.mkdirs();
        // The asset path and the folder name are joined without a separator, so outputDirName must
        // start with "/" when assetPath is not empty. copyDefaultAssets passes "/Design" and
        // "/JS".
        String resultPath = assetPath + outputDirName;
        final String[] filenames = manager.list(resultPath);
        // One buffer is reused for every file in the folder, which saves an allocation per file.
        final byte[] buffer = new byte[BUFFER_SIZE];
        for(String sourceAsset : filenames)
        {
            resultPath = assetPath +  outputDirName + File.separatorChar + sourceAsset;
            final File localFile = new File(resultFolder, sourceAsset);
            try {
                // A failing file is logged and skipped, so one bad asset does not stop the rest of
                // the folder. Listing failures still throw to the caller.
                copyAssetFile(manager, resultPath, localFile, buffer);
            } catch (IOException e) {
                Log.w("MobileNoter", "Failed to copy from assets: " + resultPath);
            }
        }
    }

    /**
     * This method copies file from assets into file system
     * @param manager Android's AssetManager
     * @param assetFile  String has to be subpath from asset root (e.g. JS/awesome_script.js)
     * @param file File to store in file system
     * @param buffer byte[] to fill with data
     * @throws IOException if opening, creating, reading or writing fails
     */
    private static void copyAssetFile(final AssetManager manager, final String assetFile, final File file, final byte[] buffer) throws IOException
    {
        // Both streams are closed in the finally block, whichever step throws.
        final InputStream assetStream = manager.open(assetFile);
        FileOutputStream fileStream = null;
        try {
            // If the file already exists, createNewFile does nothing and the output stream truncates
            // it, so an existing copy is overwritten.
            file.createNewFile();
            fileStream = new FileOutputStream(file);
            while( true )
            {
                final int count = assetStream.read(buffer);
                // A read count of -1 marks end of stream. A count of 0 writes nothing and the loop
                // goes on.
                if( -1 == count )
                    break;
                fileStream.write(buffer, 0, count);
            }
        }
        finally {
            try {
                if (fileStream != null)
                    fileStream.close();
            } finally {
                assetStream.close();
            }
        }
    }

    /**
     * The same as {@link #copyAssetFile}, but allocates its own buffer.
     * @param manager AssetManager Android's asset.manager
     * @param assetFile String subpath from asset root
     * @param file File to store in file system
     * @throws IOException if opening, creating, reading or writing fails
     */
    private static void copyAssetFileWithNewBuffer(final AssetManager manager, final String assetFile, final File file) throws IOException
    {
        final byte[] buffer = new byte[BUFFER_SIZE];
        final InputStream assetStream = manager.open(assetFile);
        file.createNewFile();
        final FileOutputStream fileStream = new FileOutputStream(file);
        try {
            while( true )
            {
                final int count = assetStream.read(buffer);
                if( -1 == count )
                    break;
                fileStream.write(buffer, 0, count);
            }
        }
        finally {
            fileStream.close();
        }
    }

    /**
     * Copies the Design and JS asset folders into the app folder on external storage
     * @param manager AssetManager Android's asset.manager
     * @throws IOException if an asset folder can't be listed
     */
    public static void copyDefaultAssets(final AssetManager manager) throws IOException
    {
        final File externalDir = Environment.getExternalStorageDirectory();
        final File appDir = new File(externalDir, appDirName);
        // If at least one required directory is missing, we copy all assets
        final File subDir = new File(appDir, jsDirName);
        final File designDir = new File(appDir, designDirName);
        // Both folders are copied again when either one is missing, so a partial copy is repaired
        // as a whole.
        if( !subDir.exists() || !designDir.exists() ) {
            copyAssetDirectory(manager, appDir, sharedDataAssetDir, "/" + designDirName);
            copyAssetDirectory(manager, appDir, sharedDataAssetDir, "/" + jsDirName);
        }
    }

    /**
     * This method is common for creating a file for a photo
     * @param targetPage Page entry, the photo is attached to
     * @return File object for the photo image file
     */
    public static File createImageFile(FeedEntry targetPage)
    {
        Preconditions.checkNotNull( targetPage, "page is null");
        String directory = FilesUtils.getPageFolder(targetPage);
        final File resultDirectory = new File(directory, "Image");

        // If directory not exist, we are going to create it
        if( !resultDirectory.exists() && !resultDirectory.mkdirs() ) {
            Log.w(LOG_TAG, "failed to create folder for photos");
        }

        // As in createInkFile, the shared counter moves forward until the shot name is free, so an
        // existing shotN.jpg is never handed out again.
        do {
            // Update counter and name of the shot
            shotsCounter++;
            lastShot = new File(resultDirectory, "shot" + shotsCounter + ".jpg");
        } while (lastShot.exists());
        return lastShot;
    }

    /**
     * Returns the first free name under the page's Media folder: prefix+suffix first, then
     * prefix1+suffix, prefix2+suffix and so on. For example, if "a.jpg" and "a1.jpg" exist, it
     * returns "a2.jpg". The folder is not created here.
     */
    public static File createMediaFile(FeedEntry page, String prefix, String suffix)
    {
        Preconditions.checkNotNull( page, "page is null");
        String pageDirectory = getPageFolder(page);
        final File mediaDirectory = new File(pageDirectory, mediaDirName);

        // Number the name until it is not taken yet
        File mediaFile = new File(mediaDirectory, prefix + suffix);
        // This local variable hides the static counter of the same name, so media numbering always
        // starts at 1 and is never saved.
        int shotsCounter = 1;
        while(mediaFile.exists()) {
            mediaFile = new File(mediaDirectory, prefix + shotsCounter + suffix);
            shotsCounter++;
        }
        return mediaFile;
    }

    /**
     * Returns the parent folder of the path in the page link. Unlike resolvePagePath, there is no
     * fallback when the URI has no path.
     */
    private static String getPageFolder(FeedEntry page) {
        Uri pageUri = Uri.parse(page.getLink());
        File pagePathFile = new File(pageUri.getPath());
        String directory = pagePathFile.getParent();
        return directory;
    }

    public static File createInkFile(FeedEntry targetPage)
    {
        Preconditions.checkNotNull( targetPage, "page is null");
        Uri targetPageUri = Uri.parse(targetPage.getLink());
        File targetPagePathFile = new File(targetPageUri.getPath());
        String directory = targetPagePathFile.getParent();
        final File resultDirectory = new File(directory, "Ink");

        // If directory not exist, we are going to create it
        if( !resultDirectory.exists() && !resultDirectory.mkdirs() ) {
            Log.w(LOG_TAG, "failed to create folder for photos");
        }

        // Moves the shared counter forward until the ink file name is free, so an existing ink
        // file is never reused.
        do {
            // Update counter and name of the shot
            shotsCounter++;
            lastShot = new File(resultDirectory, "ink" + shotsCounter + ".jpg");
        } while (lastShot.exists());
        return lastShot;
    }

    public static Uri createImageUri(FeedEntry targetPage)
    {
        File file = createImageFile(targetPage);
        Uri resultUri = Uri.fromFile(file);
        return resultUri;
    }

    public static void saveShotsCounter(SharedPreferences.Editor editor)
    {
        // Only puts the value. The caller must commit or apply the editor.
        editor.putLong(SHOTS_COUNTER_PREF, shotsCounter);
    }

    public static void loadShotsCounter(SharedPreferences preferences)
    {
        // Defaults to 0 when nothing has been saved, so the first shot is numbered 1.
        shotsCounter = preferences.getLong(SHOTS_COUNTER_PREF, 0);
    }

    public static File getLastShot()
    {
        return lastShot;
    }

    /**
     * True when storage can at least be read, whether mounted read-write or read-only.
     */
    public static boolean isExternalStorageAvailable() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * True only when storage is mounted read-write.
     */
    public static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static void writeStreamToFile(final InputStream inputStream,
                                  final String filePath) throws IOException {
        FileOutputStream outputStream = null;
        try {
            final File outputFile = new File(filePath);
            // Missing parent folders are created only when the target file itself does not exist
            // yet.
            if (!outputFile.exists()) {
                final File parentFile = outputFile.getParentFile();
                if (null != parentFile && !parentFile.exists()) {
                    if (!parentFile.mkdirs()) {
                        throw new IOException("failed to create file  " + filePath);
                    }
                }
            }
            outputStream = new FileOutputStream(outputFile);

            int bytesRead = 0;
            final byte[] buffer = new byte[BUFFER_SIZE];
            // The loop stops on any non-positive read, so a read returning 0 also ends the copy.
            // The input stream is left open for the caller.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            closeQuietly(outputStream);
        }
    }

    private static void closeQuietly(final Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteContents(File directory)
    {
        // A null argument throws, while a plain file is only logged and left in place.
        if (directory == null)
            throw new IllegalArgumentException("'directory' must be non-null reference");
        if (directory.isFile()) {
            Log.w(LOG_TAG, directory.toString() + " is not a directory");
            return;
        }

        // Note: 'directories' receives parents before their children, so it is
        //       deleted in reverse order to empty the children before their parents.
        //
        final List<File> files = new ArrayList<File>();
        final List<File> directories = new ArrayList<File>();

        // Collecting the whole fs tree first, deleting afterwards.
        for (List<File> stack = new ArrayList<File>(Collections.singleton(directory));
             !stack.isEmpty();) {
            directory = stack.get(stack.size() - 1);
            stack.remove(stack.size() - 1);
            File[] content = directory.listFiles();
            // listFiles returns null for unreadable or non-directory entries, and these are
            // skipped.
            if (content == null) continue;
            for (File entry: content) {
                if (entry.isDirectory()) {
                    directories.add(entry);
                    stack.add(entry);
                } else {
                    files.add(entry);
                }
            }
        }

        // All files are deleted first, so every collected directory should be empty when it is
        // removed below. The root folder itself is not deleted here.
        for (File file: files) if (!file.delete()) {
            System.out.println("failed to delete " + file); }
        for (int i = directories.size() - 1; i >= 0; i--) {
            File directory_ = directories.get(i);
            if (!directory_.delete()) {
                System.out.println("failed to delete " + directory_); }
        }

    }

    /**
     * Deletes files from directory
     * @param baseDir directory with files
     * @param filePathOrName String filename relative path or full uri
     */
    public static void deleteFiles(String baseDir, String [] filePathOrName) {
        if (baseDir == null || filePathOrName == null || filePathOrName.length <= 0) {
            return;
        }
        for (String mediaLink: filePathOrName) {
            if (mediaLink != null && mediaLink.length() > 0) {
                File file = null;
                if( mediaLink.startsWith("file:///")) {
                    file = new File(Uri.parse(mediaLink).getPath());
                } else {
                    file = new File(baseDir, mediaLink);
                }
                if (file.exists()) {
                    if (file.isDirectory()) {
                        // deleteContents empties the folder but leaves the folder itself in
                        // place, so the delete below removes it.
                        FilesUtils.deleteContents(file);
                    }
                    if (!file.delete()) {
                        System.out.println("failed to delete " + file);
                    }
                }
            }
        }
    }

    /**
     * Returns the input path unchanged if canonicalization fails.
     */
    public static String canonicalize(String path) {
        String result = path;
        try {
            result = new File(path).getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
