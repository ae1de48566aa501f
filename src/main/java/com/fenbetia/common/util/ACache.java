/*
 * Caches strings as files under ctx.getCacheDir()/cacheName; get returns one shared instance per
 * folder path, so every caller of a folder synchronizes on the same object in put and getAsString.
 * Keys become file names through hashCode.
 */
package com.fenbetia.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A small text cache kept as files in a named folder of the app's cache dir. One instance per
 * folder; each key is one file.
 */
public class ACache {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Keyed by the folder's absolute path and guarded by its own lock in get.
     */
    private static final Map<String, ACache> mInstanceMap = new HashMap<>();
    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static ACache get(Context ctx, String cacheName) {
        File dir = new File(ctx.getCacheDir(), cacheName);
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private File file(String key) {
        // The name is the decimal hash, e.g. key "a" gives file "97"; two keys with the same hash
        // share one file.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        // The folder is made on every put, so it may be deleted between calls.
        mCacheDir.mkdirs();
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates, so a put replaces the earlier value; write errors are
            // only printed.
            out = new FileOutputStream(file(key));
            out.write(value.getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Returns null when nothing was stored under the key.
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized to the file; read may return fewer bytes, hence the loop.
            byte[] buf = new byte[(int) file.length()];
            int len = 0;
            while (len < buf.length) {
                int n = in.read(buf, len, buf.length - len);
                if (n < 0) {
                    // Stops if the file ends early; only the bytes actually read are decoded.
                    break;
                }
                len += n;
            }
            return new String(buf, 0, len, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
