/*
 * Serves stored note images to other components as read-only file descriptors, looked up by the
 * path in the request URI. getType and openAssetFile both strip the URI path to a lookup key, then
 * fetch the matching image entry from the database through a DAO. An asset entry is opened from
 * the app's packaged assets, and any other entry from a file on disk. Query, insert, update,
 * delete and openFile are not supported, so callers must open images through openAssetFile.
 */
package com.gallevia.mobilenoter.ui.screens.page;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.NoteDatabaseHelper;
import unnamed.ImageDao;
import unnamed.ImageEntry;

final public class ImagesContentProvider extends ContentProvider {
    private final static char PATH_SEPARATOR = '/';
    private final static String ASSET_PREFIX = "file://android_asset/";
    private final static String IMAGE_MIME_PREFIX = "image/";

    /**
     * Created lazily by getImageDao on first lookup and then reused; onCreate never opens the
     * database.
     */
    private ImageDao imageDao;

    @Override
    final public boolean onCreate() {
        return true;
    }

    @Override
    final public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    final public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    final public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    final public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    final public String getType(Uri uri) {
        ImageEntry image = findImage(uri);
        // The stored type is appended to the image/ prefix, so a stored png gives image/png; an
        // unknown URI gives null.
        return image == null ? null : IMAGE_MIME_PREFIX + image.getMimeType();
    }

    @Override
    final public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        ImageEntry image = findImage(uri);

        if (image == null) {
            throw new FileNotFoundException("image not found");
        }

        try {
            long offset = image.getOffset();
            ParcelFileDescriptor fileDescriptor;
            final String path = image.getPath();
            // A path with the asset prefix names a file packed in the app's assets, and the text
            // after the prefix is the name passed to openFd.
            if (path.startsWith(ASSET_PREFIX)) {
                final String assetName = path.substring(ASSET_PREFIX.length());
                final AssetFileDescriptor assetDescriptor = getContext().getAssets().openFd(assetName);
                fileDescriptor = assetDescriptor.getParcelFileDescriptor();
                // The asset descriptor covers the whole package file, so the entry's offset is
                // shifted by where the asset starts: entry offset 100 in an asset starting at 4096
                // reads from 4196.
                offset += assetDescriptor.getStartOffset();
            } else {
                // The requested mode argument is not consulted: images are only read.
                fileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            }
            // Only the entry's byte range, from its offset for its length, is exposed to the
            // caller.
            return new AssetFileDescriptor(fileDescriptor, offset, image.getLength());
        } catch (IOException e) {
            // Open failures are reported as FileNotFoundException, the only checked exception this
            // method declares.
            throw new FileNotFoundException("image not found");
        }
    }

    @Override
    final public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    private ImageEntry findImage(Uri uri) {
        final String imagePath = getImagePath(uri);
        ImageDao imageDao = getImageDao();
        return imageDao.findByPath(imagePath);
    }

    private ImageDao getImageDao() {
        if (imageDao == null) {
            final NoteDatabaseHelper databaseHelper = new NoteDatabaseHelper(getContext());
            final SQLiteDatabase database = databaseHelper.getReadableDatabase();
            imageDao = new ImageDao(database);
        }
        return imageDao;
    }

    private static String getImagePath(Uri uri) {
        String path = uri.getPath();
        // Everything up to and including the first slash is dropped, so /photos/cat.png becomes
        // photos/cat.png, the key given to findByPath; a path with no slash is used unchanged.
        int index = path.indexOf(PATH_SEPARATOR);
        if (-1 != index) {
            path = path.substring(index + 1);
        }
        return path;
    }

}
