/*
 * Edits a NewsFilter's keyword set through the text of a field. refresh writes the keywords as
 * space-separated text, and every document change clears the set and refills it by splitting that
 * text. The field is disabled while the filter's time frame is ONLINE. checkTimeFrame must be
 * called again whenever the time frame changes.
 */
package com.dalralix.dds2.greed.gui.component.dowjones;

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

    public KeywordsTextField(final NewsFilterClass filter) {
        super();
        // Runs before the listener is attached, so the first setText does not write back into the
        // filter.
        refresh(filter);

        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }
        });
        
        checkTimeFrame();
    }

    public void refresh(final NewsFilterClass filter) {
        this.filter = filter;
        StringBuilder text = new StringBuilder();
        for (String keyword : filter.getKeywords()) {
            // Each keyword is followed by a space, so {a, b} shows as "a b ", in the set's own
            // order.
            text.append(keyword).append(" ");//NOSONAR
        }
        // On later calls the listener is attached, so this setText fires update and re-parses the
        // text into the new filter's set.
        setText(text.toString());       
    }

    private void update() {
        Set<String> keywords = filter.getKeywords();
        keywords.clear();
        String text = getText();
        if (!ObjectUtils.isNullOrEmpty(text)) {
            // split drops trailing empty strings but keeps inner ones. So "a b " gives [a, b],
            // while "a  b" also adds an empty keyword.
            Collections.addAll(keywords, text.split(" "));
        }        
    }   
    
    public void checkTimeFrame() {
        setEnabled(NewsFilter.TimeFrame.ONLINE != filter.getTimeFrame());
    }
}
