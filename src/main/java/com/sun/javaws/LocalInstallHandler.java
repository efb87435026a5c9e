/*
 * Declares the platform hooks for shortcuts and file associations, and wraps the association
 * hooks. registerAssociation and unregisterAssociation first check every extension through
 * isAssociationFileExtSupported, registering also fills in a default icon, and only then do they
 * call the abstract internal method, whose exceptions pass through to the caller. getInstance
 * builds a new MacOSXLocalInstallHandler on each call. save and invokeRunnable trace failures
 * rather than throw them.
 */
package com.sun.javaws;

import com.sun.deploy.association.Association;
import com.sun.deploy.association.AssociationAlreadyRegisteredException;
import com.sun.deploy.association.AssociationNotRegisteredException;
import com.sun.deploy.association.RegisterFailedException;
import com.sun.deploy.model.LocalApplicationProperties;
import com.sun.deploy.trace.Trace;
import com.sun.javaws.jnl.LaunchDesc;

import java.io.IOException;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * Installs JNLP applications into the desktop: shortcuts and file
 * associations.
 */
public abstract class LocalInstallHandler {

    public static LocalInstallHandler getInstance() {
        return new MacOSXLocalInstallHandler();
    }

    public abstract boolean isShortcutExists(LocalApplicationProperties info);

    protected abstract boolean createShortcuts(LaunchDesc ld,
            LocalApplicationProperties info, boolean[] shortcuts);

    protected abstract boolean removeShortcuts(LaunchDesc ld,
            LocalApplicationProperties info, boolean removeFromInstallPanel);

    protected abstract boolean isAssociationFileExtSupported(String fileExt);

    public abstract String getDefaultIconPath();

    public abstract void registerAssociationInternal(LaunchDesc ld,
            LocalApplicationProperties info, Association ass)
        throws AssociationAlreadyRegisteredException, RegisterFailedException;

    public abstract void unregisterAssociationInternal(LaunchDesc ld,
            LocalApplicationProperties info, Association ass)
        throws AssociationNotRegisteredException, RegisterFailedException;

    /**
     * Registers the association; false, registering nothing, when one of
     * its extensions is not supported.
     */
    public boolean registerAssociation(LaunchDesc ld,
            LocalApplicationProperties info, Association ass)
        throws AssociationAlreadyRegisteredException, RegisterFailedException {
        // The check comes before anything changes, so one unsupported extension leaves the whole
        // association unregistered.
        if (!isFileExtSupported(ass)) {
            return false;
        }
        // This changes the caller's Association, which keeps the default icon path after the call.
        if (ass.getIconFileName() == null) {
            ass.setIconFileName(getDefaultIconPath());
        }
        registerAssociationInternal(ld, info, ass);
        return true;
    }

    /**
     * Unregisters the association; false, unregistering nothing, when one
     * of its extensions is not supported.
     */
    public boolean unregisterAssociation(LaunchDesc ld,
            LocalApplicationProperties info, Association ass)
        throws AssociationNotRegisteredException, RegisterFailedException {
        if (!isFileExtSupported(ass)) {
            return false;
        }
        unregisterAssociationInternal(ld, info, ass);
        return true;
    }

    /**
     * Every extension must be supported: an empty list passes, and the first unsupported extension
     * returns false. Each element is cast to String.
     */
    private boolean isFileExtSupported(Association ass) {
        for (Iterator it = ass.getFileExtList().iterator(); it.hasNext(); ) {
            if (!isAssociationFileExtSupported((String) it.next())) {
                return false;
            }
        }
        return true;
    }

    public static void save(LocalApplicationProperties info) {
        try {
            info.store();
        } catch (IOException e) {
            // A failed write is only traced, so callers see no error and the properties stay
            // unsaved.
            Trace.ignoredException(e);
        }
    }

    /** Runs r on the event thread and waits for it; what it throws is traced. */
    protected void invokeRunnable(Runnable r) {
        try {
            // invokeAndWait throws when called on the event thread itself or when interrupted, and
            // wraps an exception from r in InvocationTargetException. All of these are traced, not
            // propagated.
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            Trace.ignoredException(e);
        }
    }
}
