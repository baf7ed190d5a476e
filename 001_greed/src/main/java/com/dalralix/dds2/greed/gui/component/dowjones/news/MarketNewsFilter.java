/*
 * Extends the base news filter with language choices and fixes its news source to one constant.
 * NewsLanguage is a value type compared on code, name and national name, so it can be stored in
 * the hash set of available languages. The filter holds three pieces of language state: the
 * available languages, a default language, and the selected languages as plain strings. The copy
 * constructor gives the copy its own sets, so editing one filter's sets does not change the
 * other's.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.INewsFilter;
import com.dalralix.api.NewsFilter;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MarketNewsFilter extends NewsFilter {

    /**
     * Language descriptor with no setters; its copy constructor duplicates the three string
     * fields.
     */
    public static class NewsLanguage implements Serializable {

        private static final long serialVersionUID = -7406246894093538790L;

        private String code;
        private String name;
        private String nationalName;

        public NewsLanguage(String code, String name, String nationalName) {
            super();
            this.code = code;
            this.name = name;
            this.nationalName = nationalName;
        }

        public NewsLanguage(NewsLanguage source) {
            this.code = source.code;
            this.name = source.name;
            this.nationalName = source.nationalName;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getNationalName() {
            return nationalName;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Standard 31-based combination in which a null field contributes 0. This matches
            // equals, which treats two null fields as equal.
            result = (prime * result) + ((code == null) ? 0 : code.hashCode());
            result = (prime * result) + ((name == null) ? 0 : name.hashCode());
            result = (prime * result) + ((nationalName == null) ? 0 : nationalName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Classes are compared exactly, so an instance of a subclass never equals a plain
            // NewsLanguage, which keeps equals symmetric.
            if (getClass() != obj.getClass())
                return false;
            NewsLanguage other = (NewsLanguage) obj;
            if (code == null) {
                if (other.code != null)
                    return false;
            } else if (!code.equals(other.code))
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            if (nationalName == null) {
                if (other.nationalName != null)
                    return false;
            } else if (!nationalName.equals(other.nationalName))
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "NewsLanguage [code=" + code + ", name=" + name + ", nationalName=" + nationalName + "]";
        }
    }

    private static final long serialVersionUID = 2869015003627852065L;

    private Set<NewsLanguage> languages;
    
    private NewsLanguage defaultLanguage;
    
    private Set<String> selectedLanguages;

    public MarketNewsFilter() {
        super();
        // Starts as an immutable empty set, so languages must be supplied through setLanguages
        // rather than added to the returned set. defaultLanguage and selectedLanguages stay null.
        this.languages = Collections.emptySet();
    }

    public MarketNewsFilter(MarketNewsFilter newsFilter) {
        super(newsFilter);
        // The default language is shared by reference, not copied; NewsLanguage exposes no
        // setters.
        this.defaultLanguage = newsFilter.getDefaultLanguage();
        if (newsFilter.getLanguages() != null) {
            // A null source set becomes an immutable empty set here, whereas a null
            // selectedLanguages is kept as null below.
            this.languages = new HashSet<NewsLanguage>(newsFilter.getLanguages());
        } else {
            languages = Collections.emptySet();
        }
        if (newsFilter.getSelectedLanguages() != null) {
            this.selectedLanguages = new HashSet<String>(newsFilter.getSelectedLanguages());
        }
    }

    @Override
    public Set<INewsFilter.NewsSource> getNewsSources() {
        // Ignores whatever sources the base filter holds. The returned singleton set cannot be
        // modified by callers.
        Set<INewsFilter.NewsSource> result = Collections.singleton(INewsFilter.NewsSource.FXSPIDER_NEWS);
        return result;
    }

    public Set<NewsLanguage> getLanguages() {
        return languages;
    }

    public void setLanguages(Set<NewsLanguage> languages) {
        this.languages = languages;
    }

    public NewsLanguage getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(NewsLanguage defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public Set<String> getSelectedLanguages() {
        return selectedLanguages;
    }

    public void setSelectedLanguages(Set<String> selectedLanguages) {
        this.selectedLanguages = selectedLanguages;
    }
    
    @Override
    public String toString() {
        // Multi-line dump of the base filter's fields plus the selected languages. Dates go
        // through the base DATE_FORMAT and print as null when unset. Neither the available
        // languages nor the default language is included.
        return "[MarketNewsFilter]" + "\n" + "time frame : " + timeFrame + "\n" + "from date : "
            + (getFrom() == null ? "null" : DATE_FORMAT.format(getFrom())) + "\n" + "to date : "
            + (getTo() == null ? "null" : DATE_FORMAT.format(getTo())) + "\n" + "only hot :" + isOnlyHot() + "\n"
            + "countries : " + getCountries() + "\n" + "stock indicies : " + getStockIndicies() + "\n"
            + "market sectors : " + getMarketSectors() + "\n" + "currencies : " + getCurrencies() + "\n"
            + "event categories: " + getEventCategories() + "\n" + "keywords : " + getKeywords() + "\n"
            + "selected languages :" + getSelectedLanguages();
    }

}
