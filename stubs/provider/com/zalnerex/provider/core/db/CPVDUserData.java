/** Stand-in for the launcher app's account provider CPVDUserData (a host app, not a library any registry serves): reads the signed-in user from the JSON file named by the system property xh.user.file. */
package com.zalnerex.provider.core.db;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalnerex.provider.core.dto.CPVDUser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CPVDUserData {

    private static final String TAG = "CPVDUserData";
    /** System property naming the JSON file of the signed-in user. */
    public static final String USER_FILE_PROPERTY = "xh.user.file";
    private static final String KEY_PREFIX = "cpvd_user:";

    /** Users read so far, by cache key. */
    private static final Map<String, CPVDUser> CACHE = new ConcurrentHashMap<>();

    /**
     * The signed-in user: the cached one, else read from the file that xh.user.file names; null
     * when the property is unset, the file is missing or does not hold a user.
     */
    public static CPVDUser getUser(Context context) {
        String path = System.getProperty(USER_FILE_PROPERTY);
        if (path == null || path.trim().isEmpty()) {
            return null;
        }
        String key = KEY_PREFIX + path;
        CPVDUser cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        CPVDUser user = readUser(new File(path));
        if (user != null) {
            CACHE.put(key, user);
        }
        return user;
    }

    /**
     * The cache key of the current user source (it follows the xh.user.file property).
     */
    public static String getKey() {
        return KEY_PREFIX + System.getProperty(USER_FILE_PROPERTY, "");
    }

    /**
     * Forgets the user cached under key, so that the next getUser reads afresh.
     */
    public static void clearCache(String key) {
        if (key != null) {
            CACHE.remove(key);
        }
    }

    private static CPVDUser readUser(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, CPVDUser.class);
        } catch (IOException | JsonParseException e) {
            Log.w(TAG, "cannot read user from " + file, e);
            return null;
        }
    }
}
