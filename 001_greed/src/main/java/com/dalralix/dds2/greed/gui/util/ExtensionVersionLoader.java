package com.dalralix.dds2.greed.gui.util;

import java.net.URI;
import java.net.URL;

import org.xml.sax.Attributes;

/**
 * @brief Loads the version descriptor of a JNLP extension.
 */

public class ExtensionVersionLoader {

    private JNLPVersionLoader  versionLoader;

    /**
     * Public constructor
     *
     * @param jnlpDescriptor  descriptor to which extension belongs to
     * @param extensionAttrs  attributes which extension descriptor contains.
     * @throws Exception
     */
    public ExtensionVersionLoader(JNLPVersionLoader jnlpDescriptor, Attributes extensionAttrs) throws Exception {

        final URL url = parseExtensionUrl(jnlpDescriptor.getCodebase(), extensionAttrs.getValue("href"));
        this.versionLoader = new JNLPVersionLoader(url);
    }

    public JNLPVersionLoader getVersionLoader() {
        return this.versionLoader;
    }

    private URL parseExtensionUrl(String jnlpDecriptorCodebase,
                                  String extensionHref) throws Exception {
        final URI uri = new URI(extensionHref);
        if(uri.isAbsolute()) {
            return uri.toURL();
        }
        else {
            String url = jnlpDecriptorCodebase;
            if(!jnlpDecriptorCodebase.endsWith("/") && !extensionHref.startsWith("/")) {
                url += "/";
            }
            url += extensionHref;
            return new URL(url);
        }
    }
}
