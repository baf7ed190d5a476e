/*
 * Builds a one-row search bar, a keywords field plus a search button, for filtering news. Pressing
 * the button, or Enter in the field while the button is enabled, runs the caller's filter function
 * and then records the keywords just searched. The filter-change callback hides the bar for the
 * ONLINE time frame. It enables the button only when there are keywords now or the last search had
 * some, so a user can clear the field and search again to drop a keyword filter.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.NewsFilter;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.panel.CommonPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeywordsTextFieldPanel extends CommonPanel implements INewsFilterChangeListener {

    private static final long serialVersionUID = 3171031661910364685L;
    private static final Logger LOGGER = LoggerFactory.getLogger(KeywordsTextFieldPanel.class);

    private final KeywordsTextField<NewsFilter> keywordsTextField;
    private final JButton searchButton;

    /**
     * Copy of the keywords used by the last search that completed; it stays null until the first
     * search.
     */
    private Set<String> lastRequestedKeywords;

    public KeywordsTextFieldPanel(final NewsFilter newsFilter, final Callable<Void> filterFunction) {
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        // The field gets this panel as its INewsFilterChangeListener.
        keywordsTextField = new KeywordsTextField<NewsFilter>(newsFilter, this);
        keywordsTextField.setLafPropertyFont("CommonLabel.cjkvFont");
        add(Box.createHorizontalStrut(15));
        add(keywordsTextField);

        ActionListener filterActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    filterFunction.call();
                    // The snapshot is taken only after the filter function returns. If the
                    // function throws, the catch below logs it, and both this set and the button
                    // state stay as they were.
                    lastRequestedKeywords = new HashSet<String>(newsFilter.getKeywords());
                    newsFilterChanged(newsFilter);
                } catch (Exception exc) {
                    LOGGER.warn("Unable to call filter function", exc);
                }
            }
        };

        searchButton = new CommonButton("button.search", CommonButton.ButtonType.GREEN) {

            private static final long serialVersionUID = -4931185883965682556L;

            {
                setAllSizes(new Dimension(100, 25));
                addActionListener(filterActionListener);
            }

        };

        keywordsTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int key = e.getKeyCode();
                // Enter acts as a click only while the button is enabled, so it follows the same
                // keywords rule as the button.
                if (searchButton.isEnabled() && key == KeyEvent.VK_ENTER) {
                    searchButton.doClick();
                }
            }
        });
        add(Box.createHorizontalStrut(5));
        add(searchButton);
        // This call runs last because newsFilterChanged reads searchButton, which must exist
        // first. It sets the panel's initial visibility and the button's enabled state.
        newsFilterChanged(newsFilter);
    }

    @Override
    public void newsFilterChanged(NewsFilter filter) {
        setVisible(NewsFilter.TimeFrame.ONLINE != filter.getTimeFrame());
            // search button is enabled when keywords are entered or the last search used keywords
            Set<String> keywords = filter.getKeywords();
            // Example: after a search for {oil}, clearing the field gives empty keywords but a
            // last search of {oil}, so the button stays enabled. Searching with the empty set then
            // makes both empty and disables the button.
            boolean searchButtonEnabled = !ObjectUtils.isNullOrEmpty(keywords)
                || !ObjectUtils.isNullOrEmpty(lastRequestedKeywords);
            searchButton.setEnabled(searchButtonEnabled);
    }

}
