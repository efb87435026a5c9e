package com.sun.deploy.association.utility;

import com.sun.deploy.association.Association;
import com.sun.deploy.trace.Trace;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;

/**
 * What the bundle code asks of macOS: its standard folders and aliases.
 */
public class MacOSXBundleUtil {

    private static final int NSApplicationDirectory = 1;
    private static final int NSUserDomainMask = 1;

    /** True when both have the same MIME type and the same extensions. */
    public static boolean compareAssociations(Association a, Association b) {
        return a.getMimeType().equals(b.getMimeType())
                && new HashSet(a.getFileExtList()).equals(new HashSet(b.getFileExtList()));
    }

    /**
     * The path of a standard folder: the Applications or the Desktop folder
     * (NSApplicationDirectory, NSDesktopDirectory) of the user's home or of
     * the local machine (NSUserDomainMask, NSLocalDomainMask).
     */
    public static String getStandardDirectory(int dir, int domain) {
        String root = domain == NSUserDomainMask ? System.getProperty("user.home") : "/";
        return new File(root, dir == NSApplicationDirectory ? "Applications" : "Desktop").getPath();
    }

    /**
     * Writes an alias file at aliasPath that names target, replacing one
     * left there; false when it can't be written.
     */
    public static boolean createAlias(String target, String aliasPath) {
        File alias = new File(aliasPath);
        alias.delete();
        alias.getParentFile().mkdirs();
        try {
            Writer writer = new FileWriter(alias);
            try {
                writer.write(target);
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            Trace.ignoredException(e);
            return false;
        }
    }
}
