package com.sun.deploy.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The messages shown to the user, from the Deployment properties bundle.
 */
public class ResourceManager {

    private static final ResourceBundle resources =
            ResourceBundle.getBundle("com.sun.deploy.resources.Deployment");

    public static String getString(String key) {
        return resources.getString(key);
    }

    public static String getString(String key, String arg) {
        return MessageFormat.format(getString(key), arg);
    }
}
