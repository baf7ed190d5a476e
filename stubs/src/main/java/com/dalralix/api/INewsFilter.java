// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.util.Date;
import java.util.Set;

/** What a news or calendar subscription asks for: sources, regions, sectors, indices, currencies, words, dates. */
public interface INewsFilter {

    /** Where news comes from. */
    enum NewsSource {
        FXSPIDER_NEWS, DJ_LIVE_CALENDAR, DALRALIX_WEBINAR
    }

    /** Kind of economic calendar. */
    enum Type {
        ICC, IEP, IDC
    }

    /** Part of the world a country belongs to; Combined marks a group of countries. */
    enum Region {
        America, Europe, Asia, Oceania, Combined
    }

    /** A country of news; a Combined one stands for the countries it lists. */
    enum Country {
        US(Region.America), CA(Region.America),
        GB(Region.Europe), DE(Region.Europe), FR(Region.Europe), IT(Region.Europe), ES(Region.Europe), CH(Region.Europe),
        JP(Region.Asia), CN(Region.Asia),
        AU(Region.Oceania), NZ(Region.Oceania),
        EUROZONE(Region.Combined, DE, FR, IT, ES);

        public final Region region;
        public final Country[] countries;

        Country(Region region, Country... countries) {
            this.region = region;
            this.countries = countries;
        }
    }

    /** Market sector of news. */
    enum MarketSector {
        BASIC_MATERIALS, CONSUMER_GOODS, ENERGY, FINANCIALS, HEALTH_CARE, INDUSTRIALS, TECHNOLOGY, TELECOMMUNICATIONS, UTILITIES
    }

    /** Stock index of news. */
    enum StockIndex {
        DOW_JONES, SP_500, NASDAQ, FTSE_100, DAX, CAC_40, NIKKEI_225
    }

    /** Category of economic events. */
    enum EventCategory {
        CENTRAL_BANKS, EMPLOYMENT, INFLATION, GROWTH, TRADE, HOUSING, CONSUMPTION, SENTIMENT
    }

    Set<NewsSource> getNewsSources();

    Set<Country> getCountries();

    Set<MarketSector> getMarketSectors();

    Set<StockIndex> getStockIndicies();

    Set<ICurrency> getCurrencies();

    Set<EventCategory> getEventCategories();

    Set<String> getKeywords();

    boolean isOnlyHot();

    /** Start of the wanted news, or null for no bound. */
    Date getFrom();

    /** End of the wanted news, or null for no bound. */
    Date getTo();

    /** Calendar kind, or null for every kind. */
    Type getType();
}
