/*
 * Hosts an exposure widget, made with a fresh chart id, in a frame with a fixed starting size.
 * display centres the frame over the main client window taken from GreedContext and shows it.
 * Closing disposes of the frame, which fires windowClosed, and that disposes of the widget.
 */
package com.dalralix.dds2.greed.gui.component.detached;

import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.exposure.ExposureWidget;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The currency exposure window (Reports menu): the exposure widget in a window of its own.
 */
public class CurrencyExposureFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    private final ExposureWidget widget;

    public CurrencyExposureFrame() {
        super(LocalizationManager.getText("menu.item.currency.exposure"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Each frame draws its own id from IdManager, so two open frames give their widgets
        // separate ids.
        widget = new ExposureWidget(IdManager.getInstance().getNextChartId());
        getContentPane().add(widget, BorderLayout.CENTER);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                widget.dispose();
            }
        });
        setSize(600, 460);
    }

    public ExposureWidget getWidget() {
        return widget;
    }

    /** Shows the window over the main window. */
    public void display() {
        setLocationRelativeTo((Window) GreedContext.get(GreedContext.CLIENT_GUI));
        setVisible(true);
    }
}
