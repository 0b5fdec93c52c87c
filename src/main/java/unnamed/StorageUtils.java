/*
 * Reports free space on external storage as available blocks times block size, with 0 when the
 * directory is unavailable.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageUtils
{
    private static boolean hasAvailableSpace(long bytesNeeded)
    {
        // The check is inclusive, and with no external storage any positive need fails.
        return getAvailableBytes() >= bytesNeeded;
    }

    public static long getAvailableBytes()
    {
        File externalStoragePath = Environment.getExternalStorageDirectory();

        if (externalStoragePath == null)
        {
            // External filesystem isn't available.
            return 0;
        }
        else
        {
            String sdcardFilesystemPath = externalStoragePath.getPath();
            StatFs externalStorageStats = new StatFs(sdcardFilesystemPath);
            long availableBlocks = externalStorageStats.getAvailableBlocks();
            long bytesPerBlock = externalStorageStats.getBlockSize();
            // Both factors are long, so 1,000,000 blocks of 4096 bytes give 4,096,000,000 without
            // int overflow.
            long availableBytes = availableBlocks * bytesPerBlock;

            return availableBytes;
        }
    }
}
