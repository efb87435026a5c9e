/*
 * Holds the online and desktop flags of a JNLP shortcut element, fixed at construction.
 */
package com.sun.javaws.jnl;

/**
 * The shortcut element of a JNLP file.
 */
public class ShortcutDesc {

    private final boolean online;
    private final boolean desktop;

    public ShortcutDesc(boolean online, boolean desktop) {
        this.online = online;
        this.desktop = desktop;
    }

    public boolean getOnline() {
        return online;
    }

    public boolean getDesktop() {
        return desktop;
    }
}
