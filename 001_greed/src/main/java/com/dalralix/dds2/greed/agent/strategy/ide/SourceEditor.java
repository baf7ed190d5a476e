/*
 * Wraps a syntax-highlighting text area in a scroll pane and remembers the text last loaded or
 * saved; any difference from it counts as a modification. Saving writes the text as UTF-8, and an
 * editor without a file first asks for one in a save dialog. When a save goes to a different file,
 * the editor takes that file and tells each listener whether it had no file until then.
 */
package com.dalralix.dds2.greed.agent.strategy.ide;

import com.dalralix.dds2.greed.agent.strategy.ide.api.Editor;
import com.dalralix.dds2.greed.agent.strategy.ide.api.FileChangeListener;
import com.dalralix.dds2.greed.agent.strategy.ide.api.FileChangeSettingsBean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A syntax-highlighting text editor of one source file.
 */
class SourceEditor implements Editor {

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceEditor.class);

    private final RSyntaxTextArea textArea = new RSyntaxTextArea(25, 80);
    private final RTextScrollPane scrollPane = new RTextScrollPane(textArea);
    /**
     * Copy-on-write, so a listener may add or remove listeners while being told of a file change.
     */
    private final List<FileChangeListener> listeners = new CopyOnWriteArrayList<>();
    private File file;
    /**
     * The text of the last load or successful save; contentWasModified compares the area's text
     * with it.
     */
    private String savedText = "";

    SourceEditor(File file, String mimeType) {
        this.file = file;
        // A null mime type falls back to Java highlighting.
        textArea.setSyntaxEditingStyle(mimeType == null ? SyntaxConstants.SYNTAX_STYLE_JAVA : mimeType);
        textArea.setCodeFoldingEnabled(true);
        textArea.setTabSize(4);
        // A missing file leaves the area empty, and a read failure is only logged, which also
        // gives an empty editor.
        if (file != null && file.isFile()) {
            try {
                load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                LOGGER.error("Cannot read " + file, e);
            }
        }
    }

    /** Shows the text as the saved state. */
    void load(String text) {
        textArea.setText(text);
        textArea.setCaretPosition(0);
        // Clearing the undo history keeps undo from stepping back past the loaded text.
        textArea.discardAllEdits();
        savedText = text;
    }

    @Override
    public JComponent getGUIComponent() {
        return scrollPane;
    }

    @Override
    public void setEditable(boolean editable) {
        textArea.setEditable(editable);
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getText() {
        return textArea.getText();
    }

    @Override
    public void setText(String text) {
        // Unlike load, this leaves savedText as it was, so text set here, such as a template,
        // counts as modified until saved.
        textArea.setText(text);
        textArea.setCaretPosition(0);
    }

    @Override
    public boolean contentWasModified() {
        return !savedText.equals(textArea.getText());
    }

    @Override
    public boolean save() {
        if (file == null) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new FileNameExtensionFilter("Java", "java"));
            if (chooser.showSaveDialog(scrollPane) != JFileChooser.APPROVE_OPTION) {
                // Cancelling the dialog saves nothing and returns false.
                return false;
            }
            File chosen = chooser.getSelectedFile();
            if (!chosen.getName().endsWith(".java")) {
                // A name chosen without the extension gets .java appended: Foo becomes Foo.java in
                // the same folder.
                chosen = new File(chosen.getParentFile(), chosen.getName() + ".java");
            }
            return saveAs(chosen, true);
        }
        return saveAs(file, false);
    }

    @Override
    public boolean saveAs(File newFile) {
        // Listeners are told of a new strategy only when the editor had no file before this save.
        return saveAs(newFile, file == null);
    }

    private boolean saveAs(File newFile, boolean newStrategy) {
        String text = textArea.getText();
        try {
            Files.write(newFile.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LOGGER.error("Cannot save " + newFile, e);
            return false;
        }
        // Set only after the write succeeded, so a failed save leaves the content marked as
        // modified.
        savedText = text;
        // Saving again to the same file tells no listener; with no file before, equals is false
        // and the listeners are told.
        if (!newFile.equals(file)) {
            file = newFile;
            for (FileChangeListener listener : listeners) {
                listener.fileChanged(newFile, new FileChangeSettingsBean(newStrategy));
            }
        }
        return true;
    }

    @Override
    public void addFileChangeListener(FileChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeFileChangeListener(FileChangeListener listener) {
        listeners.remove(listener);
    }
}
