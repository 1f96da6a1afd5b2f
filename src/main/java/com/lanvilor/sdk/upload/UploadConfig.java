/*
 * Holds the upload service's tuning values, per-type upload settings and consumer credentials, and
 * mirrors them to a private SharedPreferences file. The constructor loads stored values, falling
 * back to the DEF_ constants. Per-type settings live in a map keyed by upload type, stored as one
 * Gson JSON string, and the credentials pass through MD5Utils.encodeKey and decodeKey. Most
 * setters change memory only; setPaused and AuthSettings.setConsumerKey also call savePreferences,
 * which rewrites every value, so other changes persist only when one of these or savePreferences
 * runs.
 */
package com.lanvilor.sdk.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvilor.sdk.client.MD5Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

public class UploadConfig {
    /**
     * 256 * 1024 = 262144; these defaults apply when no stored value exists and after reset.
     */
    private static int DEF_MAX_SEGMENT_SIZE = 256 * 1024;
    private static int DEF_UPDATE_PROGRESS_DELTA = 256 * 1024;
    private static int DEF_MAX_ACTIVE_ALL_UPLOADS = 1;
    private static int DEF_MAX_ACTIVE_UPLOADS_BY_TYPE = 1;

    private Context mContext = null;

    public int mMaxSegmentSize = DEF_MAX_SEGMENT_SIZE;
    public int mUpdateProgressDelta = DEF_UPDATE_PROGRESS_DELTA;
    public int mMaxActiveAllUploads = DEF_MAX_ACTIVE_ALL_UPLOADS;
    public int mMaxActiveUploadsByTypeDef = DEF_MAX_ACTIVE_UPLOADS_BY_TYPE;
    /**
     * Maps an upload type to its UploadTypeCfg; a type with no entry gets the fallbacks in the
     * getters below.
     */
    public UploadsCfg mUploadsCfg = new UploadsCfg();

    /**
     * loadPreferences writes this object's fields directly, without going through setConsumerKey.
     */
    private AuthSettings mAuthSettings = new AuthSettings();

    public AuthSettings getAuthSettings() {
        return mAuthSettings;
    }

    public class AuthSettings {
        private String consumerKey;
        private String consumerKeySecret;

        public String getConsumerKey() {
            return consumerKey;
        }

        public String getConsumerKeySecret() {
            return consumerKeySecret;
        }

        public AuthSettings() {
            reset();
        }

        public synchronized void reset() {
            consumerKey = "";
            consumerKeySecret = "";
        }

        /**
         * Saves only when the pair actually changes, so repeating the same key and secret causes
         * no write.
         */
        public synchronized void setConsumerKey(String key, String secret) {
            if (!consumerKey.equals(key) || !consumerKeySecret.equals(secret)) {
                consumerKey = key;
                consumerKeySecret = secret;
                savePreferences();
            }
        }

        /**
         * True when either value is empty, so a key without its secret still counts as unset.
         */
        public synchronized boolean isEmpty() {
            return TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerKeySecret);
        }

    }
    
    public UploadConfig(Context context) {
        mContext = context;
        loadPreferences();
    }

    public synchronized void loadPreferences() {
        // Reads the same file and keys that savePreferences writes, so the two must change
        // together.
        final SharedPreferences pref = mContext.getSharedPreferences("4shared.upload.service", Context.MODE_PRIVATE);
        if (pref != null) {
            mMaxSegmentSize = pref.getInt("segment.size.max", DEF_MAX_SEGMENT_SIZE);
            mUpdateProgressDelta = pref.getInt("progress.update.delta", DEF_UPDATE_PROGRESS_DELTA);
            mMaxActiveAllUploads = pref.getInt("uploads.active.max.all", DEF_MAX_ACTIVE_ALL_UPLOADS);
            mMaxActiveUploadsByTypeDef = pref.getInt("uploads.active.max.type.default", DEF_MAX_ACTIVE_UPLOADS_BY_TYPE);

            //per-type upload settings
            final String json = pref.getString("uploads.active.max.type", null);
            // An absent or empty JSON string clears the existing map in place; a non-empty one
            // replaces the map object with the parsed one.
            if (!TextUtils.isEmpty(json)) {
                mUploadsCfg = new Gson().fromJson(json, UploadsCfg.class);
            } else {
                mUploadsCfg.clear();
            }

            // A missing preference is read as an empty string before decoding.
            mAuthSettings.consumerKey = MD5Utils.decodeKey(pref.getString("auth.consumer.key", ""), "");
            mAuthSettings.consumerKeySecret = MD5Utils.decodeKey(pref.getString("auth.consumer.key.secret", ""), "");
        }
    }

    /**
     * apply() updates memory at once and writes to disk asynchronously.
     */
    public synchronized void savePreferences() {
        final SharedPreferences pref = mContext.getSharedPreferences("4shared.upload.service", Context.MODE_PRIVATE);
        if (pref != null) {
            pref.edit()
                .putInt("segment.size.max", mMaxSegmentSize)
                .putInt("progress.update.delta", mUpdateProgressDelta)
                .putInt("uploads.active.max.all", mMaxActiveAllUploads)
                .putInt("uploads.active.max.type.default", mMaxActiveUploadsByTypeDef)
                .putString("uploads.active.max.type", new Gson().toJson(mUploadsCfg))
                .putString("auth.consumer.key", MD5Utils.encodeKey(mAuthSettings.consumerKey))
                .putString("auth.consumer.key.secret", MD5Utils.encodeKey(mAuthSettings.consumerKeySecret))
                .apply();
        }
    }

    /**
     * Restores defaults in memory only; nothing is stored until savePreferences runs.
     */
    public synchronized void reset() {
        mMaxSegmentSize = DEF_MAX_SEGMENT_SIZE;
        mUpdateProgressDelta = DEF_UPDATE_PROGRESS_DELTA;
        mMaxActiveAllUploads = DEF_MAX_ACTIVE_ALL_UPLOADS;
        mMaxActiveUploadsByTypeDef = DEF_MAX_ACTIVE_UPLOADS_BY_TYPE;
        mUploadsCfg.clear();
        mAuthSettings.reset();
    }

    public synchronized int getMaxSegmentSize() {
        return mMaxSegmentSize;
    }

    public synchronized void setMaxSegmentSize(int maxSegmentSize) {
        mMaxSegmentSize = maxSegmentSize;
    }

    public int getUpdateProgressDelta() {
        return mUpdateProgressDelta;
    }

    public synchronized void setUpdateProgressDelta(int updateProgressDelta) {
        mUpdateProgressDelta = updateProgressDelta;
    }

    public synchronized int getMaxActiveUploadsByType(String type) {
        final UploadTypeCfg cfg = mUploadsCfg.get(type);
        // Falls back to the global per-type default, e.g. with no entry for "docs" and
        // mMaxActiveUploadsByTypeDef 1 the result is 1.
        return cfg != null? cfg.getMaxActiveUploads() : getMaxActiveUploadsByTypeDef();
    }

    public synchronized void setMaxActiveUploadsByType(String type, int count) {
        UploadTypeCfg cfg = mUploadsCfg.get(type);
        if (cfg != null) {
            cfg.setMaxActiveUploads(count);
        } else {
            cfg = new UploadTypeCfg();
            cfg.setMaxActiveUploads(count);
            mUploadsCfg.put(type, cfg);
        }
    }

    public synchronized String getLocalizedNameByType(String type) {
        final UploadTypeCfg cfg = mUploadsCfg.get(type);
        // The type name is the fallback only when no entry exists; an entry created by setPaused
        // or setMaxActiveUploadsByType keeps its empty name, so the result is then "".
        return cfg != null? cfg.getLocalizedName() : type;
    }

    public synchronized void setLocalizedNameByType(String type, String categoryName) {
        UploadTypeCfg cfg = mUploadsCfg.get(type);
        if (cfg == null) {
            cfg = new UploadTypeCfg();
            cfg.setLocalizedName(categoryName);
            mUploadsCfg.put(type, cfg);
        }
        cfg.setLocalizedName(categoryName);
    }

    /**
     * Types without an entry count as not paused.
     */
    public synchronized boolean isPaused(String type) {
        final UploadTypeCfg cfg = mUploadsCfg.get(type);
        return cfg != null && cfg.isPaused();
    }

    public synchronized void setPaused(String type, boolean paused) {
        UploadTypeCfg cfg = mUploadsCfg.get(type);
        if (cfg != null) {
            cfg.setPaused(paused);
        } else {
            cfg = new UploadTypeCfg();
            cfg.setPaused(paused);
            mUploadsCfg.put(type, cfg);
        }
        // Persists at once, so the pause state outlives a restart, together with every other
        // current value.
        savePreferences();
    }

    public synchronized int getMaxActiveAllUploads() {
        return mMaxActiveAllUploads;
    }

    public synchronized void setMaxActiveAllUploads(int maxActiveAllUploads) {
        mMaxActiveAllUploads = maxActiveAllUploads;
    }

    public synchronized int getMaxActiveUploadsByTypeDef() {
        return mMaxActiveUploadsByTypeDef;
    }

    public synchronized void setMaxActiveUploadsByTypeDef(int maxActiveUploadsByTypeDef) {
        mMaxActiveUploadsByTypeDef = maxActiveUploadsByTypeDef;
    }

    /**
     * A new entry starts with DEF_MAX_ACTIVE_UPLOADS_BY_TYPE, not paused and an empty localized
     * name; each setter changes only its own field.
     */
    public class UploadTypeCfg implements Serializable {
        private int mMaxActiveUploads = DEF_MAX_ACTIVE_UPLOADS_BY_TYPE;
        private boolean mPaused = false;
        private String mLocalizedName = "";

        public UploadTypeCfg() {
        }

        public int getMaxActiveUploads() {
            return mMaxActiveUploads;
        }

        public void setMaxActiveUploads(int maxActiveUploads) {
            mMaxActiveUploads = maxActiveUploads;
        }

        public boolean isPaused() {
            return mPaused;
        }

        public void setPaused(boolean paused) {
            mPaused = paused;
        }

        public void setLocalizedName(String categoryName) {
            mLocalizedName = categoryName;
        }

        public String getLocalizedName() {
            return mLocalizedName;
        }
    }

    /**
     * A named HashMap subclass, so Gson keeps the String and UploadTypeCfg type arguments when
     * parsing it back from JSON.
     */
    private static class UploadsCfg extends HashMap<String, UploadTypeCfg> {
    }
}
