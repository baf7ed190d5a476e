/*
 * Fills a docking tabbed pane with twelve tabs and selects the last one before the frame has its
 * final size. It then checks, on the event thread, that the strip's viewport covers the selected
 * tab and the one before it, and that a scroll button measures at least 20 by 20.
 */
package com.dalralix.dds2.greed.gui.docking.components.tabbedpane;

import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.gui.docking.components.ClientDockingComponentFacade;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CustomTabbedPaneUITest {

    /** A strip that the docking area fills before it has a size shows the tabs before the selected one; its buttons can be clicked. */
    @Test
    public void stripScrollsOnlyAsFarAsTheSelectedTabNeeds() throws Exception {
        JFrame frame = new JFrame();
        JTabbedPane pane = new ClientDockingComponentFacade().createTabbedPane();
        // The pane is built and laid out on the event thread; packing happens before setSize, so
        // the strip is first laid out at another size.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < 12; i++) {
                pane.addTab("Tab number " + i, new JPanel());
            }
            pane.setSelectedIndex(11);
            frame.add(pane);
            frame.pack();
            frame.setSize(700, 300);
            frame.validate();
        });
        // A second invokeAndWait runs after the layout work queued by the first one.
        SwingUtilities.invokeAndWait(() -> {
            boolean viewport = false;
            boolean button = false;
            for (Component child : pane.getComponents()) {
                if (child instanceof JViewport) {
                    viewport = true;
                    assertTrue(child.getBounds().contains(pane.getBoundsAt(11)));
                    assertTrue(child.getBounds().contains(pane.getBoundsAt(10)));
                } else if (child instanceof CommonTabScrollButton) {
                    button = true;
                    assertTrue(child.getWidth() >= 20 && child.getHeight() >= 20);
                }
            }
            // The frame is disposed before the final assertion, so a missing viewport or button
            // still releases it. Assertion failures inside the loop skip this step.
            frame.dispose();
            assertTrue(viewport && button);
        });
    }
}
