package com.sun.javaws.jnl;

import java.net.URL;

/**
 * A JNLP file: where it is and what it says of the application.
 */
public class LaunchDesc {

    private final InformationDesc information;
    private final URL location;
    private final URL source;

    public LaunchDesc(InformationDesc information, URL location, URL source) {
        this.information = information;
        this.location = location;
        this.source = source;
    }

    public InformationDesc getInformation() {
        return information;
    }

    /** The codebase and href of the JNLP file; null without href. */
    public URL getLocation() {
        return location;
    }

    /** The location, else the URL the JNLP file was read from. */
    public URL getCanonicalHome() {
        return location != null ? location : source;
    }
}
