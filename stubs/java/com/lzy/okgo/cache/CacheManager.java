// Stand-in for OkGo 3.x (com.lzy.okgo, not served): only the members this app calls.
package com.lzy.okgo.cache;

import android.util.Log;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The response cache: one Java-serialised {@link CacheEntity} per key, in a file under the files dir
 * of the application given to OkGo.init ("okgo/" + MD5 of the key), so entries outlive a restart.
 */
public class CacheManager {

    private static final String TAG = "OkGo";
    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The entry stored under key, or null when there is none (or it cannot be read). */
    public synchronized CacheEntity<?> get(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (CacheEntity<?>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.w(TAG, "cache entry " + key + " unreadable", e);
            return null;
        }
    }

    /** Stores entity under key (its key is set to it) in place of any earlier entry. */
    public synchronized <T> CacheEntity<T> replace(String key, CacheEntity<T> entity) {
        entity.setKey(key);
        File file = fileOf(key);
        File temp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(entity);
        } catch (IOException e) {
            Log.w(TAG, "cache entry " + key + " not stored", e);
            temp.delete();
            return entity;
        }
        if (!temp.renameTo(file)) {
            Log.w(TAG, "cache entry " + key + " not stored");
            temp.delete();
        }
        return entity;
    }

    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    public synchronized boolean clear() {
        File[] files = directory().listFiles();
        boolean cleared = true;
        if (files != null) {
            for (File file : files) {
                cleared &= file.delete();
            }
        }
        return cleared;
    }

    private File directory() {
        // This stub keeps each entry as a serialised file under the app's files dir, whereas OkGo
        // itself keeps its cache in a table of its own SQLite database.
        return new File(OkGo.getInstance().getContext().getFilesDir(), "okgo");
    }

    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(directory(), String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
