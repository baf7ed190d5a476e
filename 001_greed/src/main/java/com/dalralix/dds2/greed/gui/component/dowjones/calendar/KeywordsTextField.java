/*
 * Edits a news filter's keyword set as space-separated text. `refresh` writes the keywords into
 * the field. A document listener rebuilds the set after every edit. `checkTimeFrame` disables the
 * field when the filter's time frame is ONLINE.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.calendar;

import com.dalralix.api.NewsFilter;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.textfield.CommonTextField;

import java.util.Collections;
import java.util.Set;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class KeywordsTextField<NewsFilterClass extends NewsFilter> extends CommonTextField {

    private static final long serialVersionUID = -8876242773917191913L;

    private NewsFilterClass filter;

    public KeywordsTextField(NewsFilterClass filter) {
        // This runs before the listener is added, so the initial `setText` does not trigger
        // `update`.
        refresh(filter);
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }
        });
        checkTimeFrame();
    }

    public void refresh(NewsFilterClass filter) {
        this.filter = filter;
        final StringBuilder text = new StringBuilder();
        for (final String keyword : filter.getKeywords()) {
            // Each keyword is followed by a space, so {"eur","usd"} becomes "eur usd ". `split("
            // ")` drops the trailing empty string and gives back ["eur","usd"].
            text.append(keyword).append(" ");
        }
        this.setText(text.toString());
    }

    private void update() {
        Set<String> keywords = filter.getKeywords();
        // The set returned by `getKeywords` is cleared and refilled in place; the filter is not
        // given a new set.
        keywords.clear();
        String text = getText();
        if (!ObjectUtils.isNullOrEmpty(text)) {
            Collections.addAll(keywords, text.split(" "));
        }
    }

    public void checkTimeFrame() {
        // This check runs only when called, and within this class only from the constructor.
        this.setEnabled(NewsFilter.TimeFrame.ONLINE != filter.getTimeFrame());
    }
}
