package com.sun.javaws;

import com.apple.eio.FileManager;
import com.sun.deploy.trace.Trace;

import java.io.IOException;
import java.net.URL;

/**
 * <P> The MacOSXBrowserSupport holds the specific browser supports
 * of Mac OS X for Initializer, such as invoking
 * the default browser.
 *
 **/
public class MacOSXBrowserSupport extends BrowserSupport {

    public boolean isWebBrowserSupportedImpl() {
        return true;
    }


    /*
     * Show document in browser.
     *
     */
    public boolean showDocumentImpl(URL url) {

        // Any IOException from opening the URL is traced and reported as false. Other exceptions
        // are not caught and reach the caller.
        try {
            FileManager.openURL(url.toString());
        } catch (IOException e) {
            Trace.ignoredException(e);
            return false;
        }

        return true;
    }

    public String getNS6MailCapInfo() {
        // Not used on MacOSX
        return null;
    }
    
    public OperaSupport getOperaSupport() {
        return null;
    }
}
