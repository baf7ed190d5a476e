/*
 * Text field that writes its text into the news filter's keyword set on every insert, removal or
 * attribute change. It then passes that same filter to the given listener.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.NewsFilter;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.textfield.CleanableTextField;

import java.awt.Dimension;
import java.util.Collections;
import java.util.Set;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class KeywordsTextField<T extends NewsFilter> extends CleanableTextField {

    private static final long serialVersionUID = -8876242773917191913L;
    private final T filter;
    private final INewsFilterChangeListener newsFilterChangeListener;

    public KeywordsTextField(T filter, INewsFilterChangeListener newsFilterChangeListener) {
        this.filter = filter;
        this.newsFilterChangeListener = newsFilterChangeListener;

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
            public void changedUpdate(DocumentEvent e) {
                update();
            }
        });

        setAllSizes(new Dimension(250, 22));
    }

    /**
     * Clears and refills the filter's own keyword set in place, so the listener always receives
     * the filter given to the constructor. The text is split on single spaces: "oil  gold" gives
     * "oil", an empty string and "gold". Empty text leaves the set empty.
     */
    private void update() {
        Set<String> keywords = filter.getKeywords();
        keywords.clear();
        String text = getText();
        if (!ObjectUtils.isNullOrEmpty(text)) {
            Collections.addAll(keywords, text.split(" "));
        }
        newsFilterChangeListener.newsFilterChanged(filter);
    }

}
