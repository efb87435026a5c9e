/*
 * Strips a single leading dot from an extension, so ".txt" gives "txt".
 */
package com.sun.deploy.association.utility;

public class AppUtility {

    public static String removeDotFromFileExtension(String fileExt) {
        return fileExt.startsWith(".") ? fileExt.substring(1) : fileExt;
    }
}
