package com.dalralix.dds2.greed.agent.strategy.ide.api;

import java.io.File;

import javax.swing.JComponent;

/**
 * A source editor: the text of one file, which it loads, tells apart from the saved text and
 * saves.
 */
public interface Editor {

    JComponent getGUIComponent();

    void setEditable(boolean editable);

    /** The file the text is saved to; null for text not yet saved. */
    File getFile();

    String getText();

    void setText(String text);

    /** True when the text differs from what was last loaded or saved. */
    boolean contentWasModified();

    /** Writes the text to its file (a new file is asked for when there is none). */
    boolean save();

    /** Writes the text to the given file, which becomes the editor's file. */
    boolean saveAs(File file);

    void addFileChangeListener(FileChangeListener listener);

    void removeFileChangeListener(FileChangeListener listener);
}
