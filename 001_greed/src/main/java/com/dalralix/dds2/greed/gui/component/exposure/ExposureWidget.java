/*
 * Builds the widget's components into a mediator, takes the toolbar and content panels from it,
 * and lets the mediator wire them. A Swing timer then calls the mediator's refresh once a second
 * on the event thread until dispose stops it.
 */
package com.dalralix.dds2.greed.gui.component.exposure;

import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * The exposure of the open positions as a pie chart of currencies, of a currency's instruments or
 * of an instrument's positions; refreshed every second.
 */
public class ExposureWidget extends AbstractWidget {
    private static final long serialVersionUID = 1L;

    private final ExposureWidgetMediator mediator = new ExposureWidgetMediator();
    private final Timer timer;

    public ExposureWidget(Integer panelId) {
        super(panelId, "tab.exposure");
        // Must run first: the mediator's panels and buttons stay null until the builder sets them.
        new ExposureWidgetBuilder().build(mediator);
        setButtonsPanel(mediator.getToolbarPanel());
        setContentPanel(mediator.getContentPanel());
        mediator.decorate();
        timer = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mediator.refresh();
            }
        });
        timer.start();
    }

    public ExposureWidgetMediator getMediator() {
        return mediator;
    }

    @Override
    public boolean isRestorable() {
        return false;
    }

    @Override
    public void dispose() {
        // Stopped so the timer stops refreshing a disposed widget.
        timer.stop();
        super.dispose();
    }
}
