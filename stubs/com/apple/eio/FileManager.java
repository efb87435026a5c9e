/*
 * Stand-in for com.apple.eio.FileManager, macOS's Java extension, which only
 * macOS's JRE has. It does the same work with what this host offers: the
 * browser named by $BROWSER (else xdg-open), and a ~/.Trash folder.
 */
package com.apple.eio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileManager {

    /** Starts the default browser with url; IOException when it can't be started. */
    public static void openURL(String url) throws IOException {
        String browser = System.getenv("BROWSER");
        new ProcessBuilder(browser != null ? browser : "xdg-open", url).inheritIO().start();
    }

    /** Moves file into ~/.Trash under a free name; false when it can't. */
    public static boolean moveToTrash(File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        File trash = new File(System.getProperty("user.home"), ".Trash");
        trash.mkdirs();
        File target = new File(trash, file.getName());
        for (int i = 2; target.exists(); i++) {
            target = new File(trash, file.getName() + " " + i);
        }
        return file.renameTo(target);
    }
}
