/*
 * Holds the information element of a JNLP file: title, descriptions by kind, icon URL, the offline
 * flag, the shortcut element and the declared associations. All are set once in the constructor.
 */
package com.sun.javaws.jnl;

import com.sun.deploy.association.Association;

import java.net.URL;
import java.util.List;

/**
 * The information element of a JNLP file.
 */
public class InformationDesc {

    /** The description kinds: 0 default, 1 short, 2 one-line, 3 tooltip. */
    public static final String[] DESCRIPTION_KINDS = { null, "short", "one-line", "tooltip" };

    private final String title;
    private final String[] descriptions;
    private final URL icon;
    private final boolean offlineAllowed;
    private final ShortcutDesc shortcut;
    private final List<Association> associations;

    public InformationDesc(String title, String[] descriptions, URL icon,
            boolean offlineAllowed, ShortcutDesc shortcut, List<Association> associations) {
        this.title = title;
        // The array and the list are stored as given, without copies.
        this.descriptions = descriptions;
        this.icon = icon;
        this.offlineAllowed = offlineAllowed;
        this.shortcut = shortcut;
        this.associations = associations;
    }

    public String getTitle() {
        return title;
    }

    /** The description of that kind, or null. */
    public String getDescription(int kind) {
        // kind indexes the array directly, so it follows the order of DESCRIPTION_KINDS. A kind
        // past the array's length throws ArrayIndexOutOfBoundsException.
        return descriptions[kind];
    }

    public URL getIcon() {
        return icon;
    }

    public boolean supportsOfflineOperation() {
        return offlineAllowed;
    }

    public ShortcutDesc getShortcut() {
        return shortcut;
    }

    public List<Association> getAssociations() {
        return associations;
    }
}
