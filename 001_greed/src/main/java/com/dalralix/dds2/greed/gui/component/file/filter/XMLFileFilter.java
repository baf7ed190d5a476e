/*
 * Accepts names ending in ".xml" and any directory. The description it shows is empty unless one
 * is passed to the constructor.
 */
package com.dalralix.dds2.greed.gui.component.file.filter;

import com.dalralix.util.AbstractFileFilter;

import java.io.File;

/**
 * This is the File filter for XML files.
 * 
 */
public class XMLFileFilter extends AbstractFileFilter {

    /**
     * Extension.
     */
    public final static String EXTENSION = "xml";

    private final String description;

    public XMLFileFilter(String description) {
        this.description = description;
    }

    public XMLFileFilter() {
        this("");
    }

    @Override
    public boolean accept(File f) {
        // A null file is rejected before getName is called. The suffix test is case-sensitive, so
        // "DATA.XML" is rejected.
        return ((f != null) && (f.getName() != null) && ((f.getName().endsWith("." + getExtension())) || (f.isDirectory())));
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getExtension() {
        return EXTENSION;
    }
}
