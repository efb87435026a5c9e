/*
 * Reads back an application's file associations from the Info.plist of its bundle, found through
 * the bundle path stored in the application's properties. getAssociations parses the plist with a
 * DOM parser, walks the top-level dict to CFBundleDocumentTypes and turns each of its entries into
 * an Association. The helpers children and dict give the DOM the plist shape of ordered elements
 * and key/value pairs. hasAssociation rereads the file on each call and matches by MIME type and
 * extension set.
 */
package com.sun.deploy.association;

import com.sun.deploy.association.utility.MacOSXBundleUtil;
import com.sun.deploy.model.LocalApplicationProperties;
import com.sun.deploy.trace.Trace;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The file associations of an application, read back from the document
 * types in the Info.plist of its bundle.
 */
public class AssociationService {

    private static final String BUNDLE_PATH_KEY = "macosx.bundlePath";

    private final LocalApplicationProperties info;

    public AssociationService(LocalApplicationProperties info) {
        this.info = info;
    }

    /** A new list of the associations in the bundle; empty without one. */
    public List getAssociations() {
        List associations = new ArrayList();
        // The File is built before the null check, but the null test comes first in the condition,
        // so a missing key returns the empty list.
        String bundlePath = info.get(BUNDLE_PATH_KEY);
        File plist = new File(bundlePath + "/Contents/Info.plist");
        if (bundlePath == null || !plist.isFile()) {
            return associations;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // the plist DTD is not loaded: there may be no network
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The plist root element's first element child is the top-level dict.
            Element plistDict = children(builder.parse(plist).getDocumentElement()).get(0);
            Element types = dict(plistDict).get("CFBundleDocumentTypes");
            if (types == null) {
                return associations;
            }
            for (Element type : children(types)) {
                Map<String, Element> entry = dict(type);
                List extensions = new ArrayList();
                // A missing CFBundleTypeExtensions key makes children(null) throw, which ends the
                // loop. Each extension gets a leading dot, so txt becomes .txt, the form
                // Association keeps.
                for (Element extension : children(entry.get("CFBundleTypeExtensions"))) {
                    extensions.add("." + extension.getTextContent());
                }
                Association ass = new Association();
                ass.setFileExtList(extensions);
                // Only the first MIME type of the entry is kept.
                ass.setMimeType(children(entry.get("CFBundleTypeMIMETypes")).get(0).getTextContent());
                ass.setDescription(text(entry.get("CFBundleTypeName")));
                ass.setIconFileName(text(entry.get("JWSIconPath")));
                associations.add(ass);
            }
        } catch (Exception e) {
            // Any failure, including a malformed entry, stops the reading, yet the associations
            // added before it are still returned.
            Trace.ignoredException(e);
        }
        return associations;
    }

    public boolean hasAssociation(Association ass) {
        for (Object registered : getAssociations()) {
            if (MacOSXBundleUtil.compareAssociations(ass, (Association) registered)) {
                return true;
            }
        }
        return false;
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<Element>();
        // Only element nodes are kept, so whitespace text and comments between plist elements are
        // skipped.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                children.add((Element) n);
            }
        }
        return children;
    }

    /** The values of a plist dict by their keys. */
    private static Map<String, Element> dict(Element dict) {
        Map<String, Element> values = new HashMap<String, Element>();
        List<Element> children = children(dict);
        // Plist dict children alternate key and value. Pairs are read two at a time, a trailing
        // unpaired key is dropped and a repeated key keeps its last value.
        for (int i = 0; i + 1 < children.size(); i += 2) {
            values.put(children.get(i).getTextContent(), children.get(i + 1));
        }
        return values;
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent();
    }
}
