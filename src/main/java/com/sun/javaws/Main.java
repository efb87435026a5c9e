/*
 * Parses the javaws command line and dispatches it. -showDocument opens a URL through
 * BrowserSupport. -import and -uninstall build a LaunchDesc from the JNLP, cache the JNLP on
 * import, and load its properties. They then create or remove the shortcut and register or
 * unregister each declared association through LocalInstallHandler. Every outcome is printed and
 * folded into the exit code passed to System.exit.
 */
package com.sun.javaws;

import com.sun.deploy.association.Association;
import com.sun.deploy.association.AssociationAlreadyRegisteredException;
import com.sun.deploy.association.AssociationNotRegisteredException;
import com.sun.deploy.association.RegisterFailedException;
import com.sun.deploy.model.LocalApplicationProperties;
import com.sun.deploy.model.ResourceProvider;
import com.sun.javaws.jnl.LaunchDesc;
import com.sun.javaws.jnl.LaunchDescFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * The start of javaws: imports a JNLP application into the desktop,
 * uninstalls it again, or shows a document in the browser.
 */
public class Main {

    private static final String USAGE =
            "usage: javaws -import [-shortcut] [-association] <jnlp file or URL>\n"
            + "       javaws -uninstall <jnlp file or URL>\n"
            + "       javaws -showDocument <url>";

    public static void main(String[] args) {
        System.exit(run(args));
    }

    /** Runs the command; 0 when all went well, 1 when not, 2 on bad arguments. */
    static int run(String[] args) {
        // The first argument is the command and the last the target, so fewer than two can't name
        // both.
        if (args.length < 2) {
            System.out.println(USAGE);
            return 2;
        }
        String command = args[0];
        String target = args[args.length - 1];
        // The options are the arguments between command and target: "-import -shortcut app.jnlp"
        // gives [-shortcut].
        List options = Arrays.asList(args).subList(1, args.length - 1);
        if (command.equals("-showDocument") && options.isEmpty()) {
            return showDocument(target);
        }
        if (command.equals("-uninstall") && options.isEmpty()) {
            return install(target, false, false, true);
        }
        if (command.equals("-import")
                && Arrays.asList("-shortcut", "-association").containsAll(options)) {
            return install(target, options.contains("-shortcut"),
                    options.contains("-association"), false);
        }
        System.out.println(USAGE);
        return 2;
    }

    private static int showDocument(String target) {
        try {
            if (BrowserSupport.showDocument(new URL(target))) {
                System.out.println("Opened " + target);
                return 0;
            }
            System.out.println("Could not open " + target + " in the browser");
            return 1;
        } catch (MalformedURLException e) {
            System.out.println("Not a URL: " + target);
            return 2;
        }
    }

    private static int install(String target, boolean shortcut,
            boolean association, boolean uninstall) {
        LaunchDesc ld;
        LocalApplicationProperties info;
        try {
            URL source = toURL(target);
            ld = LaunchDescFactory.buildDescriptor(source);
            // The JNLP is cached under its canonical home. The properties read next live in that
            // same cache folder. Uninstall skips the copy but still needs a readable JNLP to find
            // the folder.
            if (!uninstall && ResourceProvider.get().cache(ld.getCanonicalHome(), source) == null) {
                System.out.println("Could not store " + target + " in the cache");
                return 1;
            }
            info = ResourceProvider.get().getLocalApplicationProperties(ld.getCanonicalHome());
        } catch (Exception e) {
            System.out.println("Could not read the JNLP file " + target + ": " + e);
            return 1;
        }
        if (!uninstall) {
            System.out.println("Imported " + ld.getInformation().getTitle());
        }

        LocalInstallHandler handler = LocalInstallHandler.getInstance();
        boolean ok = true;
        // -shortcut is accepted only with -import, so this branch never runs on uninstall. There,
        // a missing shortcut is only reported and does not fail the run.
        if (shortcut) {
            ok = report(handler.createShortcuts(ld, info, null),
                    "Shortcut created", "Could not create the shortcut");
        } else if (uninstall && !handler.isShortcutExists(info)) {
            System.out.println("No shortcut installed");
        } else if (uninstall) {
            ok = report(handler.removeShortcuts(ld, info, true),
                    "Shortcut removed", "Could not remove the shortcut");
        }
        // An import without -association ends here. Uninstall always goes on to unregister every
        // declared association.
        if (!association && !uninstall) {
            return ok ? 0 : 1;
        }
        for (Association ass : ld.getInformation().getAssociations()) {
            String name = "Association " + ass.getMimeType() + " " + ass.getFileExtList();
            try {
                // The &= keeps ok false once any association fails, while the remaining ones are
                // still tried. A false return means an unsupported extension.
                ok &= uninstall
                        ? report(handler.unregisterAssociation(ld, info, ass),
                                name + " unregistered", name + " has an unsupported extension")
                        : report(handler.registerAssociation(ld, info, ass),
                                name + " registered", name + " has an unsupported extension");
            } catch (AssociationAlreadyRegisteredException e) {
                ok &= report(false, null, name + " is already registered");
            } catch (AssociationNotRegisteredException e) {
                ok &= report(false, null, name + " is not registered");
            } catch (RegisterFailedException e) {
                ok &= report(false, null, name + " could not be changed");
            }
        }
        return ok ? 0 : 1;
    }

    /**
     * Prints the message matching the result and passes the result through, so calls can be folded
     * into ok.
     */
    private static boolean report(boolean result, String success, String failure) {
        System.out.println(result ? success : failure);
        return result;
    }

    private static URL toURL(String target) throws MalformedURLException {
        try {
            return new URL(target);
        } catch (MalformedURLException e) {
            // A target that is not a URL is taken as a file path against the working directory, so
            // app.jnlp becomes a file: URL in the current folder.
            return new File(target).getAbsoluteFile().toURI().toURL();
        }
    }
}
