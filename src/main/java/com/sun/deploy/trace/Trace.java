/*
 * Writes trace lines to standard error: messages after their level, and ignored exceptions by
 * their toString.
 */
package com.sun.deploy.trace;

/**
 * Writes trace messages to System.err.
 */
public class Trace {

    public static void println(String msg, TraceLevel level) {
        System.err.println(level + ": " + msg);
    }

    public static void ignoredException(Exception e) {
        System.err.println("ignored exception: " + e);
    }
}
