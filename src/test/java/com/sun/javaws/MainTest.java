/*
 * Runs Main.run from start to finish with user.home set to a JUnit temporary folder, so the cache,
 * bundle, desktop alias and trash all land in it. Each test checks exit codes, printed output and
 * written files. setUp writes two icon files; each test then writes a notes.jnlp with its own
 * information element. The run helper captures System.out into output.
 */
package com.sun.javaws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.deploy.model.LocalApplicationProperties;
import com.sun.deploy.model.ResourceProvider;
import com.sun.javaws.jnl.LaunchDesc;
import com.sun.javaws.jnl.LaunchDescFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The install jobs, run through the start with user.home in a temporary folder. */
class MainTest {

    @TempDir
    File home;

    private File bundle;
    private File alias;
    private File jnlp;
    private String output;

    @BeforeEach
    void setUp() throws IOException {
        // ResourceProvider's cache, MacOSXBundleUtil's user folders and FileManager's trash all
        // read user.home, so this must be set before anything runs.
        System.setProperty("user.home", home.getPath());
        bundle = new File(home, "Library/Caches/Java/cache/bundles/Notes.app");
        alias = new File(home, "Desktop/Notes");
        jnlp = new File(home, "app/notes.jnlp");
        write(new File(home, "app/notes.png"), "app icon");
        write(new File(home, "app/doc.icns"), "document icon");
    }

    @Test
    void importShortcutCreatesBundleAndDesktopAlias() throws Exception {
        writeJnlp("<description>Notes editor</description>"
                + "<description kind=\"tooltip\">Edit notes</description>"
                + "<icon href=\"notes.png\"/><offline-allowed/>"
                + "<shortcut online=\"false\"><desktop/></shortcut>");
        // The exit code is 0 on success; the other tests expect 1 for a failure and 2 for bad
        // arguments.
        assertEquals(0, run("-import", "-shortcut", jnlp.getPath()));

        String plist = read(new File(bundle, "Contents/Info.plist"));
        // Looked up by the same JNLP URL the install cached under; the plist must name its
        // canonical path.
        File cached = ResourceProvider.get().getCachedJNLPFile(jnlp.toURI().toURL(), null);
        assertTrue(plist.contains("<string>Edit notes</string>"), plist);
        assertTrue(plist.contains("<string>-offline</string>"), plist);
        assertTrue(plist.contains("<string>" + cached.getCanonicalPath() + "</string>"), plist);
        assertEquals("APPL????", read(new File(bundle, "Contents/PkgInfo")));
        assertTrue(new File(bundle, "Contents/MacOS/Notes").canExecute());
        assertEquals("app icon", read(new File(bundle, "Contents/Resources/notes.png")));
        // createAlias writes the target path as the alias file's text.
        assertEquals(bundle.getPath(), read(alias));
        LocalApplicationProperties info = properties();
        assertTrue(info.isShortcutInstalled());
        assertEquals(bundle.getPath(), info.get("macosx.bundlePath"));

        // A second install moves the existing bundle to ~/.Trash and builds a new one in its
        // place.
        assertEquals(0, run("-import", "-shortcut", jnlp.getPath()));
        assertTrue(new File(home, ".Trash/Notes.app/Contents/Info.plist").exists());
        assertTrue(bundle.isDirectory());

        // a JRE without the launcher stub gives a failed install, not a bundle that can't run
        String jre = System.setProperty("deployment.java.home", home.getPath());
        try {
            // The temporary folder as deployment.java.home has no launcher stub, so the install
            // must fail with exit code 1.
            assertEquals(1, run("-import", "-shortcut", jnlp.getPath()));
            assertTrue(output.contains("Could not create the shortcut"), output);
        } finally {
            // setProperty returned the earlier value, which is restored here so later tests use
            // the real JRE.
            System.setProperty("deployment.java.home", jre);
        }
    }

    @Test
    void uninstallRemovesBundleAndAlias() throws Exception {
        // Even with no shortcut element, the import is expected to create the desktop alias.
        writeJnlp("");
        assertEquals(0, run("-import", "-shortcut", jnlp.getPath()));
        assertTrue(alias.isFile());

        assertEquals(0, run("-uninstall", jnlp.getPath()));
        assertFalse(bundle.exists());
        assertFalse(alias.exists());
        assertFalse(properties().isShortcutInstalled());
    }

    @Test
    void associationsLiveInTheBundleUntilTheLastIsUnregistered() throws Exception {
        // Two associations: note/nte with a description and an icon, and memo with only a MIME
        // type.
        writeJnlp("<association extensions=\"note nte\" mime-type=\"application/x-note\">"
                + "<description>Note document</description><icon href=\"doc.icns\"/>"
                + "</association>"
                + "<association extensions=\"memo\" mime-type=\"application/x-memo\"/>");
        assertEquals(0, run("-import", "-association", jnlp.getPath()));
        String plist = read(new File(bundle, "Contents/Info.plist"));
        // Ties the test to the plist layout: four tabs before each extension string.
        assertTrue(plist.contains("<string>note</string>\n\t\t\t\t<string>nte</string>"), plist);
        assertTrue(plist.contains("<string>application/x-memo</string>"), plist);
        assertTrue(plist.contains("<string>Note document</string>"), plist);
        assertEquals("document icon", read(new File(bundle, "Contents/Resources/doc.icns")));
        assertFalse(alias.exists());

        // Importing the same MIME type and extensions again is refused.
        assertEquals(1, run("-import", "-association", jnlp.getPath()));
        assertTrue(output.contains("application/x-note [.note, .nte] is already registered"), output);

        // removing the shortcut keeps a hidden bundle with the associations
        assertEquals(0, run("-import", "-shortcut", jnlp.getPath()));
        LaunchDesc ld = LaunchDescFactory.buildDescriptor(jnlp.toURI().toURL());
        // Calls the handler directly on a freshly parsed LaunchDesc instead of going through Main.
        assertTrue(LocalInstallHandler.getInstance().removeShortcuts(ld, properties(), true));
        assertFalse(alias.exists());
        assertTrue(read(new File(bundle, "Contents/Info.plist")).contains("application/x-memo"));

        assertEquals(0, run("-uninstall", jnlp.getPath()));
        assertFalse(bundle.exists());
        // Once the bundle is gone, nothing is left to unregister, so the second uninstall fails.
        assertEquals(1, run("-uninstall", jnlp.getPath()));
        assertTrue(output.contains("application/x-memo [.memo] is not registered"), output);
    }

    @Test
    void associationWithAppExtensionIsRefused() throws Exception {
        writeJnlp("<association extensions=\"app\" mime-type=\"application/x-app\"/>");
        // An .app extension is refused before any bundle is written.
        assertEquals(1, run("-import", "-association", jnlp.getPath()));
        assertTrue(output.contains("has an unsupported extension"), output);
        assertFalse(bundle.exists());
    }

    @Test
    void badArgumentsAndUnreadableJnlpGetAPlainMessage() throws Exception {
        // An unknown option gives usage text and exit code 2.
        assertEquals(2, run("-import", "-desktop", jnlp.getPath()));
        assertTrue(output.startsWith("usage:"), output);
        // setUp never writes the JNLP, so reading it fails.
        assertEquals(1, run("-import", "-shortcut", jnlp.getPath()));
        assertTrue(output.startsWith("Could not read the JNLP file"), output);
    }

    private int run(String... args) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush pushes each println into the buffer at once.
        System.setOut(new PrintStream(buffer, true));
        try {
            return Main.run(args);
        } finally {
            System.setOut(out);
            // Set in finally, so output is there even when Main.run throws.
            output = buffer.toString();
        }
    }

    private LocalApplicationProperties properties() throws IOException {
        // Uses the same JNLP URL key that the install used, so it reads the same
        // application.properties.
        return ResourceProvider.get().getLocalApplicationProperties(jnlp.toURI().toURL());
    }

    private void writeJnlp(String information) throws IOException {
        // The title Notes names the bundle and the alias that setUp expects.
        write(jnlp, "<jnlp><information><title>Notes</title>" + information
                + "</information></jnlp>");
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
