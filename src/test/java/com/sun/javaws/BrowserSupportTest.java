/*
 * Checks that BrowserSupport.showDocument passes the exact URL, query included, to the browser
 * program, by reading back the file that program writes.
 */
package com.sun.javaws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class BrowserSupportTest {

    @Test
    void showDocumentHandsTheUrlToTheBrowser() throws Exception {
        // the pom points BROWSER at src/test/browser, which records its argument
        File record = new File("target/browser-url");
        // Clears any record left by an earlier run.
        record.delete();
        assertTrue(BrowserSupport.showDocument(new URL("https://example.com/page?q=1")));
        // The browser runs as a separate process, so the test polls for up to ten seconds.
        for (int i = 0; i < 100 && record.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals("https://example.com/page?q=1",
                new String(Files.readAllBytes(record.toPath()), "UTF-8").trim());
    }
}
