/*
 * Reads a JNLP descriptor from a URL into memory, parses it with SAX and keeps the codebase and
 * version attributes of the jnlp element. Each extension element becomes an
 * ExtensionVersionLoader. That loader resolves its href against this loader's getCodebase() and
 * recursively loads the extension descriptor through a new JNLPVersionLoader. getVersion and
 * getCodebase return the first non-null value among the extensions in document order, falling back
 * to this descriptor's own value. All loading happens in the constructor, so a failing extension
 * makes the whole load fail.
 */
package com.dalralix.dds2.greed.gui.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @brief Loads JNLP descriptor, parses it and provide access to its properties: version and codebase, including
 *        extensions properties.
 */
public class JNLPVersionLoader {

    private String                      version;
    private String                      codebase;

    /**
     * Filled in document order while parsing. Because getCodebase consults this list, a relative
     * extension href is resolved against the codebase of an earlier extension when one has it, not
     * against the jnlp element's codebase.
     */
    private final List<ExtensionVersionLoader> extensionVersionLoaders = new ArrayList<>();

    /**
     * Public constructor
     *
     * @param url  JNLP file URL location
     * @throws Exception
     */
    public JNLPVersionLoader(URL url) throws Exception {
        try (InputStream inputStream = url.openStream()) {
            createDescriptor(inputStream);
        }
    }

    public String getVersion() {
        for(ExtensionVersionLoader extVersionLoader: this.extensionVersionLoaders) {
            String extensionVersion = extVersionLoader.getVersionLoader().getVersion();
            if (extensionVersion != null) {
                return extensionVersion;
            }
        }
        return this.version;
    }

    public String getCodebase() {
        for(ExtensionVersionLoader descr: this.extensionVersionLoaders) {
            String extensionCodebase = descr.getVersionLoader().getCodebase();
            if(extensionCodebase != null) {
                return extensionCodebase;
            }
        }
        return this.codebase;
    }

    private void createDescriptor(InputStream in) throws Exception {

        // The whole descriptor is buffered through 4 KB reads and then parsed from the byte array.
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int n = 0;
        while ((n = in.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        byte[] jnlpRawBytes = output.toByteArray();
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // the descriptor comes from the network, so external entities and DTDs are not resolved
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        XMLReader rd = parserFactory.newSAXParser().getXMLReader();
        JnlpXmlFileHandler visitor = new JnlpXmlFileHandler();
        rd.setContentHandler(visitor);
        try (ByteArrayInputStream bIn = new ByteArrayInputStream(jnlpRawBytes)) {
            rd.parse(new InputSource(bIn));
        }
    }

    private interface DescriptorElementHandler {

        void handle(String elementName, Attributes elementAttrs);
    }

    private class JnlpXmlFileHandler extends DefaultHandler {

        /**
         * Handlers are looked up by raw qualified name, so only elements named exactly "jnlp" and
         * "extension" are acted on; all others are ignored.
         */
        private final Map<String, DescriptorElementHandler> handlers = new HashMap<>();

        private JnlpXmlFileHandler() {

            handlers.put("jnlp", new DescriptorElementHandler() {
                @Override
                public void handle(String elementName, Attributes elementAttrs) {
                    // These write the outer loader's fields: a later jnlp element would overwrite
                    // them, and a missing attribute leaves null.
                    codebase = elementAttrs.getValue("codebase");
                    version  = elementAttrs.getValue("version");
                }
            });

            handlers.put("extension", new DescriptorElementHandler() {
                @Override
                public void handle(String elementName, Attributes elementAttrs) {
                    try {
                        extensionVersionLoaders.add(new ExtensionVersionLoader(JNLPVersionLoader.this, elementAttrs));
                    }
                    catch (Exception e) {
                        // Any failure, including a relative href when no codebase is known yet, is
                        // rethrown as an unchecked exception that carries only the original
                        // message.
                        throw new IllegalArgumentException(String.format("Detected invalid JNLP extension descriptor. Reason: %s", e.getMessage()));
                    }
                }
            });
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            DescriptorElementHandler handler = handlers.get(qName);
            if(handler != null) {
                handler.handle(qName, atts);
            }
        }
    }
}
