/*
 * Builds an application bundle directory on disk from the values a MacOSXShortcutInfo derives from
 * the launch descriptor, application properties, bundle file and associations. createBundle
 * creates the Contents, MacOS and Resources folders first, then writes Info.plist and PkgInfo,
 * then copies a native stub executable and the application and document icons into place. The
 * Info.plist is streamed through StAX with hand-written tabs and newlines. Helper methods share
 * only the writer passed to them, and each must be called while its enclosing element is open.
 */
package com.sun.javaws;

import com.sun.deploy.Environment;
import com.sun.deploy.model.LocalApplicationProperties;
import com.sun.javaws.jnl.LaunchDesc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class contains utility methods needed to
 * manually create an OSX bundle on disk.
 *
 */
@SuppressWarnings("restriction")
class MacOSXShortcutUtil {
    /**
     * Not referenced by any code below.
     */
    private static final String RUNTIME_BUNDLE = "/Library/Internet Plug-Ins/JavaAppletPlugin.plugin";
    
    // Constants used for constructing the Info.plist
    private static final String PLIST_DTD = "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">";
    private static final String PLIST_TAG = "plist";
    private static final String PLIST_VERSION_ATTRIBUTE = "version";
    private static final String DICT_TAG = "dict";
    private static final String KEY_TAG = "key";
    private static final String ARRAY_TAG = "array";
    private static final String STRING_TAG = "string";

    /**
     * Creates a macosx bundle on disk for the application
     *
     * @param ld - launch descriptor
     * @param lap - local application properties
     */
    public static void createBundle(LaunchDesc ld, LocalApplicationProperties lap, File bundle, List associations) 
        throws IOException {
        // Every name, path and count used below comes from this one info object, so the plist
        // entries and the copied files stay in agreement.
        MacOSXShortcutInfo shortcutInfo = new MacOSXShortcutInfo(ld, lap, bundle, associations);
      
        File bundleDir = shortcutInfo.getBundleDirectory();
        // File.mkdir creates only one level and returns false instead of throwing when the folder
        // already exists. That is why each parent is created before its child, and why an existing
        // bundle folder is reused.
        bundleDir.mkdir();
        
        File contentsDir = new File(bundleDir, "Contents");
        contentsDir.mkdir();

        File macosDir = new File(contentsDir, "MacOS");
        macosDir.mkdir();

        File resourcesDir = new File(contentsDir, "Resources");
        resourcesDir.mkdir();

        // Create Info.plist and add content
        File infoplist = new File(contentsDir, "Info.plist");
        // createNewFile leaves an existing file alone; the FileWriter opened in writeInfoPlist
        // truncates it anyway.
        infoplist.createNewFile();
        writeInfoPlist(infoplist, shortcutInfo);

        // Create PkgInfo and add content
        File pkginfo = new File(contentsDir, "PkgInfo");
        pkginfo.createNewFile();
        writePkgInfo(pkginfo, shortcutInfo);

        // Copy native stub into new bundle
        String javawslib = Environment.getJavaHome()+"/lib/shortcuts/JavaWSApplicationStub";
        File stub = new File(javawslib);
        // The stub's file name is the same value written as CFBundleExecutable in Info.plist, so
        // the plist names the file actually copied here.
        File bundleExecutable = new File(macosDir, shortcutInfo.getBundleExecutable());
        copy(stub.getAbsolutePath(), bundleExecutable.getAbsolutePath());
        // Set the permission to executable
        bundleExecutable.setExecutable(true);

        // Copy icons to bundle
        copy(shortcutInfo.getBundleAppIconPath(),
                new File(resourcesDir, shortcutInfo.getBundleAppIconName()).getAbsolutePath());

        // Copy document type icons to the bundle
        int n = shortcutInfo.getBundleDocCount();
        // Each document icon is copied under the name that writeDocumentTypes records as
        // CFBundleTypeIconFile for the same index i.
        for (int i = 0; i < n; i++) {
            copy(shortcutInfo.getBundleDocIconPath(i),
                    new File(resourcesDir, shortcutInfo.getBundleDocIconName(i)).getAbsolutePath());
        }
    }

    private static void writeInfoPlist(File file, MacOSXShortcutInfo shortcutInfo) 
        throws IOException {
        // Opened outside the inner try so the finally block can close it whether XML writing
        // succeeds or fails.
        Writer plistWriter = new BufferedWriter(new FileWriter(file));
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        
        try {
            try {
                XMLStreamWriter writer = factory.createXMLStreamWriter(plistWriter);
                writer.writeStartDocument();
                // XMLStreamWriter adds no line breaks or indentation, so every newline and tab in
                // the output is written explicitly as character data.
                writer.writeCharacters("\n");
                writer.writeDTD(PLIST_DTD);
                writer.writeCharacters("\n");

                // Start plist tag
                writer.writeStartElement(PLIST_TAG);
                writer.writeAttribute(PLIST_VERSION_ATTRIBUTE, "1.0");
                writer.writeCharacters("\n");

                // Start dict tag
                writer.writeStartElement(DICT_TAG);
                writer.writeCharacters("\n");

                // Write properties
                writeProperty(writer, 1, "CFBundleExecutable", shortcutInfo.getBundleExecutable());
                writeProperty(writer, 1, "CFBundleGetInfoString", shortcutInfo.getBundleGetInfoString());
                writeProperty(writer, 1, "CFBundleIconFile", shortcutInfo.getBundleAppIconName());
                writeProperty(writer, 1, "CFBundleIdentifier", shortcutInfo.getBundleIdentifier());
                writeProperty(writer, 1, "CFBundleName", shortcutInfo.getBundleName());
                writeProperty(writer, 1, "CFBundlePackageType", shortcutInfo.getBundlePackageType());
                writeProperty(writer, 1, "CFBundleSignature", shortcutInfo.getBundleSignature());
                writeProperty(writer, 1, "NSPrincipalClass", "NSApplication");
                writeProperty(writer, 1, "LSUIElement", "1");

                // Document types
                writeDocumentTypes(writer, shortcutInfo);

                // Additional arguments
                writeKey(writer, 1, "WebStartArgs");
                writer.writeCharacters("\t");
                writer.writeStartElement(ARRAY_TAG);
                writer.writeCharacters("\n");

                String[] args = shortcutInfo.getLaunchArgs();
                for (int i = 0; i < args.length; i++) {
                    // Null entries in the argument array are skipped rather than written as empty
                    // strings.
                    if (args[i] != null) {
                        writeString(writer, 2, args[i]);
                    }
                }

                writer.writeCharacters("\t");
                writer.writeEndElement(); // array
                writer.writeCharacters("\n");

                writer.writeEndElement(); // dict
                writer.writeCharacters("\n");
                writer.writeEndElement(); // plist
                writer.writeCharacters("\n");

                writer.writeEndDocument();
                writer.writeCharacters("\n");
                
                // Flushes the buffered text before the finally block closes the file.
                plistWriter.flush();
            } catch (XMLStreamException e) {
                // Wrapping the StAX exception lets callers deal only with IOException.
                throw new IOException(e);
            }
        } finally {
            plistWriter.close();
        }
    }

    private static void writePkgInfo(File file, MacOSXShortcutInfo shortcutInfo) 
        throws IOException {
        Writer pkginfoWriter = new BufferedWriter(new FileWriter(file));

        try {
            // PkgInfo only contains package type and signature
            pkginfoWriter.write(shortcutInfo.getBundlePackageType() + shortcutInfo.getBundleSignature());
            pkginfoWriter.flush();
        } finally {
            pkginfoWriter.close();
        }
    }

    private static void writeDocumentTypes(XMLStreamWriter writer, MacOSXShortcutInfo shortcutInfo) 
        throws XMLStreamException {
        int n = shortcutInfo.getBundleDocCount();

        // With zero document types the CFBundleDocumentTypes key is left out entirely instead of
        // being written with an empty array.
        if (n == 0) {
            return; // no document types to write
        }

        writeKey(writer, 1, "CFBundleDocumentTypes");
        writer.writeCharacters("\t");

        writer.writeStartElement(ARRAY_TAG);
        writer.writeCharacters("\n");
        // Each document type becomes one dict at indent 2, its keys at indent 3 and list items at
        // indent 4.
        for (int i = 0; i < n; i++) {
            writer.writeCharacters("\t\t");
            writer.writeStartElement(DICT_TAG);
            writer.writeCharacters("\n");

            // File extensions
            writeKey(writer, 3, "CFBundleTypeExtensions");
            writer.writeCharacters("\t\t\t");
            writer.writeStartElement(ARRAY_TAG);
            writer.writeCharacters("\n");

            List extensions = shortcutInfo.getBundleExtensions(i);
            for (int j = 0; j < extensions.size(); j++) {
                String extension = (String) extensions.get(j);
                // Drops the first character of each extension, so ".txt" is written as "txt".
                String trimmedSuffix = extension.substring(1);
                writeString(writer, 4, trimmedSuffix);
            }

            writer.writeCharacters("\t\t\t");
            writer.writeEndElement();
            writer.writeCharacters("\n");

            // MIME types
            writeKey(writer, 3, "CFBundleTypeMIMETypes");
            writer.writeCharacters("\t\t\t");
            writer.writeStartElement(ARRAY_TAG);
            writer.writeCharacters("\n");

            List mimeTypes = shortcutInfo.getBundleMIMETypes(i);
            for (int j = 0; j < mimeTypes.size(); j++) {
                writeString(writer, 4, (String) mimeTypes.get(j));
            }

            writer.writeCharacters("\t\t\t");
            writer.writeEndElement();
            writer.writeCharacters("\n");

            // Icon
            writeProperty(writer, 3, "CFBundleTypeIconFile", shortcutInfo.getBundleDocIconName(i));
            // Records the icon's full source path next to its bare file name.
            writeProperty(writer, 3, "JWSIconPath", shortcutInfo.getBundleDocIconPath(i));
            // Name
            String name = shortcutInfo.getBundleDocName(i);
            // The type name is optional, and a null name leaves out the CFBundleTypeName key.
            if (name != null) {
                writeProperty(writer, 3, "CFBundleTypeName", name);
            }
            // Role
            writeProperty(writer, 3, "CFBundleTypeRole", "Editor");
            writer.writeCharacters("\t\t");
            writer.writeEndElement(); // dict
            writer.writeCharacters("\n");
        }

        writer.writeCharacters("\t");
        writer.writeEndElement(); // array
        writer.writeCharacters("\n");
    }

    /**
     * Writes a key element followed by its string value, both at the same indentation, as plist
     * dict entries require.
     */
    private static void writeProperty(XMLStreamWriter writer, int tabCount, String key, String value) 
        throws XMLStreamException {
        writeKey(writer, tabCount, key);
        writeString(writer, tabCount, value);
    }

    /**
     * Writes tabCount tabs, then one key element, then a newline. For example, a tabCount of 3
     * gives three tabs before the element.
     */
    private static void writeKey(XMLStreamWriter writer, int tabCount, String key) 
        throws XMLStreamException {
        for (int i = 0; i < tabCount; i++) {
            writer.writeCharacters("\t");
        }
        writer.writeStartElement(KEY_TAG);
        writer.writeCharacters(key);
        writer.writeEndElement();
        writer.writeCharacters("\n");
    }

    /**
     * Same layout as writeKey but with a string element; the value is passed to writeCharacters,
     * which escapes XML special characters.
     */
    private static void writeString(XMLStreamWriter writer, int tabCount, String value) 
        throws XMLStreamException {
        for (int i = 0; i < tabCount; i++) {
            writer.writeCharacters("\t");
        }
        writer.writeStartElement(STRING_TAG);
        writer.writeCharacters(value);
        writer.writeEndElement();
        writer.writeCharacters("\n");
    }

    public static void copy(String src, String des) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        // The buffer is sized from the source file's length before the file is opened, so the
        // whole file is held in memory and moved in one read and one write.
        int size = (int) (new File(src)).length();
        byte[] buffer = new byte[size];
        try {
            bis = new BufferedInputStream(new FileInputStream(src));
            bos = new BufferedOutputStream(new FileOutputStream(des));
            bis.read(buffer, 0, size);
            bos.write(buffer, 0, size);
        } finally {
            // Streams stay null when opening the source or destination failed
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }
}
