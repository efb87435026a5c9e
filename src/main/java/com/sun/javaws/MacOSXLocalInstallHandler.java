package com.sun.javaws;

import com.apple.eio.FileManager;
import com.sun.deploy.association.Association;
import com.sun.deploy.association.AssociationAlreadyRegisteredException;
import com.sun.deploy.association.AssociationNotRegisteredException;
import com.sun.deploy.association.AssociationService;
import com.sun.deploy.association.RegisterFailedException;
import com.sun.deploy.association.utility.AppUtility;
import com.sun.deploy.association.utility.MacOSXBundleUtil;
import com.sun.deploy.config.Platform;
import com.sun.deploy.model.LocalApplicationProperties;
import com.sun.deploy.model.ResourceProvider;
import com.sun.deploy.resources.ResourceManager;
import com.sun.deploy.trace.Trace;
import com.sun.deploy.trace.TraceLevel;
import com.sun.javaws.jnl.InformationDesc;
import com.sun.javaws.jnl.LaunchDesc;
import com.sun.javaws.jnl.ShortcutDesc;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Shortcuts are .app bundles kept in the cache "bundles" folder. A visible bundle sets the
 * shortcut flag and gets an alias on the desktop or in Applications. A hidden bundle exists only
 * to carry file associations. The bundle path is persisted under BUNDLE_PATH_KEY.
 */
public class MacOSXLocalInstallHandler extends LocalInstallHandler {

    static {
        Platform.get().loadDeployNativeLib();
    }

    /**
     * Determines if the OS and the implementation support the
     * creation/removal of shortcuts.
     *
     * @return True if the system is capable and supports shortcuts
     */
    public boolean isLocalInstallSupported() {
        return true;
    }

    /**
     * Determines if the shortcut for application exists
     *
     * @param info A LocalApplicationProperties for the current application
     *
     * @return True if a shortcut exists
     */
    public boolean isShortcutExists(LocalApplicationProperties info) {
        // The flag alone is not enough: the recorded bundle must still exist on disk as a
        // directory.
        return (info.isShortcutInstalled() && getBundleFileFromLAP(info) != null);
    }

    public boolean[] whichShortcutsExist(LocalApplicationProperties info) {
        // The second entry is always false; only the first shortcut kind is reported here.
        return new boolean[] { isShortcutExists(info), false };
    }

    /**
     * Create a shortcut for application
     *
     * @param ld A launch descriptor
     * @param info A LocalApplicationProperties for the current application
     * @param shortcuts requested shortcut kinds (not used on OSX)
     *
     * @return true if the operation is successful
     */
    protected boolean createShortcuts(LaunchDesc ld,
                                      LocalApplicationProperties info,
                                      boolean[] shortcuts) {

        File bundle = getBundleFile(ld);
        List associations = new AssociationService(info).getAssociations();
        File oldBundle = getBundleFileFromLAP(info);

        if (oldBundle != null) {
            // The associations were read before this removal, so they are carried into the visible
            // bundle created below at the new path.
            if (getBundleType(info) == HIDDEN_BUNDLE) {
                // remove old HIDDEN_BUNDLE, associations will be added to new created bundle
                removeBundle(ld, info, oldBundle, HIDDEN_BUNDLE);
            }
        }
        return createBundle(ld, info, bundle, VISIBLE_BUNDLE, associations);

    }

    /**
     * Remove a shortcut for application
     *
     * @param ld A launch descriptor
     * @param info A LocalApplicationProperties for the current application
     *
     * @return true if the operation is successful
     */
    protected boolean removeShortcuts(LaunchDesc ld,
            LocalApplicationProperties info, boolean removeFromInstallPanel) {

        boolean result = true;

        if (isShortcutExists(info)) {

            List associations = new AssociationService(info).getAssociations();
            // The stored path is used directly; isShortcutExists has already confirmed it is an
            // existing directory.
            File bundle = new File (info.get(BUNDLE_PATH_KEY));

            result = removeBundle(ld, info, bundle, VISIBLE_BUNDLE);

            //create HIDDEN_BUNDLE which ID is same to previous VISIBLE_BUNDLE
            if (associations.size() > 0) {
                // When this runs, its outcome replaces the removal result as the return value.
                result = createBundle(ld, info, bundle, HIDDEN_BUNDLE, associations);
            }
        }
        return result;
    }

    /**
     * Determines if the system supports associations.
     *
     * @return True if associationas are supported, false otherwise
     */
    public boolean isAssociationSupported() {
        return true;
    }

    protected boolean isAssociationFileExtSupported(String fileExt) {

        if (fileExt == null) {
            return false;
        }

        // File extensions "*.app" and "app" are refer to Application Bundles,
        // which are not supported

        fileExt = AppUtility.removeDotFromFileExtension(fileExt.toLowerCase());
        // Lowercasing and dot removal come first, so "APP", ".app" and "*.app" are all rejected
        // here.
        if (fileExt.equals("app")) {
            return false;
        }

        return true;
    }

    public String getAssociationOpenCommand(String fileExt){
        return ACTION_COMMAND;
    }

    public String getAssociationPrintCommand(String fileExt){
        return ACTION_COMMAND;
    }


    /**
     * Determines if the association is registered for the application
     *
     * @param ld A launch descriptor
     * @param info A LocalApplicationProperties for the current application
     *
     * @return True if the association exists
     */
    public boolean hasAssociation(LaunchDesc ld,
                               LocalApplicationProperties info,
                               Association ass) {
        return new AssociationService(info).hasAssociation(ass);
    }

    /**
     * Register an application for a particular mime type
     *
     * @param ld A launch descriptor
     * @param info A LocalApplicationProperties for the current application
     */
    public void registerAssociationInternal(LaunchDesc ld,
                                        LocalApplicationProperties info,
                                        Association ass)
        throws AssociationAlreadyRegisteredException, RegisterFailedException {

        Trace.println("Register association=\n" + ass, TraceLevel.TEMP);

        List associations = new AssociationService(info).getAssociations();

        // The added entry only takes effect when the bundle is rebuilt below with the new list.
        if (hasAssociation(ld, info, ass)) {
            throw new AssociationAlreadyRegisteredException();
        }

        associations.add(ass);

        File bundle = getBundleFileFromLAP(info);

        if (bundle != null) {
            // An existing bundle is rebuilt at its current type, so a visible shortcut stays
            // visible and a hidden one stays hidden.
            if (!createBundle(ld, info, bundle, getBundleType(info), associations)) {
                throw new RegisterFailedException();
            }
        } else {
            //since shortcut does not exists, create it as HIDDEN_BUNDLE
            if (!createBundle(ld, info, getBundleFile(ld), HIDDEN_BUNDLE, associations)) {
                throw new RegisterFailedException();
            }
        }
    }

    /**
     * Unregister an application for a particular mime type
     *
     * @param ld A launch descriptor
     * @param info A LocalApplicationProperties for the current application
     */
    public void unregisterAssociationInternal(LaunchDesc ld,
                                          LocalApplicationProperties info,
                                          Association ass)
        throws AssociationNotRegisteredException, RegisterFailedException {

        Trace.println("Unregister association=\n" + ass, TraceLevel.TEMP);

        List associations = new AssociationService(info).getAssociations();
        Association tmpAss;

        boolean removed = false;
        // Only the first matching association is removed; the break also stops the loop right
        // after the list is changed.
        for (int i = 0; i < associations.size(); i++) {
            tmpAss = (Association) associations.get(i);
            if (MacOSXBundleUtil.compareAssociations(ass, tmpAss)) {
                removed = true;
                associations.remove(tmpAss);
                break;
            }
        }

        if (!removed) {
            throw new AssociationNotRegisteredException();
        }

        File bundle = getBundleFileFromLAP(info);

        if (bundle != null) {
            // A hidden bundle left with no associations has nothing to carry, so it is deleted
            // rather than rebuilt.
            if (getBundleType(info) == HIDDEN_BUNDLE
                    && associations.size() == 0) {
                // do not create empty HIDDEN_BUNDLE - just remove it
                if (!removeBundle(ld, info, bundle, HIDDEN_BUNDLE)) {
                    throw new RegisterFailedException();
                }
            } else {
                // re-create bundle with new associations
                if (!createBundle(ld, info, bundle, getBundleType(info), associations)) {
                    throw new RegisterFailedException();
                }
            }
        } else {
            // With no bundle on disk there is nothing to rebuild, even though a matching
            // association was found.
            throw new RegisterFailedException();
        }
    }


    protected void removeFromInstallPanel(LaunchDesc ld, LocalApplicationProperties info, boolean forceDeleteCache)  {
        // do nothing, no install panel for MacOSX
    }

    protected void registerWithInstallPanel(LaunchDesc ld,
                                   LocalApplicationProperties info) {

        // No Mac equivalent of Add/Remove Panel
    }

    protected void removeFromInstallPanel(LaunchDesc ld,
                                     LocalApplicationProperties info) {
        // No Mac equivalent of Add/Remove Panel
    }

    private static void createAlias(LaunchDesc ld,
                                    LocalApplicationProperties info,
                                    File bundle) {
        InformationDesc inf = ld.getInformation();
        ShortcutDesc sd = inf.getShortcut();
        String title = toFileName(inf.getTitle());
        String dirPath;
        // With no shortcut element the alias goes to the user's desktop. Otherwise it goes to the
        // local-domain Applications folder.
        boolean desktop = (sd==null)?true:sd.getDesktop(); // default to desktop
        if (desktop) {
            dirPath = MacOSXBundleUtil.getStandardDirectory(NSDesktopDirectory, NSUserDomainMask) +
                      File.separator + title;
        } else {
            dirPath = MacOSXBundleUtil.getStandardDirectory(NSApplicationDirectory, NSLocalDomainMask) +
                      File.separator + title;
        }

        // A failed alias is only traced, and the bundle still counts as created. The alias path is
        // recorded only on success, so removeAlias deletes only aliases this class made.
        if (!MacOSXBundleUtil.createAlias(bundle.getAbsolutePath(), dirPath)) {
            Trace.println("Unable to create alias; path == " +dirPath, TraceLevel.TEMP);
        } else {
            info.put(ALIAS_PATH_KEY, dirPath);
            save(info);
        }
    }

    private static void removeAlias(LocalApplicationProperties info) {
        String aliasPath = info.get(ALIAS_PATH_KEY);
        if (aliasPath != null) {
            File alias = new File (aliasPath);
            if (alias.exists()) {
                deleteFiles(alias);
            }
           // The key is cleared even if the alias file was already gone.
           info.put(ALIAS_PATH_KEY, null);
           save(info);
        }
    }

    protected boolean removePathShortcut(String dirPath) {
        File dir = new File(dirPath);

        // Deletion failures are not checked; this always reports success.
        deleteFiles(dir);

        return true;
    }

    public String getDefaultIconPath() {
        return DEFAULT_DOC_ICON_PATH;
    }


    // Directory and domain-mask values passed to getStandardDirectory
    private static final int NSApplicationDirectory = 1;
    private static final int NSDesktopDirectory = 12;
    private static final int NSUserDomainMask = 1;
    private static final int NSLocalDomainMask = 2;

    private static final String ACTION_COMMAND = "command";

    /**
     * The type decides whether the shortcut flag is changed, whether an alias is made, and whether
     * warning dialogs are shown.
     */
    private static final int VISIBLE_BUNDLE = 1;
    private static final int HIDDEN_BUNDLE = 2;

    private static final String DEFAULT_DOC_ICON_PATH = System.getProperty("deployment.doc.icon",
            "/System/Library/CoreServices/CoreTypes.bundle/Contents/Resources/GenericDocumentIcon.icns");

    private static final String BUNDLE_PATH_KEY = "macosx.bundlePath";
    private static final String ALIAS_PATH_KEY = "macosx.aliasPath";
    private static final String BUNDLES_FOLDER = "bundles";

    private boolean createBundle(LaunchDesc ld,
            LocalApplicationProperties info,
            File bundle,
            int bundleType,
            List associations) {

        Trace.println("Create bundle=" + bundle, TraceLevel.TEMP);

        // The old bundle is moved to the Trash rather than deleted. If it cannot be moved, no new
        // bundle is written.
        if (bundle.exists()) {
            boolean moved = false;
            try {
                moved = FileManager.moveToTrash(bundle);
            } catch (FileNotFoundException e) {
                Trace.ignoredException(e);
            }

            if (!moved) {
                Trace.println("Unable to delete existing bundle=" + bundle, TraceLevel.TEMP);
                if (bundleType == VISIBLE_BUNDLE) {
                    showReplaceWarningDialog(bundle.getName());
                }
                return false;
            }
        }

        try {
            MacOSXShortcutUtil.createBundle(ld, info, bundle, associations);
            // The path is recorded and saved before the alias is attempted, so an alias failure
            // still leaves a usable bundle record.
            info.put(BUNDLE_PATH_KEY, bundle.getAbsolutePath());
            if (bundleType == VISIBLE_BUNDLE) {
                info.setShortcutInstalled(true);
            }

            save(info);
            if (bundleType == VISIBLE_BUNDLE) {
                createAlias(ld, info, bundle);
            }
            return true;
        } catch (Exception e) {
            // MacOSXShortcutUtil.createBundle may throw any exception
            Trace.ignoredException(e);
            // The old bundle may already be in the Trash at this point. The stored path then
            // points to a missing directory, so getBundleFileFromLAP returns null.
            if (bundleType == VISIBLE_BUNDLE) {
                showInstallWarningDialog(ld);
            }
            return false;
        }
    }

    private boolean removeBundle(LaunchDesc ld,
            LocalApplicationProperties info,
            File bundle,
            int bundleType) {

        Trace.println("Remove bundle=" + bundle, TraceLevel.TEMP);

        // Success is judged by whether the bundle path still exists afterwards. Alias and stored
        // path are cleared only then.
        deleteFiles(bundle);
        if (bundle.exists()) {
            return false;
        }
        removeAlias(info);

        info.put(BUNDLE_PATH_KEY, null);
        if (bundleType == VISIBLE_BUNDLE) {
            info.setShortcutInstalled(false);
        }
        save(info);

        return true;
    }

    private void showInstallWarningDialog(final LaunchDesc ld) {
        invokeRunnable(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(null,
                    ResourceManager.getString("install.installFailed",
                        ld.getInformation().getTitle()),
                        ResourceManager.getString("install.installFailedTitle"),
                        JOptionPane.WARNING_MESSAGE);
            }
        });
    }

    private void showReplaceWarningDialog(final String old) {
        invokeRunnable(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(null,
                    "failed to remove old shortcut " + old,
                    "warning",
                    JOptionPane.WARNING_MESSAGE);
            }
        });
}

    private static void deleteFiles (File file) {
        // Children are deleted before their directory, since File.delete does not remove a
        // non-empty directory. Individual delete results are ignored.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i=0; i<files.length; i++) {
                deleteFiles(files[i]);
            }
        }
        file.delete();
    }

    private int getBundleType(LocalApplicationProperties info) {
        // The type is not stored; it is derived from the shortcut flag each time.
        return info.isShortcutInstalled() ? VISIBLE_BUNDLE : HIDDEN_BUNDLE;
    }

    private static File getBundleFileFromLAP(LocalApplicationProperties info) {

        String bundlePath = info.get(BUNDLE_PATH_KEY);

        if (bundlePath != null) {
            File bundle = new File(bundlePath);
            // A stale or non-directory path is treated as no bundle at all.
            if (bundle.exists() && bundle.isDirectory()) {
                return bundle;
            }
        }
        return null;
    }

    private static File getBundleFile(LaunchDesc ld) {

        // bundles are kept in the cache folder; the desktop gets an alias

        File storage = ResourceProvider.get().getCacheDir();

        File bundlesFolder = new File(storage, BUNDLES_FOLDER);

        // mkdir creates only the last level, so the cache directory itself must already exist. Its
        // result is not checked.
        if (!bundlesFolder.exists()) {
            bundlesFolder.mkdir();
        }

        //bundle must have "app" extension
        return new File (bundlesFolder,
                toFileName(ld.getInformation().getTitle()) + ".app");
    }

    /**
     * A null title stays null, and getBundleFile then concatenates it into "null.app". Example:
     * "A/B" becomes "A_B".
     */
    private static String toFileName(String title) {
        if (title == null) {
            return null;
        }
        return title.replace('/', '_').replace(File.separatorChar, '_');
    }

}
