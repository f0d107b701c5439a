/*
 * Keeps an in-memory, size-capped cache of byte arrays keyed by string, each stored
 * deflate-compressed. updateCache stores or replaces an entry that expires at now plus life
 * milliseconds and adds its compressed size to a running total. getCachedData returns the inflated
 * bytes of a live entry and drops an expired one. When the total reaches the limit, entries are
 * removed in order of earliest expiry until it falls below the limit, and any remaining expired
 * ones are removed too. The map and the size total are changed only while holding the map's lock.
 */
package com.lansanix.api.tools;

import com.lansanix.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ApiCache {

    private static HashMap<String, CacheEntry> cacheMap = new HashMap<String, ApiCache.CacheEntry>();
    private static int currentCacheSize = 0;
    /**
     * Limit on the sum of compressed sizes, 1048576 bytes; the uncompressed lengths are not
     * counted.
     */
    private static int cacheSizeLimit = 1048576;
    private static final String TAG = "HttpEngine";

    /**
     * Milliseconds from a monotonic clock, so expiry times are not moved by wall-clock changes.
     */
    private static long timestamp() {
        return System.nanoTime() / 1000000L;
    }

    private static class CacheEntry {

        /**
         * One Deflater and one Inflater per thread, reset on reuse, so threads never share one.
         * They go with their thread, so a finished thread's native memory is freed.
         */
        static ThreadLocal<Deflater> deflaters = new ThreadLocal<Deflater>();

        static ThreadLocal<Inflater> inflaters = new ThreadLocal<Inflater>();

        static Deflater getDeflater() {
            synchronized (deflaters) {
                Deflater deflater = deflaters.get();
                if (deflater == null) {
                    // BEST_SPEED favours fast compression over a small result.
                    deflater = new Deflater(Deflater.BEST_SPEED);
                    deflaters.set(deflater);
                }
                else {
                    deflater.reset();
                }
                return deflater;
            }
        }

        static Inflater getInflater() {
            synchronized (inflaters) {
                Inflater inflater = inflaters.get();
                if (inflater == null) {
                    inflater = new Inflater();
                    inflaters.set(inflater);
                }
                else {
                    inflater.reset();
                }
                return inflater;
            }
        }

        public CacheEntry(String key, long life, byte[] data) {
            this.key = key;
            this.life = life;
            compressData(data);
        }

        /**
         * Returns the change in compressed size, which updateCache adds to the running total; for
         * example, replacing a 300-byte entry with a 200-byte one returns -100. dataLen keeps the
         * original length for decodeData.
         */
        public synchronized int compressData(byte[] src) {
            this.dataLen = src.length;
            Deflater deflater = getDeflater();
            deflater.setInput(src);
            deflater.finish();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // finish() before the loop marks the end of input, so finished() turns true once all
            // compressed output has been drained.
            while (!deflater.finished()) {
                int byteCount = deflater.deflate(buf);
                baos.write(buf, 0, byteCount);
            }
            deflater.reset();
            int oldDataSize = 0;
            if (this.data != null) {
                oldDataSize = this.data.length;
            }
            this.data = baos.toByteArray();
            return this.data.length - oldDataSize;
        }

        public synchronized byte[] decodeData() {
            Inflater inflater = getInflater();
            inflater.setInput(data, 0, data.length);
            // The output buffer is sized to the stored original length, and an inflate that yields
            // fewer bytes returns null.
            byte[] decompressedBytes = new byte[dataLen];
            try {
                if (inflater.inflate(decompressedBytes) != dataLen) {
                    return null;
                }
            }
            catch (DataFormatException e) {
                e.printStackTrace();
            }
            inflater.reset();
            return decompressedBytes;
        }

        byte[] data;

        String key;
        long life;
        int dataLen;
    };

    /**
     * Returns null for a missing or expired key. Only the lookup holds the map lock; decoding runs
     * on the entry's own lock.
     */
    public static byte[] getCachedData(String key) {
        CacheEntry tmp = null;
        synchronized (cacheMap) {
            tmp = cacheMap.get(key);
        }

        byte[] contentsData = null;
        if (tmp != null) {
            // An expired entry is removed on read and null is returned, so the caller fetches
            // again. Under the lock it goes only if it is still mapped and still expired, so a
            // second reader or a refresh in between does not count or remove it twice.
            if (tmp.life < timestamp()) {
                Logger.i(TAG, "cache timeout!!! " + tmp.life + ", " + tmp.data.length + ", "
                        + tmp.key);
                synchronized (cacheMap) {
                    if (cacheMap.get(tmp.key) == tmp && tmp.life < timestamp()) {
                        currentCacheSize -= tmp.data.length;
                        cacheMap.remove(tmp.key);
                    }
                }
            }
            else {
                Logger.i(TAG, "cache hit!!! " + tmp.life + ", " + tmp.data.length + ", " + tmp.key);
                contentsData = tmp.decodeData();
            }
        }

        return contentsData;
    }

    public static void updateCache(String key, byte[] data, long life) {
        // A null key or null data, or a non-positive life, stores nothing.
        if (data == null || key == null || life <= 0) {
            Logger.i(TAG, "update cache failed!!!");
            return;
        }
        // Turns life from a duration into an absolute expiry; for example, life 60000 at timestamp
        // 5000 gives 65000.
        life += timestamp();
        CacheEntry tmp = null;
        synchronized (cacheMap) {
            tmp = cacheMap.get(key);
            if (tmp == null) {
                tmp = new CacheEntry(key, life, data);
                cacheMap.put(key, tmp);
                currentCacheSize += tmp.data.length;
                Logger.i(TAG, "new cache " + tmp.life + ", " + tmp.data.length + ", " + tmp.key);
            }
            else {
                tmp.life = life;
                // An existing entry is recompressed in place and only the size difference is
                // added, so the total stays the sum of current entries.
                int newSize = tmp.compressData(data);
                currentCacheSize += newSize;
                Logger.i(TAG, "update cache " + tmp.life + ", " + tmp.data.length + ", " + tmp.key);
            }
        }

        // The limit check reads the total outside the lock, after the insert or update.
        if (currentCacheSize >= cacheSizeLimit) {
            long curTime = 0;
            synchronized (cacheMap) {
                curTime = timestamp();

                Object[] vs = cacheMap.values().toArray();
                // Sorting by expiry, soonest first, lets the pass drop the soonest-expiring
                // entries first. For example, with a total of 1048600 against the 1048576 limit,
                // entries go until the total is below the limit.
                Arrays.sort(vs, new Comparator<Object>() {

                    @Override
                    public int compare(Object l, Object r) {
                        CacheEntry o = (CacheEntry) l;
                        CacheEntry o2 = (CacheEntry) r;
                        if (o.life < o2.life)
                            return -1;
                        if (o.life > o2.life)
                            return 1;
                        return 0;
                    }
                });

                for (Object object : vs) {
                    CacheEntry entry = (CacheEntry) object;
                    if (currentCacheSize >= cacheSizeLimit) {
                        Logger.i(TAG, "cache deleted!!! " + entry.life + ", " + entry.data.length
                                + ", " + entry.key);
                        currentCacheSize -= entry.data.length;
                        cacheMap.remove(entry.key);
                    }
                    else {
                        // Once under the limit, a remaining entry is removed only if it had
                        // already expired at curTime, which was read once before sorting.
                        if (entry.life < curTime) {
                            Logger.i(TAG, "cache timeout(2)!!! " + entry.life + ", "
                                    + entry.data.length + ", " + entry.key);
                            currentCacheSize -= entry.data.length;
                            cacheMap.remove(entry.key);
                        }
                    }
                }
            }
        }
    }
}
