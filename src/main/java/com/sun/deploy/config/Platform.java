package com.sun.deploy.config;

import com.sun.deploy.Environment;

/**
 * Platform specific settings of the deployment code.
 */
public class Platform {

    private static final Platform platform = new Platform();

    public static Platform get() {
        return platform;
    }

    public String getDefaultIconPath() {
        return Environment.getJavaHome() + "/lib/deploy/java-icon.icns";
    }

    public void loadDeployNativeLib() {
        // Nothing to load: MacOSXBundleUtil is written in Java here,
        // so there is no native deploy library.
    }
}
