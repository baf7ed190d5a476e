package com.dalralix.dds2.greed.agent.strategy.ide;

import com.dalralix.dds2.greed.agent.strategy.ide.api.Editor;
import com.dalralix.dds2.greed.agent.strategy.ide.api.FileChangeListener;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens source editors and keeps them by panel id, so that the widget of a panel finds its
 * editor again and closing it drops the editor.
 */
public class EditorFactory {

    private static final EditorFactory REGISTRY = new EditorFactory();

    private final Map<Integer, Editor> editors = new ConcurrentHashMap<>();

    public static EditorFactory getRegistry() {
        return REGISTRY;
    }

    /**
     * An editor of the file; a null or missing file starts with the template text, if any.
     *
     * @param mimeType the syntax, as "text/java"
     */
    public Editor openEditor(int panelId, File file, String template, FileChangeListener listener,
            ServiceSourceType type, String mimeType) {
        SourceEditor editor = new SourceEditor(file, mimeType);
        if ((file == null || !file.isFile()) && template != null) {
            editor.setText(template);
        }
        return register(panelId, editor, listener);
    }

    /** An editor of text held in memory (a downloaded source), not tied to a file. */
    public Editor openEditor(int panelId, byte[] source, String template, FileChangeListener listener,
            ServiceSourceType type, String mimeType) {
        SourceEditor editor = new SourceEditor(null, mimeType);
        editor.load(new String(source, java.nio.charset.StandardCharsets.UTF_8));
        return register(panelId, editor, listener);
    }

    private Editor register(int panelId, Editor editor, FileChangeListener listener) {
        if (listener != null) {
            editor.addFileChangeListener(listener);
        }
        editors.put(panelId, editor);
        return editor;
    }

    /** The editor open in that panel, or null. */
    public Editor getEditor(int panelId) {
        return editors.get(panelId);
    }

    public void closeEditor(int panelId) {
        editors.remove(panelId);
    }
}
