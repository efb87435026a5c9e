package com.sun.deploy.model;

import com.sun.deploy.trace.Trace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The cache: JNLP files, icons and the properties of each application,
 * each in a folder named after the URL it belongs to.
 */
public class ResourceProvider {

    private static final ResourceProvider provider = new ResourceProvider();

    public static ResourceProvider get() {
        return provider;
    }

    public File getCacheDir() {
        File dir = new File(System.getProperty("user.home"), "Library/Caches/Java/cache");
        dir.mkdirs();
        return dir;
    }

    /** The cached copy of the JNLP file at url, or null. */
    public File getCachedJNLPFile(URL url, String version) {
        File file = getCacheFile(url);
        return file.isFile() ? file : null;
    }

    /**
     * Stores what is read from source in the cache as the resource at url;
     * null when it can't be read or written.
     */
    public File cache(URL url, URL source) {
        File file = getCacheFile(url);
        try {
            file.getParentFile().mkdirs();
            InputStream in = source.openStream();
            try {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                in.close();
            }
            return file;
        } catch (IOException e) {
            Trace.ignoredException(e);
            return null;
        }
    }

    /** The properties of the application whose JNLP is at url. */
    public LocalApplicationProperties getLocalApplicationProperties(URL url)
            throws IOException {
        return new LocalApplicationProperties(
                new File(getCacheFile(url).getParentFile(), "application.properties"));
    }

    private File getCacheFile(URL url) {
        File dir = new File(getCacheDir(), Integer.toHexString(url.toString().hashCode()));
        return new File(dir, new File(url.getPath()).getName());
    }
}
