/*
 * Keeps what is recorded of an installed application as java.util.Properties: loaded from one file
 * when constructed and written back whole by store. Changes made through put and
 * setShortcutInstalled stay in memory until store is called.
 */
package com.sun.deploy.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * What is recorded of an installed application, kept in one file
 * in the cache.
 */
public class LocalApplicationProperties {

    private static final String SHORTCUT_INSTALLED_KEY = "shortcut.installed";

    private final File file;
    private final Properties properties = new Properties();

    public LocalApplicationProperties(File file) throws IOException {
        this.file = file;
        // A file that does not exist yet gives empty properties instead of an error.
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }
    }

    public String get(String key) {
        return properties.getProperty(key);
    }

    /** Sets the value of key; null removes it. */
    public void put(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    public boolean isShortcutInstalled() {
        // An absent key, or any value other than "true" ignoring case, reads as false.
        return Boolean.parseBoolean(get(SHORTCUT_INSTALLED_KEY));
    }

    public void setShortcutInstalled(boolean installed) {
        put(SHORTCUT_INSTALLED_KEY, String.valueOf(installed));
    }

    public void store() throws IOException {
        // The cache folder may not exist yet on the first store.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // Rewrites the whole file from memory, so values removed with put disappear from it.
            properties.store(out, null);
        } finally {
            out.close();
        }
    }
}
