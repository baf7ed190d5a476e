// Stand-in for the UI library's file-chooser filter base: accepts directories and files whose extension is one of getExtension() ("a|b|c"), ignoring case.
package com.dalralix.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class AbstractFileFilter extends FileFilter {

    /** One or more extensions without the dot, separated by '|'. */
    public abstract String getExtension();

    @Override
    public boolean accept(File f) {
        if (f == null) {
            return false;
        }
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String extension = name.substring(dot + 1);
        for (String allowed : getExtension().split("\\|")) {
            if (allowed.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }
}
