package com.dalralix.dds2.greed.gui.component;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.l10n.components.Hidable;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;
import com.dalralix.dds2.greed.gui.settings.patcher.WorkspaceSettingsPatcher;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableFileChooser;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mouse on foldable panels, and the workspace jobs of the File menu: the whole stored workspace (layout of every area, widgets,
 * charts and settings) is written to a file, read back from one, kept as a backup, or replaced by a
 * default layout.
 */
public class MouseController extends MouseAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(MouseController.class);

    private static final String WORKSPACE_EXTENSION = "xml";

    /** The header band of the panel (from startY to activeY) whose click folds or shows the content. */
    public int startY;
    public int activeY;
    private final Hidable hidable;

    /** Folds the panel's content away or shows it again on a click in its header band. */
    public MouseController(Hidable hidable) {
        this.hidable = hidable;
    }

    private boolean isInHeader(MouseEvent e) {
        return e.getY() >= startY && e.getY() <= activeY;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (isInHeader(e)) {
            hidable.switchVisibility();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        e.getComponent().setCursor(Cursor.getPredefinedCursor(isInHeader(e) ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /** Asks for a workspace file and opens it. */
    public static void openWorkspace() {
        File file = chooseFile(null, false);
        if (file != null) {
            openWorkspace(file);
        }
    }

    /** Replaces the stored workspace by the one in the file and starts the platform with it. */
    public static void openWorkspace(File file) {
        loadWorkspace(file, true);
    }

    /** Writes the workspace into the file used last; asks for one when there is none. */
    public static void saveWorkspace() {
        File file = getCurrentWorkspaceFile();
        if (file == null) {
            saveAsWorkspace();
        } else {
            saveWorkspace(file);
        }
    }

    /** Asks for a file and writes the workspace into it. */
    public static void saveAsWorkspace() {
        File file = chooseFile(null, true);
        if (file != null) {
            if (!file.getName().contains(".")) {
                file = new File(file.getPath() + "." + WORKSPACE_EXTENSION);
            }
            saveWorkspace(file);
        }
    }

    private static void saveWorkspace(File file) {
        getLayoutManager().saveState();
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            getWorkspaceNode().exportSubtree(out);
            getSettingsStorage().addRecentWorkspaceFile(file);
        } catch (Exception e) {
            showError(e);
        }
    }

    /** Keeps the current workspace as a new backup. */
    public static void createBackup() {
        getLayoutManager().saveState();
        try {
            getSettingsStorage().createWorkspaceBackup(getWorkspaceNode());
        } catch (Exception e) {
            showError(e);
        }
    }

    /** The platform's default layout, with the strategy areas where strategies are allowed. */
    public static void loadDefaultJForexWorkspace() {
        getLayoutManager().restoreDefault(true);
    }

    /** The plain default layout: the order areas, one chart and the bottom widgets. */
    public static void loadDefaultStandardWorkspace() {
        getLayoutManager().restoreDefault(false);
    }

    /** Asks for a backup file (of this platform or another one) and opens it. */
    public static void openWorkspaceBackup() {
        File file = chooseFile(null, false);
        if (file != null) {
            loadWorkspace(file, false);
        }
    }

    /** Opens the kept backup of that date. */
    public static void restoreBackup(Long backupDate) {
        File file = getSettingsStorage().getWorkspaceBackupFile(backupDate);
        if (file != null) {
            loadWorkspace(file, false);
        }
    }

    /**
     * Puts the workspace of the file into the store, carried to the current version, and starts the
     * platform again, which builds its window from the store; a file that cannot be read or carried
     * leaves everything as it is; only a file that was read goes on the open-recent list, when recent.
     */
    private static void loadWorkspace(File file, boolean recent) {
        Preferences workspaceNode = getWorkspaceNode();
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        boolean cleared = false;
        try (InputStream in = Files.newInputStream(file.toPath())) {
            workspaceNode.exportSubtree(kept);
            PreferenceUtils.clearNode(workspaceNode);
            cleared = true;
            Preferences.importPreferences(in);
            new WorkspaceSettingsPatcher(new PreferencesStorage()).patch();
            workspaceNode.flush();
        } catch (Exception e) {
            if (cleared) {
                // the stored workspace comes back as it was before the file was read
                try {
                    PreferenceUtils.clearNode(workspaceNode);
                    Preferences.importPreferences(new ByteArrayInputStream(kept.toByteArray()));
                } catch (Exception restoreException) {
                    LOGGER.error(restoreException.getMessage(), restoreException);
                }
            }
            showError(e);
            return;
        }
        if (recent) {
            getSettingsStorage().addRecentWorkspaceFile(file);
        }
        PlatformInitUtils.restartPlatform(0);
    }

    private static File getCurrentWorkspaceFile() {
        List<String> recent = getSettingsStorage().getRecentWorkspaceFiles();
        return recent.isEmpty() ? null : new File(recent.get(0));
    }

    private static File chooseFile(File folder, boolean save) {
        JFileChooser chooser = JLocalizableFileChooser.createFileChooser(null, null);
        chooser.setFileFilter(new FileNameExtensionFilter(LocalizationManager.getText("label.workspace.files"), WORKSPACE_EXTENSION));
        if (folder != null) {
            chooser.setCurrentDirectory(folder);
        }
        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        int result = save ? chooser.showSaveDialog(clientForm) : chooser.showOpenDialog(clientForm);
        return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private static void showError(Exception e) {
        LOGGER.error(e.getMessage(), e);
        CommonOptionPane.showErrorMessage((ClientForm) GreedContext.get(GreedContext.CLIENT_GUI),
            LocalizationManager.getText("joption.pane.error"), e.getLocalizedMessage(), null);
    }

    private static Preferences getWorkspaceNode() {
        return PreferenceUtils.getNode(SettingsNode.CROSS_PLATFORM_SECTION);
    }

    private static ClientSettingsStorage getSettingsStorage() {
        return (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
    }

    private static ClientFormLayoutManager getLayoutManager() {
        return (ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
    }
}
