package com.sun.javaws;

import java.net.URL;

/**
 * The platform's support for showing documents in the web browser.
 */
public abstract class BrowserSupport {

    public static BrowserSupport getInstance() {
        return new MacOSXBrowserSupport();
    }

    public static boolean isWebBrowserSupported() {
        return getInstance().isWebBrowserSupportedImpl();
    }

    /** Shows url in the default browser; false when it can't. */
    public static boolean showDocument(URL url) {
        return getInstance().showDocumentImpl(url);
    }

    public abstract boolean isWebBrowserSupportedImpl();

    public abstract boolean showDocumentImpl(URL url);

    public abstract String getNS6MailCapInfo();

    public abstract OperaSupport getOperaSupport();
}
