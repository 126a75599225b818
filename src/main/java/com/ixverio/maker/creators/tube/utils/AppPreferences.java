/*
 * Reads and writes the strings the startup service gets from the servers in the app's shared
 * preferences, one key per value. A single instance is shared, and it is rebuilt only when asked
 * with a different application context. Every setter goes through an editor and apply(), so
 * getters see a new value at once while the disk write happens later. Getters pass null as the
 * default, so unset keys read as null.
 */
package com.ixverio.maker.creators.tube.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * What the startup service fetches from the servers, kept in the app preferences
 * (AppUtils.getPreferences). Getters return null for values never set.
 */
public class AppPreferences {
    static final String KEY_RECOMMENDED_LIST = "recommended_list";
    static final String KEY_RECOMMENDED_VERSION = "recommended_version";
    static final String KEY_RECOMMENDED_CONFIG = "recommended_config";
    static final String KEY_API_VERSION = "api_version";
    static final String KEY_API_DATA = "api_data";
    static final String KEY_FEEDBACK_SERVICE = "feedback_service";
    static final String KEY_CLOUD_PATH = "cloud_path";
    static final String KEY_EXTRA_CONFIG = "extra_config";
    static final String KEY_CLOUD_ACCESS_KEY = "cloud_access_key";
    static final String KEY_CLOUD_SECRET_KEY = "cloud_secret_key";
    /**
     * A prefix: each genre's song list is stored under this plus the genre name, e.g.
     * genre_songs_Happy.
     */
    static final String KEY_GENRE_SONGS = "genre_songs_";

    private static AppPreferences sInstance;
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private AppPreferences(Context context) {
        mContext = context;
        mPreferences = AppUtils.getPreferences(context);
    }

    /** One instance per application. */
    public static synchronized AppPreferences getInstance(Context context) {
        // Keying on the application context, not the caller's, keeps an activity from being held
        // by the shared instance.
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new AppPreferences(app);
        }
        return sInstance;
    }

    private void put(String key, String value) {
        // A null value removes the key, so it reads back as null.
        mPreferences.edit().putString(key, value).apply();
    }

    private String get(String key) {
        return mPreferences.getString(key, null);
    }

    public void setCloudKeys(String accessKey, String secretKey) {
        // Both keys go into one edit, so they are saved together.
        mPreferences.edit().putString(KEY_CLOUD_ACCESS_KEY, accessKey)
                .putString(KEY_CLOUD_SECRET_KEY, secretKey).apply();
    }

    public void setGenreSongs(String genre, String json) {
        // genre is used exactly as given, so getGenreSongs must be called with the same spelling
        // to find the list.
        put(KEY_GENRE_SONGS + genre, json);
    }

    public String getGenreSongs(String genre) {
        return get(KEY_GENRE_SONGS + genre);
    }

    public String getRecommendedList() {
        return get(KEY_RECOMMENDED_LIST);
    }

    public void setRecommendedList(String list) {
        put(KEY_RECOMMENDED_LIST, list);
    }

    public String getRecommendedVersion() {
        return get(KEY_RECOMMENDED_VERSION);
    }

    public void setRecommendedVersion(String version) {
        put(KEY_RECOMMENDED_VERSION, version);
    }

    public void setRecommendedConfig(JSONObject config) {
        // A null config clears the stored one rather than saving the text null.
        put(KEY_RECOMMENDED_CONFIG, config == null ? null : config.toString());
    }

    public String getApiVersion() {
        return get(KEY_API_VERSION);
    }

    public void setApiVersion(String version) {
        put(KEY_API_VERSION, version);
    }

    public String getApiData() {
        return get(KEY_API_DATA);
    }

    public void setApiData(String data) {
        put(KEY_API_DATA, data);
    }

    public String getFeedbackService() {
        return get(KEY_FEEDBACK_SERVICE);
    }

    public void setFeedbackService(String service) {
        put(KEY_FEEDBACK_SERVICE, service);
    }

    public String getCloudPath() {
        return get(KEY_CLOUD_PATH);
    }

    public void setCloudPath(String path) {
        put(KEY_CLOUD_PATH, path);
    }

    public void setExtraConfig(String config) {
        put(KEY_EXTRA_CONFIG, config);
    }
}
