package com.dalralix.dds2.greed.actions.news.fxspider;

import com.dalralix.api.impl.connect.PlatformNewsMessageImpl;
import com.dalralix.dds2.greed.actions.news.HistoricalNewsRequestParameters;

import java.util.List;

/**
 * Asks the news history server for stories and for the text of one story.
 */
public interface IHttpHistoricalNewsManager {

    /** The stories that match the parameters, newest first; empty when there are none or the server fails. */
    List<PlatformNewsMessageImpl> requestHistoricalNews(HistoricalNewsRequestParameters parameters);

    /** The story with the parameters' news id and its text; null when the server has none or fails. */
    PlatformNewsMessageImpl requestHistoricalNewsContent(HistoricalNewsRequestParameters parameters);
}
