/*
 * Thin wrapper over one SharedPreferences file chosen at construction, where a null name maps to
 * "common". Reads pass straight through with the caller's default. Writes go through PrefsEditor:
 * its put methods return the editor for chaining and store nothing until apply is called.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装；name 为 null 时使用公共文件 "common"
 */
public class AppPrefs {
    private final SharedPreferences prefs;

    public AppPrefs(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name == null ? "common" : name, mode);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public PrefsEditor edit() {
        // Each call wraps a new Editor, so puts made on two separate edit() results are applied
        // independently.
        return new PrefsEditor(prefs.edit());
    }

    public static class PrefsEditor {
        private final SharedPreferences.Editor editor;

        PrefsEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public PrefsEditor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public PrefsEditor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public PrefsEditor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public PrefsEditor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public void apply() {
            // Updates the in-memory values at once and writes them to disk in the background, with
            // no result reported.
            editor.apply();
        }
    }
}
