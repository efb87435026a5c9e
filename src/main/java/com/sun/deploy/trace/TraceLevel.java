package com.sun.deploy.trace;

/**
 * The levels that trace messages are written at.
 */
public enum TraceLevel {
    TEMP
}
