/*
 * Loads the available news languages and the default language from the server and caches them for
 * the getters. The constructor sends the request right away. requestNewsLanguages sends it
 * asynchronously, attaches a listener that runs on the completing thread through a direct
 * executor, and then blocks the caller until the reply arrives or the wait runs out. The listener
 * converts the transport language messages into MarketNewsFilter.NewsLanguage values and replaces
 * both cached fields. When the client is offline nothing is sent, so the set stays empty and the
 * default stays null.
 */
package com.dalralix.dds2.greed.actions.news;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.component.dowjones.news.MarketNewsFilter;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.news.NewsLanguage;
import com.dalralix.dds3.transport.msg.news.NewsLanguagesRequestMessage;
import com.dalralix.dds3.transport.msg.news.NewsLanguagesResponseMessage;
import com.dalralix.dds4.transport.RequestListenableFuture;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsLanguagesManager implements INewsLanguagesManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(NewsLanguagesManager.class);

	/**
	 * 2000 ms, the wait used by the response listener.
	 */
	private static final long REQUEST_TIMOUT = TimeUnit.SECONDS.toMillis(2);

	private Set<MarketNewsFilter.NewsLanguage> languages = new HashSet<MarketNewsFilter.NewsLanguage>();
	private MarketNewsFilter.NewsLanguage defaultLanguage;

	/**
	 * Runs during construction, so a new instance can block its caller for about two seconds while
	 * the server answers.
	 */
	public NewsLanguagesManager() {
		requestNewsLanguages();
		LOGGER.info(String.format("%s created.", NewsLanguagesManager.class.getSimpleName()));
	}

	@Override
	public Set<MarketNewsFilter.NewsLanguage> getLanguages() {
		return languages;
	}

	@Override
	public MarketNewsFilter.NewsLanguage getDefaultLanguage() {
		return defaultLanguage;
	}

	@Override
	public void requestNewsLanguages() {
		TransportClient transport = ((GreedTransportClient) GreedContext.get("transportClient")).getTransportClient();
		// An offline or missing client skips the request and keeps whatever was cached before.
		if (transport != null && transport.isOnline()) {
			NewsLanguagesRequestMessage request = new NewsLanguagesRequestMessage();
			LOGGER.debug("Get News Languages: \n" + request);
			RequestListenableFuture future = transport.sendRequestAsync(request);
			NewsLanguagesResponseFutureListener futureListener = new NewsLanguagesResponseFutureListener(future);
			// A direct executor runs the listener on the thread that completes the future, so the
			// fields are set before any later get() on that future returns.
			future.addListener(futureListener, MoreExecutors.newDirectExecutorService());
			try {
				// Waits REQUEST_TIMOUT + 1 = 2001 ms. A timeout or failure is only logged, so the
				// call still returns normally with the old cached values.
				future.get(REQUEST_TIMOUT + 1, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				LOGGER.error(e.getLocalizedMessage(), e);
			}
		} else {
			LOGGER.warn("Skip News Languages Request. Client is not online");
		}
	}

	@Override
	public void shutdown() {
		LOGGER.info("NewsLanguagesManager is shutdown");
	}

	private class NewsLanguagesResponseFutureListener implements Runnable {

		private final RequestListenableFuture future;

		public NewsLanguagesResponseFutureListener(RequestListenableFuture future) {
			this.future = future;
		}

		@Override
		public void run() {

			try {
				// The listener runs only after the future completes, so this get normally returns
				// at once; the timeout bounds it anyway.
				ProtocolMessage response = (ProtocolMessage) future.get(REQUEST_TIMOUT, TimeUnit.MILLISECONDS);
				if (response instanceof NewsLanguagesResponseMessage) {
					NewsLanguagesResponseMessage languagesResponseMessage = NewsLanguagesResponseMessage.class.cast(response);
					NewsLanguage defaultLanguageMessage = languagesResponseMessage.getDefaultLanguage();
					Set<NewsLanguage> languageMessages = languagesResponseMessage.getLanguages();
					NewsLanguagesManager.this.defaultLanguage = convert(defaultLanguageMessage);
					// The set is swapped for a new one rather than changed in place, so a set the
					// caller got earlier from getLanguages keeps its old contents.
					NewsLanguagesManager.this.languages = convert(languageMessages);
				} else {
					LOGGER.error("NewsLanguagesRequestMessage asynch request failed. Response: {}", response);
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				LOGGER.error("NewsLanguagesRequestMessage to server is timed out: {} ", future.getRequestMessage());
			}
		}

		/**
		 * A null message maps to null, which leaves the default language null when the server
		 * sends none.
		 */
		private MarketNewsFilter.NewsLanguage convert(NewsLanguage languageMessage) {
			MarketNewsFilter.NewsLanguage language = null;
			if (languageMessage != null) {
                language = new MarketNewsFilter.NewsLanguage(languageMessage.getCode(),
                        languageMessage.getName(),
                        languageMessage.getNationalName());
			}
			return language;
		}

		private Set<MarketNewsFilter.NewsLanguage> convert(Set<NewsLanguage> languages) {
		    Set<MarketNewsFilter.NewsLanguage> result = new HashSet<MarketNewsFilter.NewsLanguage>();
			// A null or empty input gives an empty set, never null.
			if (!ObjectUtils.isNullOrEmpty(languages)) {
				for (NewsLanguage language : languages) {
					result.add(convert(language));
				}
			}
			return result;
		}
	}
}
