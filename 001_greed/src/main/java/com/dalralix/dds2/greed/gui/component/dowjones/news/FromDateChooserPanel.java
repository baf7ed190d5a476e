/*
 * A fixed-size date chooser sits 5 pixels in from the left of a horizontal row. On each filter
 * change the panel asks the chooser to check the time frame, then shows itself only while the
 * filter's time frame is SPECIFIC_DATE.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.NewsFilter;
import com.dalralix.ui.components.panel.CommonPanel;

import java.awt.Dimension;
import java.util.concurrent.Callable;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class FromDateChooserPanel extends CommonPanel implements INewsFilterChangeListener {

    private static final long serialVersionUID = 5425710393452864120L;

    private final FromDateChooser fromDateChooser;

    public FromDateChooserPanel(NewsFilter newsFilter, Callable<Void> filterFunction) {
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        fromDateChooser = new FromDateChooser(newsFilter, filterFunction);
        fromDateChooser.setAllSizes(new Dimension(150, 22));

        add(Box.createHorizontalStrut(5));
        add(fromDateChooser);
    }

    @Override
    public void newsFilterChanged(NewsFilter filter) {
        fromDateChooser.checkTimeFrame();
        setVisible(NewsFilter.TimeFrame.SPECIFIC_DATE == filter.getTimeFrame());
    }

}
