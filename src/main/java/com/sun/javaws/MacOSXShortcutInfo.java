/*
 * Gathers, in its constructor, every value needed to build a Mac OS X application bundle: the
 * executable and display names from the bundle folder, a "Get Info" string, a hash-based
 * identifier, an icon path with fallbacks, launch arguments pointing at the cached JNLP file, and
 * one entry per file association. The getters only expose these stored values; the per-document
 * getters index parallel arrays that exist only when associations were given.
 */
package com.sun.javaws;

import com.sun.deploy.association.Association;
import com.sun.deploy.config.Platform;
import com.sun.deploy.model.LocalApplicationProperties;
import com.sun.deploy.model.ResourceProvider;
import com.sun.deploy.trace.Trace;
import com.sun.deploy.trace.TraceLevel;
import com.sun.javaws.jnl.InformationDesc;
import com.sun.javaws.jnl.LaunchDesc;
import com.sun.javaws.jnl.ShortcutDesc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class contains information about WebStart application and
 * represents data required to create shortcuts and bundles for MacOS
 *
 */

class MacOSXShortcutInfo {

    private File   bundleDirectory;
    private String bundleExecutable;
    private String bundleGetInfoString;
    private String bundleAppIconPath;
    private String bundleName;
    private String bundleIdentifier;
    /**
     * Always four slots in a fixed order; the third may be null when no href argument applies, and
     * the fourth is null when no cached JNLP file was found.
     */
    private String[] launchArgs;

    private static final String BUNDLE_PACKAGE_TYPE = "APPL";
    private static final String BUNDLE_SIGNATURE = "????";

    private static final String DEFAULT_APP_ICON_PATH = "/System/Library/Frameworks/JavaVM.framework/Resources/GenericApp.icns";
    private static final int BEST_ICON_SIZE = 512;
    private static final int MAX_IDENTIFIER_LENGTH = 112;

    /**
     * Sizes the four parallel arrays below; when it is zero those arrays stay null, so the indexed
     * getters are valid only for 0 <= docIndex < bundleDocCount.
     */
    private int bundleDocCount;
    private List[] bundleExtensions;
    private List[] bundleMIMETypes;
    private String[] bundleDocIconPathes;
    private String[] bundleDocNames;

    /**
     * Returns the canonical path of the cached JNLP file for the descriptor's canonical home, or
     * null when nothing is cached or canonicalization throws.
     */
    private static String getJnlpLocation(LaunchDesc ld) {
	String ret = null;
	File file = ResourceProvider.get().getCachedJNLPFile(ld.getCanonicalHome(), null);
	if (file != null) {
	    try {
		ret = file.getCanonicalPath();
	    } catch (IOException ioe) {
		Trace.ignoredException(ioe);
	    }
	}
	return ret;
    }

    public MacOSXShortcutInfo (LaunchDesc ld,
            LocalApplicationProperties info,
            File bundle,
            List associations) throws IOException {

        bundleDirectory = bundle;

        Trace.println("bundleDirectory is "+ bundleDirectory, TraceLevel.TEMP);

        bundleExecutable = bundle.getName();
        // Only the last extension is stripped: "My App.app" gives "My App", and a name without a
        // dot is kept whole.
        int index = bundleExecutable.lastIndexOf('.');
        if (index != -1) {
            bundleExecutable = bundleExecutable.substring(0, index);
        }

        Trace.println("bundleExecutable is "+ bundleExecutable, TraceLevel.TEMP);

        InformationDesc inf = ld.getInformation();

        bundleGetInfoString = inf.getDescription(0);

        // Prefer the tooltip description, if any, for the "Get Info" string
        String locDescription = inf.getDescription(3);
        // The description fetched with index 3, when present, takes precedence over the one
        // fetched with index 0.
        if (locDescription != null ){
            bundleGetInfoString = locDescription;
        }

        Trace.println("bundleGetInfoString is "+ bundleGetInfoString, TraceLevel.TEMP);

        // generate simple Identifier using canonical home location
        bundleIdentifier = "com.oracle.jnlp-" + Integer.toString(ld.getCanonicalHome().hashCode());

        // Put some restriction over string representing bundle identifier

        if (bundleIdentifier.length() > MAX_IDENTIFIER_LENGTH) {
            // The identifier is the prefix plus the signed decimal hash, e.g. a hash of -42 gives
            // "com.oracle.jnlp--42"; anything past 112 characters is cut.
            bundleIdentifier = bundleIdentifier.substring(0, MAX_IDENTIFIER_LENGTH);
        }

        Trace.println("bundleIdentifier is "+ bundleIdentifier, TraceLevel.TEMP);

        bundleAppIconPath = IconUtil.getIconPath(ld);

        // Falls back first to the platform default icon, then to the fixed JVM icon, so the path
        // is never null after these checks.
        if (bundleAppIconPath == null) {
            //get default icon
            bundleAppIconPath = Platform.get().getDefaultIconPath();
        }

        if (bundleAppIconPath == null) {
            //has no idea what else to do - use default JVM icons
            bundleAppIconPath = DEFAULT_APP_ICON_PATH;
        }

        Trace.println("bundleAppIconFile is "+ bundleAppIconPath, TraceLevel.TEMP);

        bundleName = bundle.getName();
        // Needs a dot in the name, which the ".app" names built by getBundleFile supply; "Foo.app"
        // yields "Foo".
        bundleName = bundleName.substring(0, bundleName.lastIndexOf('.'));

        Trace.println("bundleName is "+ bundleName, TraceLevel.TEMP);

        String jnlpFileAbsolutePath = getJnlpLocation(ld);

        // Arguments for starting the app; online unless the app supports
        // offline operation and its shortcut asks for offline mode

        ShortcutDesc sd = inf.getShortcut();
        // Offline mode is chosen only when the app supports offline operation, a shortcut element
        // exists, and that shortcut does not ask for online; any other case gives "-online".
        boolean online = (!inf.supportsOfflineOperation() || sd == null || sd.getOnline());

        String onlineOffline = (online ? "-online" : "-offline");

        String href = ld.getLocation() != null ? ld.getLocation().toString() : null;
        // Locations ending in ".jarjnlp" get no href argument; others become a
        // "-J-Djnlp.application.href=" argument with a trailing space.
        if (href != null && !href.endsWith(".jarjnlp")) {
            href = "-J-Djnlp.application.href=" + href + " ";
        } else {
            href = null;
        }

        launchArgs = new String[] { "-localfile", onlineOffline, href, jnlpFileAbsolutePath };

        Trace.println("launchArgs:" , TraceLevel.TEMP);

        for (int i = 0; i < launchArgs.length; i++) {
            Trace.println(" [" + i + "]=" + launchArgs[i],
                    TraceLevel.TEMP);
        }

        // A null association list is treated the same as an empty one.
        bundleDocCount = associations != null ? associations.size() : 0;

        if (bundleDocCount > 0) {

            bundleExtensions = new List[bundleDocCount];
            bundleMIMETypes = new List[bundleDocCount];
            bundleDocIconPathes = new String[bundleDocCount];
            bundleDocNames = new String[bundleDocCount];
        }

        Association ass;

        // Slot i of all four arrays describes the same association, keeping them aligned for the
        // indexed getters.
        for (int i = 0; i < bundleDocCount; i++) {

            ass = (Association) associations.get(i);
            bundleExtensions[i] = ass.getFileExtList();

            // query association for MIME type
            bundleMIMETypes[i] = new ArrayList();
            // A one-element list holding the association's single MIME type, which may itself be
            // null.
            bundleMIMETypes[i].add(ass.getMimeType());

            bundleDocNames[i] = ass.getDescription();

            bundleDocIconPathes[i] = ass.getIconFileName();

            Trace.println("document type (" + (i + 1)
                    + " of " + bundleDocCount + ")", TraceLevel.TEMP);
            Trace.println("     bundleExtensions " + bundleExtensions[i], TraceLevel.TEMP);
            Trace.println("     bundleMIMETypes is "+ bundleMIMETypes[i], TraceLevel.TEMP);
            Trace.println("     bundleDocName is "+ bundleDocNames[i], TraceLevel.TEMP);
            Trace.println("     bundleDocIconPath is "+ bundleDocIconPathes[i], TraceLevel.TEMP);

        }
    }


    public File getBundleDirectory() {
        return this.bundleDirectory;
    }

    public String getBundleExecutable(){
        return this.bundleExecutable;
    }

    public String getBundleGetInfoString(){
        return this.bundleGetInfoString;
    }
    public String getBundleAppIconPath(){
        return this.bundleAppIconPath;
    }

    public String getBundleAppIconName(){

        // Takes the text after the last separator; with none, lastIndexOf gives -1 and the whole
        // path is returned, e.g. "/a/b/x.icns" gives "x.icns".
        int sep = bundleAppIconPath.lastIndexOf(File.separatorChar);
        return this.bundleAppIconPath.substring(sep+1);
    }

    public String getBundleIdentifier(){
        return this.bundleIdentifier;
    }
    public String getBundleName(){
        return this.bundleName;
    }
    public String getBundlePackageType(){
        return BUNDLE_PACKAGE_TYPE;
    }
    public String getBundleSignature(){
        return BUNDLE_SIGNATURE;
    }

    public String[] getLaunchArgs(){
        return this.launchArgs;
    }

    public int getBundleDocCount(){
        return this.bundleDocCount;
    }

    public List getBundleExtensions(int docIndex){
        return this.bundleExtensions[docIndex];
    }

    public List getBundleMIMETypes(int docIndex){
        return this.bundleMIMETypes[docIndex];
    }

    public String getBundleDocIconPath(int docIndex){
        return this.bundleDocIconPathes[docIndex];
    }

    public String getBundleDocIconName(int docIndex){
        // Same rule as getBundleAppIconName applied to one document's icon path, which must not be
        // null here.
        int sep = bundleDocIconPathes[docIndex].lastIndexOf(File.separatorChar);
        return this.bundleDocIconPathes[docIndex].substring(sep+1);
    }

    public String getBundleDocName(int docIndex){
        return this.bundleDocNames[docIndex];
    }

}
