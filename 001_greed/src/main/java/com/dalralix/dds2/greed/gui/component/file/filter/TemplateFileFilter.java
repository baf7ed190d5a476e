/*
 * Accepts files whose names end in ".tmpl", plus any directory so the user can browse folders, and
 * shows the description passed to the constructor.
 */
package com.dalralix.dds2.greed.gui.component.file.filter;

import com.dalralix.util.AbstractFileFilter;

import java.io.File;

/**
 * This is the File filter for template files.
 */
public class TemplateFileFilter extends AbstractFileFilter {
    private final String description;

    public TemplateFileFilter(String description) {
        this.description = description;
    }

    public String getExtension() {
        return "tmpl";
    }

    public boolean accept(File f) {
        // A null file is rejected. The suffix test is case-sensitive, so "a.TMPL" is rejected.
        return ((f != null) && (f.getName() != null) && ((f.getName().endsWith("." + getExtension())) || (f
                .isDirectory())));
    }

    public String getDescription() {
        return description;
    }
}
