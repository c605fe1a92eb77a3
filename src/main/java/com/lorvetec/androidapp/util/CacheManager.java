/*
 * Stores HTTP responses on disk, keyed by URI. Each entry is a .meta file holding the URI on its
 * first line and the ETag on its second, plus an optional .data file with the body. getHash maps a
 * URI to a file stem built from its MD5 and a collision index, and every public method goes
 * through it, so all files for one URI share a stem. The meta file's modification time serves as
 * the entry's age for getTimestamp and isReasonablyFresh. Resolved stems are memoized per instance
 * until evict drops them.
 */
package com.lorvetec.androidapp.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple cache with external invalidation.
 * The cache lets external users provide an ETag for each cache entry
 * and retrieve data together with the matching ETag. This is useful
 * for HTTP ETag caching. The user is responsible for periodically checking
 * the cache contents for staleness.
 * 
 */
public class CacheManager {

    private static final String TAG = "CacheManager";
    
    /**
     * Directory holding every entry file, chosen once in the constructor.
     */
    private File mRoot;
    /**
     * Memo from URI to resolved stem such as "<md5>.0", so the collision scan in getHash runs once
     * per URI until evict removes it.
     */
    private Map<String, String> mHashes;

    public CacheManager(Context c) {
        mRoot = getCacheRoot(c);

        Log.d(TAG, "Cache location: " + mRoot);
        // mkdirs returns false when the directory already exists, so success is judged by exists()
        // instead, and a missing directory here is fatal.
        mRoot.mkdirs();
        if (!mRoot.exists()) {
            throw new RuntimeException("Preparing cache directory failed!");
        }
        mHashes = new HashMap<String, String>();
    }
    
    private File getCacheRoot(Context c) {
        String state = Environment.getExternalStorageState();
        // The app-specific path on external storage is used only while that storage is mounted;
        // otherwise the internal cache directory is used, so the location can differ between
        // instances.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/com.lorvetec.androidapp/cache");
        } else {
            return c.getCacheDir();
        }
    }

    /**
     * Scans the stems <md5>.0, <md5>.1 and so on, and takes the first whose meta file is absent or
     * whose first line equals the URI. Example: if <md5>.0.meta records another URI, a collision
     * is logged and <md5>.1 is tried; if that meta file is missing, <md5>.1 becomes this URI's
     * stem for both files. A meta file that cannot be opened or read raises a RuntimeException.
     */
    private String getHash(String uri) {
        if (!mHashes.containsKey(uri)) {
            String hash = md5(uri);
            int i = 0;
            String resultHash;

            while (true) {
                resultHash = hash + "." + i;
                File file = new File(mRoot, resultHash + ".meta");
                if (!file.exists()) {
                    break;
                } else {
                    BufferedReader br;
                    try {
                        br = new BufferedReader(new FileReader(file), 64);
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException("Could not open cache file", e);
                    }
                    String metaUri;
                    try {
                        metaUri = br.readLine();
                        br.close();
                    } catch (IOException e) {
                        throw new RuntimeException("Could not read cache meta", e);
                    }
                    // A null first line, as in an empty meta file, counts as a different URI, so
                    // the scan moves past that slot.
                    if (metaUri != null && metaUri.equals(uri)) {
                        break;
                    } else {
                        Log.w(TAG, "MD5 collision for " + metaUri + " and " + uri);
                    }
                }
                i++;
            }

            mHashes.put(uri, resultHash);
            return resultHash;
        } else {
            return mHashes.get(uri);
        }
    }

    /**
     * Returns the second line of the meta file, or null when no entry exists; a meta file with
     * only one line also yields null.
     */
    public String getEtag(String uri) {
        String hash = getHash(uri);
        File file = new File(mRoot, hash + ".meta");
        if (!file.exists()) {
            return null;
        }

        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(file), 64);
            br.readLine();
            String etag = br.readLine();
            br.close();
            return etag;
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Could not read cache meta", e);
        } catch (IOException e) {
            throw new RuntimeException("Could not read cache meta", e);
        }
    }

    /**
     * Returns an open stream that the caller must close, or null when no body was stored, which
     * happens after set was given null data.
     */
    public InputStream getData(String uri) {
        String hash = getHash(uri);
        File file = new File(mRoot, hash + ".data");
        if (!file.exists()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Could not read cache data", e);
        }
    }

    /**
     * Returns the meta file's modification time in milliseconds, which set refreshes on every
     * write, or 0 when there is no entry.
     */
    public long getTimestamp(String uri) {
        String hash = getHash(uri);
        File file = new File(mRoot, hash + ".meta");
        if (!file.exists()) {
            return 0;
        }
        return file.lastModified();
    }

    /**
     * Deletes both files and drops the memoized stem, so the next lookup rescans and the freed
     * slot can be taken by this URI or by a colliding one.
     */
    public void evict(String uri) {
        String hash = getHash(uri);
        File file = new File(mRoot, hash + ".meta");
        if (file.exists()) {
            file.delete();
        }
        file = new File(mRoot, hash + ".data");
        if (file.exists()) {
            file.delete();
        }
        mHashes.remove(uri);
    }

    /**
     * A missing entry gives timestamp 0, so its age is the full current time and it counts as
     * stale. Example: an entry written 10 minutes ago has age 600000, which is below 3600000 (one
     * hour), so it is fresh.
     */
    public boolean isReasonablyFresh(String uri, int maxAge) {
        long age = System.currentTimeMillis() - getTimestamp(uri);
        return age < maxAge;
    }

    /**
     * Overwrites the whole meta file with exactly two lines, URI then ETag, and a null etag is
     * written as the text "null". The root directory is recreated first if it was removed after
     * construction.
     */
    private void writeUriEtag(String filename, String uri, String etag) {
        try {
            if (!mRoot.exists()) {
                mRoot.mkdirs();
            }
            File sf = new File(mRoot, filename);
            if (!sf.exists()) {
                sf.createNewFile();
            }
            Log.d(TAG, "File " + sf + " exists: " + sf.exists());
            BufferedWriter fw;
            fw = new BufferedWriter(new FileWriter(sf), 256);
            try {
                fw.write(uri + "\n");
                fw.write(etag + "\n");
            } finally {
                fw.close();
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Could not write cache: " + filename, e);
        } catch (IOException e) {
            throw new RuntimeException("Could not write cache: " + filename, e);
        }
    }

    public void set(String uri, String etag, InputStream data) {
        String hash = getHash(uri);

        // The meta file is written even when data is null, so an entry can have an ETag but no
        // body, and each write resets the entry's timestamp.
        writeUriEtag(hash + ".meta", uri, etag);
        if (data == null) {
            return;
        }

        FileOutputStream os;
        try {
            File f = new File(mRoot, hash + ".data");
            if (!f.exists()) {
                f.createNewFile();
            }
            os = new FileOutputStream(f);
            try {
                Streams.copy(data, os);
            } finally {
                os.close();
            }
        } catch (FileNotFoundException e) {
            evict(uri);
            throw new RuntimeException("Could not write cache", e);
        } catch (IOException e) {
            evict(uri);
            throw new RuntimeException("Could not write cache", e);
        }
    }

    /**
     * Hex-encodes the MD5 of the string's default-charset bytes, one hex token per byte; the
     * result is used only as a file-name stem.
     */
    private String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("md5 failed", e);
        }
    }

}
