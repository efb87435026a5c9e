package com.sun.javaws;

/**
 * Support for the Opera browser; there is none on Mac OS X.
 */
public class OperaSupport {
}
