package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.BasicDecoratedFrame;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The news window used when news is not docked: one at a time. Closing it ends its subscription
 * and tells the listener it was opened with.
 */
public class NewsFrame extends BasicDecoratedFrame {

    private static final long serialVersionUID = 1L;

    private static NewsFrame instance;

    private final DowJonesNewsPanel newsPanel;

    private NewsFrame(final ActionListener closeListener) {
        setTitle("tab.dowjones.news");
        newsPanel = new DowJonesNewsPanel();
        setContentPane(newsPanel);
        setSize(new Dimension(800, 500));
        setLocationRelativeTo((JFrame) GreedContext.get(GreedContext.CLIENT_GUI));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                synchronized (NewsFrame.class) {
                    if (instance == NewsFrame.this) {
                        instance = null;
                    }
                }
                newsPanel.unsubscribe();
                if (closeListener != null) {
                    closeListener.actionPerformed(new ActionEvent(NewsFrame.this, ActionEvent.ACTION_PERFORMED, "close"));
                }
            }
        });
    }

    /** The open news window, or null. */
    public static synchronized NewsFrame getInstance() {
        return instance;
    }

    /** The open news window, or a new one shown now whose closing calls the listener. */
    public static synchronized NewsFrame getInstance(ActionListener closeListener) {
        if (instance == null) {
            instance = new NewsFrame(closeListener);
            instance.setVisible(true);
        }
        return instance;
    }

    public DowJonesNewsPanel getNewsPanel() {
        return newsPanel;
    }
}
