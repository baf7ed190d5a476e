// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl;

import java.io.File;

/** A strategy, indicator or plugin as the workspace knows it: its source and compiled files and their state. */
public abstract class ServiceWrapper {
    private File sourceFile;
    private File binaryFile;
    private boolean newUnsaved;
    private boolean modified;
    private String templateName;

    public File getSourceFile() {
        return sourceFile;
    }

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    /** The compiled file; when none was set, the .jfx that the compiler wrote beside the source, if any. */
    public File getBinaryFile() {
        if (binaryFile == null && sourceFile != null) {
            String name = sourceFile.getName();
            int dot = name.lastIndexOf('.');
            File packed = new File(sourceFile.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".jfx");
            if (packed.isFile()) {
                return packed;
            }
        }
        return binaryFile;
    }

    public void setBinaryFile(File binaryFile) {
        this.binaryFile = binaryFile;
    }

    public boolean isNewUnsaved() {
        return newUnsaved;
    }

    public void setNewUnsaved(boolean newUnsaved) {
        this.newUnsaved = newUnsaved;
    }

    public boolean isModified() {
        return modified;
    }

    public void setIsModified(boolean modified) {
        this.modified = modified;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * The file name (source first, then binary, with its extension); a new file without one takes its template's
     * name. A modified one is marked with a leading "*".
     */
    public String getName() {
        File file = sourceFile != null ? sourceFile : getBinaryFile();
        String name = file != null ? file.getName() : (templateName != null ? templateName : "Untitled");
        return modified ? "*" + name : name;
    }

    /** Remote wrappers (run on the strategy server from a file id) answer true. */
    public boolean isRemote() {
        return false;
    }

    @Override
    public String toString() {
        return getName();
    }
}
