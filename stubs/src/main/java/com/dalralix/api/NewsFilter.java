// Stand-in for the trading API of the platform (outside code): a news filter; so far the keywords that a news text must contain.
package com.dalralix.api;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class NewsFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Set<String> keywords = new LinkedHashSet<>();

    /** The filter's own set: changes to it change the filter. */
    public Set<String> getKeywords() {
        return keywords;
    }
}
