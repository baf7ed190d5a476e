package com.dalralix.dds2.greed.gui.helpers.ddimport;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.MouseController;
import com.dalralix.dds2.greed.util.NotificationUtils;
import com.dalralix.ui.l10n.LocalizationManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the files dropped on the main window: a stored workspace (a saved workspace or one of its
 * backups) replaces the current one.
 */
public final class FileDDImportManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileDDImportManager.class);

    private static final FileDDImportManager INSTANCE = new FileDDImportManager();

    private FileDDImportManager() {
    }

    public static FileDDImportManager getInstance() {
        return INSTANCE;
    }

    public static boolean isXML(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".xml");
    }

    /** True for a stored preferences file that holds the workspace node. */
    public boolean isWorkspaceXMLFile(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return text.contains("<preferences") && text.contains("<node name=\"" + SettingsNode.CROSS_PLATFORM_SECTION.getTagTitle() + "\"");
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }

    /** True for a workspace backup that the platform wrote. */
    public boolean isWorkspaceBackupFile(File file) {
        return file.getName().startsWith("workspace_") && isXML(file) && isWorkspaceXMLFile(file);
    }

    public void processFile(File file) {
        if (isXML(file) && isWorkspaceXMLFile(file)) {
            MouseController.openWorkspace(file);
        } else {
            NotificationUtils.getInstance().postErrorMessage(file.getName() + " " + LocalizationManager.getText("is.empty.or.invalid.format"));
        }
    }
}
