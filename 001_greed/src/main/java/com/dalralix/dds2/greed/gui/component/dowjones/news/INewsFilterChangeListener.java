/*
 * Callback that receives the current news filter after it has changed.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.NewsFilter;

public interface INewsFilterChangeListener {
    void newsFilterChanged(NewsFilter filter);
}
