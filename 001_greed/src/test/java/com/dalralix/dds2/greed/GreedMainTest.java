package com.dalralix.dds2.greed;

import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.MouseController;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class GreedMainTest {

    private static ClientForm form;
    private static ClientFormLayoutManager layout;

    @BeforeClass
    public static void openWindow() throws Exception {
        GreedContext.put(GreedContext.PROPERTIES, GreedMain.loadProperties());
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "tester");
        SwingUtilities.invokeAndWait(() -> {
            form = GreedMain.createClientForm();
            form.setVisible(true);
        });
        layout = form.getLayoutManager();
    }

    @Test
    public void windowOpensWithItsThreeAreasAndMenus() {
        assertTrue(form.getJMenuBar().getMenuCount() >= 5);
        assertTrue(SwingUtilities.isDescendingFrom(layout.getLeftContainerController().getContentPanel(), form));
        assertTrue(layout.getTopDockableTree().getTreeDockablesCount() > 0);
        assertTrue(SwingUtilities.isDescendingFrom(layout.getBottomDockableTree(), form));
        assertTrue(GreedContext.getFramesController().getDockableById(3) != null);
    }

    @Test
    public void savedWorkspaceHoldsTheLayoutOfTheWindow() throws Exception {
        File file = File.createTempFile("workspace", ".xml");
        file.deleteOnExit();
        ((ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE)).addRecentWorkspaceFile(file);
        SwingUtilities.invokeAndWait(MouseController::saveWorkspace);
        String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(saved.contains("<node name=\"BottomContainer\">") && saved.contains("<node name=\"dockingSection\">"));
    }
}
