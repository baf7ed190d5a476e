/*
 * Contract for loading the available news languages and a default language, plus a shutdown hook.
 */
package com.dalralix.dds2.greed.actions.news;

import com.dalralix.dds2.greed.gui.component.dowjones.news.MarketNewsFilter;

import java.util.Set;

public interface INewsLanguagesManager {

    void requestNewsLanguages();

    Set<MarketNewsFilter.NewsLanguage> getLanguages();

    MarketNewsFilter.NewsLanguage getDefaultLanguage();

    void shutdown();
}
