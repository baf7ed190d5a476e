/*
 * Wraps a service's source file in an editor taken from the editor registry, with a save and a
 * compile button above it. The editor's file callback writes each file it reports back into the
 * ServiceWrapper, so the wrapper follows the file the editor works on. Compile runs save first. It
 * publishes a CompileAndRunAction only when saving succeeds, passing the workspace tree node found
 * under this panel's id.
 */
package com.dalralix.dds2.greed.gui.component.chart;

import com.dalralix.api.impl.ServiceWrapper;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.CompileAndRunAction;
import com.dalralix.dds2.greed.agent.strategy.ide.EditorFactory;
import com.dalralix.dds2.greed.agent.strategy.ide.api.Editor;
import com.dalralix.dds2.greed.agent.strategy.ide.api.FileChangeListener;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.AbstractServiceTreeNode;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;

/**
 * The source of a strategy, indicator or plugin in an editor, with buttons to save and to compile
 * it. Compiler messages go to the messages panel.
 */
public class ServiceSourceEditorPanel extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    private final int panelId;
    private final ServiceWrapper serviceWrapper;
    private final ServiceSourceType serviceSourceType;
    private final Editor editor;

    public ServiceSourceEditorPanel(int panelId, ServiceWrapper serviceWrapper, ServiceSourceType serviceSourceType) {
        super(new BorderLayout());
        this.panelId = panelId;
        this.serviceWrapper = serviceWrapper;
        this.serviceSourceType = serviceSourceType;
        // The callback ignores its settings argument and only records the reported file in the
        // wrapper.
        editor = EditorFactory.getRegistry().openEditor(panelId, serviceWrapper.getSourceFile(), null,
                (file, settings) -> serviceWrapper.setSourceFile(file), serviceSourceType, "text/java");

        JButton saveButton = new JButton(LocalizationManager.getText("save.button.text"));
        saveButton.addActionListener(e -> save());
        JButton compileButton = new JButton(LocalizationManager.getText("button.compile"));
        compileButton.addActionListener(e -> compile());
        TransparentPanel buttons = new TransparentPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(saveButton);
        buttons.add(compileButton);
        add(buttons, BorderLayout.NORTH);
        add(editor.getGUIComponent(), BorderLayout.CENTER);
    }

    public Editor getEditor() {
        return editor;
    }

    public ServiceWrapper getServiceWrapper() {
        return serviceWrapper;
    }

    public ServiceSourceType getServiceSourceType() {
        return serviceSourceType;
    }

    public int getPanelId() {
        return panelId;
    }

    /** Saves the text to the source file when it changed; false when it could not be saved. */
    public boolean save() {
        // Nothing is written when the text is unchanged and already has a file; a source with no
        // file yet goes through editor.save even when untouched.
        if (!editor.contentWasModified() && editor.getFile() != null) {
            return true;
        }
        boolean saved = editor.save();
        if (saved) {
            // On success the wrapper takes the editor's file, which can differ from the old one
            // after a first save, and its unsaved and modified flags are cleared; on failure the
            // wrapper is left as it was.
            serviceWrapper.setSourceFile(editor.getFile());
            serviceWrapper.setNewUnsaved(false);
            serviceWrapper.setIsModified(false);
        }
        return saved;
    }

    /** Saves, then compiles the source to its pack. */
    public void compile() {
        // A failed save stops here, so text that could not be saved is never compiled; the tree
        // node is looked up by this panel's id, not by the wrapper.
        if (save()) {
            AbstractServiceTreeNode<?> node = GreedContext.getWorkspaceJTree().getWorkspaceRoot().getServiceByPanelId(panelId);
            GreedContext.publishEvent(new CompileAndRunAction(this, serviceWrapper, node, false, null));
        }
    }

    public void addFileChangeListener(FileChangeListener listener) {
        editor.addFileChangeListener(listener);
    }
}
