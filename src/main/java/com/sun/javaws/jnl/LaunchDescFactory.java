/*
 * Parses a JNLP XML document at a URL into a LaunchDesc, with external entities and external DTD
 * loading switched off. It resolves the codebase and href, then walks the direct children of the
 * first information element to collect the title, descriptions by kind, the first icon, the
 * offline flag, the shortcut and the associations. Each association element goes through
 * buildAssociation, which also fetches the association's icon into the cache through
 * ResourceProvider. Parsing can therefore write cache files as a side effect.
 */
package com.sun.javaws.jnl;

import com.sun.deploy.association.Association;
import com.sun.deploy.model.ResourceProvider;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a JNLP file into a LaunchDesc.
 */
public class LaunchDescFactory {

    public static LaunchDesc buildDescriptor(URL source) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // a JNLP from a server reads no other file or host through its entities
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element jnlp = factory.newDocumentBuilder()
                .parse(source.toString()).getDocumentElement();
        // Without a codebase attribute, relative hrefs resolve against the JNLP's own URL, so they
        // land in its folder.
        URL codebase = source;
        String base = jnlp.getAttribute("codebase");
        if (base.length() > 0) {
            codebase = new URL(source, base.endsWith("/") ? base : base + "/");
        }
        // Stays null when there is no href; LaunchDesc.getCanonicalHome then falls back to source.
        URL location = null;
        if (jnlp.hasAttribute("href")) {
            location = new URL(codebase, jnlp.getAttribute("href"));
        }

        String title = null;
        // Slot i holds the text of the description whose kind is DESCRIPTION_KINDS[i]; a repeated
        // kind keeps the last one read.
        String[] descriptions = new String[InformationDesc.DESCRIPTION_KINDS.length];
        URL icon = null;
        boolean offlineAllowed = false;
        ShortcutDesc shortcut = null;
        List<Association> associations = new ArrayList<Association>();
        // With no information element, item(0) is null and this line throws a
        // NullPointerException.
        NodeList nodes = jnlp.getElementsByTagName("information").item(0).getChildNodes();
        for (int n = 0; n < nodes.getLength(); n++) {
            // Skips text, whitespace and comment nodes between the elements.
            if (!(nodes.item(n) instanceof Element)) {
                continue;
            }
            Element e = (Element) nodes.item(n);
            String name = e.getTagName();
            if (name.equals("title")) {
                title = e.getTextContent().trim();
            } else if (name.equals("description")) {
                String kind = e.hasAttribute("kind") ? e.getAttribute("kind") : null;
                // A missing kind is looked up as null. A kind not listed in DESCRIPTION_KINDS
                // gives -1, and its text is dropped.
                int i = Arrays.asList(InformationDesc.DESCRIPTION_KINDS).indexOf(kind);
                if (i >= 0) {
                    descriptions[i] = e.getTextContent().trim();
                }
            } else if (name.equals("icon") && icon == null) {
                // Later icon elements fail this branch's null check and match no other branch, so
                // they are ignored.
                icon = new URL(codebase, e.getAttribute("href"));
            } else if (name.equals("offline-allowed")) {
                offlineAllowed = true;
            } else if (name.equals("shortcut")) {
                // A missing online attribute reads as "", so online is true unless the attribute
                // is exactly "false". Desktop is true when any desktop element lies under the
                // shortcut.
                shortcut = new ShortcutDesc(!e.getAttribute("online").equals("false"),
                        e.getElementsByTagName("desktop").getLength() > 0);
            } else if (name.equals("association")) {
                associations.add(buildAssociation(e, codebase));
            }
        }
        return new LaunchDesc(new InformationDesc(title, descriptions, icon,
                offlineAllowed, shortcut, associations), location, source);
    }

    private static Association buildAssociation(Element e, URL codebase) throws Exception {
        Association ass = new Association();
        List<String> extensions = new ArrayList<String>();
        // For "note nte" this gives [".note", ".nte"]. A missing attribute splits into one empty
        // string, which gives the extension ".".
        for (String extension : e.getAttribute("extensions").trim().split("\\s+")) {
            extensions.add("." + extension);
        }
        ass.setFileExtList(extensions);
        ass.setMimeType(e.getAttribute("mime-type"));
        // Takes the first description anywhere beneath the association, not just a direct child.
        Element description = (Element) e.getElementsByTagName("description").item(0);
        if (description != null) {
            ass.setDescription(description.getTextContent().trim());
        }
        Element iconElement = (Element) e.getElementsByTagName("icon").item(0);
        if (iconElement != null) {
            // the icon is fetched into the cache; bundles copy it from there
            URL icon = new URL(codebase, iconElement.getAttribute("href"));
            File file = ResourceProvider.get().cache(icon, icon);
            // When the icon can't be fetched, the icon file name stays unset.
            if (file != null) {
                ass.setIconFileName(file.getPath());
            }
        }
        return ass;
    }
}
