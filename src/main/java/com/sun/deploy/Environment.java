package com.sun.deploy;

/**
 * The environment the deployment code runs in.
 */
public class Environment {

    /**
     * The JRE whose launcher stub and icons the bundles use: the system
     * property deployment.java.home, else java.home.
     */
    public static String getJavaHome() {
        return System.getProperty("deployment.java.home", System.getProperty("java.home"));
    }
}
