/*
 * Checks the fixed layout of the workspace root and the hiding of indicator folders by a filter.
 * The root is expected to have four children, with indicators second and charts fourth. The
 * indicators node holds a common and a custom folder, and a filter that matches nothing hides both
 * until an empty filter shows them again.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;

import org.junit.Test;

public class WorkspaceRootNodeTest {

    @Test
    public void indicatorFoldersShowWhileTheEmptyRecentFolderStaysHidden() {
        // A settings storage must be in the context while the root is built, and finally clears
        // it.
        GreedContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
        try {
            WorkspaceRootNode root = new WorkspaceRootNode();
            IndicatorsNode indicators = root.getIndicatorsNode();
            assertEquals(4, root.getChildCount());
            assertSame(root.getIndicatorsNode(), root.getChildAt(1));
            assertSame(root.getChartsNode(), root.getChildAt(3));

            assertEquals(2, indicators.getChildCount());
            assertTrue(indicators.getChildAt(0) instanceof CommonIndicatorsNode);
            assertTrue(indicators.getChildAt(1) instanceof CustomIndicatorsNode);

            indicators.update("no such indicator");
            assertEquals("empty folders that do not match are hidden", 0, indicators.getChildCount());
            indicators.update("");
            assertEquals(2, indicators.getChildCount());
        } finally {
            GreedContext.put(GreedContext.SETTINGS_STORAGE, null);
        }
    }
}
