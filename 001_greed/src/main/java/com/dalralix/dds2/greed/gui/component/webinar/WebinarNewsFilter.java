/*
 * Narrows a news filter to one fixed source: whatever sources the inherited filter holds,
 * getNewsSources reports only the webinar source.
 */
package com.dalralix.dds2.greed.gui.component.webinar;

import com.dalralix.api.INewsFilter;
import com.dalralix.api.NewsFilter;

import java.util.Collections;
import java.util.Set;

public class WebinarNewsFilter extends NewsFilter {

    private static final long serialVersionUID = 1205152750493423618L;

    public WebinarNewsFilter() {
        super();
    }
    
    public WebinarNewsFilter(WebinarNewsFilter newsFilter) {
        super(newsFilter);
    }
    
    @Override
    public Set<NewsSource> getNewsSources() {
        // Collections.singleton returns an immutable one-element set, so a caller cannot add
        // sources to the result.
        Set<NewsSource> result = Collections.singleton(INewsFilter.NewsSource.DALRALIX_WEBINAR);
        return result;
    }
    
}
