/*
 * Stages font data: creates a uniquely named empty file in the app cache directory, fills a file
 * from a stream or a raw resource, or memory-maps a content URI read-only. copyRawResourceToFile
 * opens the resource and passes the stream to copyStreamToFile, and closeQuietly releases streams
 * in finally blocks. Failures come back as null or false, not as exceptions.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class FontFileUtils {

    /**
     * Skips null and swallows the IOException from close, so a finally block never replaces the
     * method's real result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Process and thread ids in the prefix keep concurrent callers on different names, and
     * createNewFile succeeds only for a file it made, so a returned file is always new and empty.
     * Returns null when there is no cache directory or after 100 failed names.
     */
    public static File createTempFileInCache(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String prefix = ".font" + android.os.Process.myPid() + "-"
                + android.os.Process.myTid() + "-";
        // Tries a limited number of candidate names before giving up.
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                boolean created = file.createNewFile();
                if (created) {
                    return file;
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    
    /**
     * Truncates the file, then copies 1024-byte chunks until read returns -1; the caller still
     * owns in and must close it. The old StrictMode policy is restored in finally, even on
     * failure, and a false result may leave partial data in the file.
     */
    public static boolean copyStreamToFile(File file, InputStream in) {
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = in.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                    + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
            StrictMode.setThreadPolicy(old);
        }
    }

    public static boolean copyRawResourceToFile(File file, Resources res,
                                                int id) {
        InputStream in = null;
        try {
            in = res.openRawResource(id);
            return copyStreamToFile(file, in);
        } finally {
            closeQuietly(in);
        }
    }

    
    /**
     * The mapping covers the whole file and stays usable after try-with-resources closes the
     * stream and descriptor; a null descriptor or any IOException gives null.
     */
    public static MappedByteBuffer mapFontFile(Context context, Uri uri) {
        try (ParcelFileDescriptor fd =
                     context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (fd == null) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
                FileChannel channel = in.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    
}
