/*
 * Turns the schema versions of pluggable database extensions into a single SQLiteOpenHelper
 * version for the public and user databases, and drives their upgrades. getPublicDbVersion and
 * getUserDbVersion load the last saved per-extension versions from preferences and add them to a
 * fixed base. Raising any extension's version changes that sum, so SQLite calls the helper's
 * onUpgrade, which calls upgradeExtensions; the helper's onOpen then calls saveVersions to store
 * the current versions. The static maps filled by the version getters are shared with
 * upgradeExtensions and saveVersions, so those two must run after the getter for the same type.
 */
package com.tencent.mtt.browser.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.settings.PreferenceStore;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理数据库插件(IDaoExtension)的版本号
 */
public class DaoManager {
    /**
     * Queried once from AppManifest with the "public" key and then reused.
     */
    private static IDaoExtension[] publicExtensions = null;
    /**
     * Zero means not yet computed; a computed value is at least 61, so the public version is
     * worked out only once per process.
     */
    private static int publicDbVersion = 0;
    /**
     * Maps an extension's canonical class name to its saved schema version; filled by
     * getPublicDbVersion and updated by saveVersions.
     */
    private static HashMap<String, Integer> publicVersions = null;
    private static IDaoExtension[] userExtensions = null;
    /**
     * Same shape as publicVersions for the user database; replaced on every getUserDbVersion call.
     */
    private static HashMap<String, Integer> userVersions = null;

    public static IDaoExtension[] getPublicExtensions() {
        if (publicExtensions == null) {
            publicExtensions = AppManifest.getInstance().queryExtensions(IDaoExtension.class, "public");
        }
        return publicExtensions;
    }

    public static IDaoExtension[] getUserExtensions() {
        if (userExtensions == null) {
            userExtensions = AppManifest.getInstance().queryExtensions(IDaoExtension.class, "user");
        }
        return userExtensions;
    }

    public static int getPublicDbVersion() {
        if (publicDbVersion == 0) {
            publicVersions = loadVersions(PublicSettingManager2.getInstance(), "pub", getPublicExtensions());
            // Example: saved versions A=1 and B=0, with both extensions still at those versions,
            // give (1+1)+(0+1)=3, so the public version is 64.
            publicDbVersion = computeVersionSum(publicVersions, getPublicExtensions()) + 61;
            Log.d("Dao", "public db version: " + publicDbVersion);
        }
        return publicDbVersion;
    }

    public static int getUserDbVersion() {
        // Unlike the public version this is recomputed on every call, so a new UserDbHelper built
        // after closeInstance reads the versions held by the current UserSettingManager.
        userVersions = loadVersions(UserSettingManager.getInstance(), "user", getUserExtensions());
        int userDbVersion = computeVersionSum(userVersions, getUserExtensions()) + 19;
        Log.d("Dao", "user db version: " + userDbVersion);
        return userDbVersion;
    }

    /**
     * 在数据库 onUpgrade 时回调，通知版本号有变化的插件升级
     */
    public static void upgradeExtensions(SQLiteDatabase db, String type) {
        IDaoExtension[] extensions;
        HashMap<String, Integer> currentVersions;
        if ("pub".equals(type)) {
            extensions = getPublicExtensions();
            currentVersions = publicVersions;
        } else if ("user".equals(type)) {
            extensions = getUserExtensions();
            currentVersions = userVersions;
        } else {
            throw new IllegalArgumentException("unexpected type: " + type);
        }

        if (extensions != null) {
            for (IDaoExtension ext : extensions) {
                // An extension with no saved entry gets -1, so a newly added extension is upgraded
                // unless its own version is also -1. currentVersions must already be filled by the
                // version getter for this type, or it is null here.
                Integer oldVersion = currentVersions.get(ext.getClass().getCanonicalName());
                if (oldVersion == null) {
                    oldVersion = -1;
                }
                int newVersion = ext.getSchemaVersion();
                Log.d("Dao", ext.getClass().getCanonicalName() + ".onUpgrade: " + oldVersion + " -> " + newVersion);
                if (oldVersion != newVersion) {
                    // 版本号相同不回调
                    ext.onUpgrade(db, oldVersion, newVersion);
                }
            }
        }
    }

    /**
     * Overwrites each present extension's entry with its current schema version and writes the
     * whole map back, so the next sum starts from the versions just applied. Entries for
     * extensions no longer present stay in the map and keep counting in later sums.
     */
    public static void saveVersions(String type) {
        if ("pub".equals(type)) {
            IDaoExtension[] extensions = getPublicExtensions();
            for (IDaoExtension ext : extensions) {
                publicVersions.put(ext.getClass().getCanonicalName(), ext.getSchemaVersion());
            }
            writeVersions(PublicSettingManager2.getInstance(), publicVersions);
        } else if ("user".equals(type)) {
            IDaoExtension[] extensions = getUserExtensions();
            for (IDaoExtension ext : extensions) {
                userVersions.put(ext.getClass().getCanonicalName(), ext.getSchemaVersion());
            }
            writeVersions(UserSettingManager.getInstance(), userVersions);
        }
    }

    /**
     * Fallback reader for versions stored one per extension, under keys built from the type and
     * the simple class name. The result is keyed by canonical name, and extensions with no stored
     * value (default -1) are left out.
     */
    static HashMap<String, Integer> loadExtensionVersions(PreferenceStore s, String type, IDaoExtension[] extensions) {
        HashMap<String, Integer> versions = new HashMap<String, Integer>();
        for (IDaoExtension ext : extensions) {
            String name = "DaoExt.schemaVersion." + type + "." + ext.getClass().getSimpleName();
            int version = s.getInt(name, -1);
            if (version >= 0) {
                versions.put(ext.getClass().getCanonicalName(), version);
                Log.d("Dao", "load version77(" + s.getClass().getSimpleName() + ") " + ext.getClass().getSimpleName() + "=" + version);
            }
        }
        return versions;
    }

    /**
     * 从首选项里读取已保存的插件版本号信息，没有则返回null
     */
    static HashMap<String, Integer> readSavedVersions(PreferenceStore s) {
        HashMap<String, Integer> versions = null;
        // The stored format is name=version pairs ending in ';', as written by writeVersions; an
        // empty value makes the method return null.
        String namesAndVersions = s.getString("DaoExt.schemaVersion", "");
        Log.d("Dao", "load version78(" + s.getClass().getSimpleName() + "): " + namesAndVersions);
        if (!TextUtils.isEmpty(namesAndVersions)) {
            versions = new HashMap<String, Integer>();
            for (String nameAndVersion : namesAndVersions.split(";")) {
                if (TextUtils.isEmpty(nameAndVersion))
                    continue;
                // A piece without '=' gives -1 here and is skipped.
                int splitter = nameAndVersion.indexOf('=');
                if (splitter >= 0 && splitter < nameAndVersion.length()) {
                    String name = nameAndVersion.substring(0, splitter);
                    String strVersion = nameAndVersion.substring(splitter + 1);
                    // If the text does not parse, version stays 0 and the name is stored with 0;
                    // negative numbers are dropped.
                    int version = 0;
                    try {
                        version = Integer.valueOf(strVersion);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (version >= 0) {
                        versions.put(name, version);
                    }
                }
            }
        }
        return versions;
    }

    /**
     * Prefers the combined preference string. When it is missing or empty, reads the per-extension
     * keys and writes the result in the combined format so later loads take the first path; if
     * nothing is found, an empty string is written and the fallback runs again next time.
     */
    static HashMap<String, Integer> loadVersions(PreferenceStore s, String type, IDaoExtension[] extensions) {
        HashMap<String, Integer> versions = readSavedVersions(s);
        if (versions == null || versions.isEmpty()) {
            versions = loadExtensionVersions(s, type, extensions);
            if (versions != null) {
                writeVersions(s, versions);
            } else {
                versions = new HashMap<String, Integer>();
            }
        }

        Log.d("Dao", "load versions(" + s.getClass().getSimpleName() + "): " + versions);
        return versions;
    }

    /**
     * Entries with an empty name are skipped. Example: {A=2, B=0} is stored as "A=2;B=0;" in
     * HashMap order; the trailing ';' yields an empty piece that readSavedVersions skips.
     */
    static void writeVersions(PreferenceStore s, HashMap<String, Integer> versions) {
        StringBuilder strVersions = new StringBuilder();
        for (Map.Entry<String, Integer> entry : versions.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey())) {
                strVersions.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
            }
        }
        Log.d("Dao", "save versions(" + s.getClass().getSimpleName() + "): " + strVersions.toString());
        s.setString("DaoExt.schemaVersion", strVersions.toString());
    }

    /**
     * 返回所有插件版本号（各加1）之和，已保存的版本号低于插件当前版本号时取当前版本号
     */
    static int computeVersionSum(HashMap<String, Integer> savedVersions, IDaoExtension[] extensions) {
        // Works on a copy, so the caller's map is not changed. Example: saved {A=1, B=3}, with
        // extension A now at 2 and C at -1: A becomes 2, B stays 3 though absent, C is clamped to
        // 0, and the sum is 3+4+1 = 8.
        int sum = 0;
        HashMap<String, Integer> localVersions = new HashMap<String, Integer>();
        localVersions.putAll(savedVersions);
        for (IDaoExtension ext : extensions) {
            String name = ext.getClass().getCanonicalName();
            Integer version = localVersions.get(name);
            int version2 = Math.max(0, ext.getSchemaVersion());
            if (version == null || version < version2) {
                Log.d("Dao", "new/changed db ext: " + ext.getClass().getCanonicalName() + "=" + version2);
                localVersions.put(name, version2);
            } else {
                Log.d("Dao", "existing db ext: " + ext.getClass().getCanonicalName() + "=" + version + "->" + version2);
            }
        }

        for (Integer version : localVersions.values()) {
            sum += 1 + version;
        }

        return sum;
    }
}
