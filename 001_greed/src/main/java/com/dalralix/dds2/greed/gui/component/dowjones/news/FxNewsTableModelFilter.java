/*
 * Model behind the news table that keeps header rows, a cache of fetched content and the shared
 * content panel in step. Header messages become rows while the scroll position stays on the first
 * visible message. Content messages only refresh the panel when it already shows the same id.
 * expandCollapseContent toggles the content view, serving from the cache or publishing a request
 * whose answer returns through insert. For rolling time frames a one-second timer drops rows
 * published before the filter's start; newsFilterChanged must supply the filter first, and dispose
 * stops the timer.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.INewsMessage;
import com.dalralix.api.NewsFilter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.news.fxspider.FxSpiderNewsContentRequestActionEvent;
import com.dalralix.dds2.greed.gui.component.dowjones.DJNewsTable;
import com.dalralix.dds2.greed.gui.component.dowjones.DJNewsTableModelFilter;
import com.dalralix.dds2.greed.util.ObjectUtils;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FxNewsTableModelFilter extends DJNewsTableModelFilter<NewsColumn, INewsMessage> implements INewsFilterChangeListener {

    private static final long serialVersionUID = 6724932924759223145L;

    private static final Logger LOGGER = LoggerFactory.getLogger(FxNewsTableModelFilter.class);

    /**
     * Row count at which the model counts as a full page; getLastKnownNewsId returns null below
     * it.
     */
    public static final int PAGE_SIZE = 199;

    /**
     * Created stopped. Only newsFilterChanged starts or stops it, and dispose stops it.
     */
    private Timer timer;

    private static final Comparator<INewsMessage> ALL_NEWS_COMPARATOR = new AllNewsComparator();

    /**
     * Orders messages by id alone, ascending, by CompareToBuilder's natural ordering of the ids.
     */
    private static class AllNewsComparator implements Comparator<INewsMessage> {
        @Override
        public int compare(INewsMessage o1, INewsMessage o2) {
            return new CompareToBuilder().append(o1.getId(), o2.getId()).toComparison();
        }
    }

    private NewsFilter filter;
    /**
     * Full messages by id, filled when requested content arrives through insert. Entries are
     * dropped in remove and clearAll.
     */
    private final Map<String, INewsMessage> contentCache = new HashMap<>();
    private final FxNewsPanelComponentsManager componentsManager;

    /**
     * Flipped on each header insert while the view is scrolled past the first row, and reset to
     * false at the top. FxNewsTable stripes rows only while it is true.
     */
    private boolean switchColor;

    public FxNewsTableModelFilter(FxNewsPanelComponentsManager componentsManager) {
        super(NewsColumn.class, INewsMessage.class);
        this.componentsManager = componentsManager;

        timer = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeStaleNews();
            }
        });

    }

    @Override
    public void insert(INewsMessage newsMessage) {
        // Stale messages are dropped first, and messages with neither header nor content are
        // ignored.
        if (!isNewsIsStale(newsMessage)) {
            if (newsMessage.getHeader() != null || newsMessage.getContent() != null) {
                DJNewsTable<NewsColumn, INewsMessage> table = getTable();
                String newsId = newsMessage.getId();
                NewsContentPanel newsContentPanel = componentsManager.getNewsContentPanel();
                INewsMessage contentNewsMessage = newsContentPanel.getNewsMessage();
                if (newsMessage.getContent() != null) {
                    // Content is taken only for the message the panel is showing. Content for any
                    // other id is neither cached nor stored.
                    if (contentNewsMessage != null
                            && ObjectUtils.isEqual(contentNewsMessage.getId(), newsId)) {
                        newsContentPanel.setNewsMessage(newsMessage);
                        contentCache.put(newsId, newsMessage);

                        scrollRectToVisible(newsId);
                    }
                } else if (newsMessage.getHeader() != null) {
                    // The first visible message's id is captured before the insert so the viewport
                    // can be moved back to it afterwards. This keeps the user's place as rows are
                    // added. A first row of 0, or -1 on an empty view, takes the reset branch.
                    int firstRowIndex;
                    Rectangle vr = table.getVisibleRect();
                    firstRowIndex = table.rowAtPoint(vr.getLocation());
                    String firstNewsMessageId = null;

                    if (firstRowIndex > 0) {
                        INewsMessage firstNewsMessage = get(table.convertRowIndexToModel(firstRowIndex));
                        if (firstNewsMessage != null) {
                            firstNewsMessageId = firstNewsMessage.getId();
                            switchColor = !switchColor;
                        }
                    } else {
                        switchColor = false;
                    }

                    super.insert(newsMessage);
                    if (firstNewsMessageId != null) {
                        int modelRowIndex = findRow(firstNewsMessageId);
                        if (modelRowIndex >= 0) {
                            int viewRowIndex = table.convertRowIndexToView(modelRowIndex);
                            if (viewRowIndex >= 0) {
                                // Assumes the table's direct parent is a JViewport.
                                JViewport viewport = (JViewport) table.getParent();
                                Rectangle cellRect = table.getCellRect(viewRowIndex, 0, false);
                                viewport.setViewPosition(cellRect.getLocation());
                            }
                        }
                    }
                }
            }
        }
    }

    public void expandCollapseContent(INewsMessage newsMessage) {
        String newsId = newsMessage.getId();
        NewsContentPanel newsContentPanel = componentsManager.getNewsContentPanel();
        INewsMessage contentNewsMessage = newsContentPanel.getNewsMessage();
        // Hides only when the content area is visible and already shows this id. A hidden panel
        // still holding the same message is shown again instead.
        if (!componentsManager.isNewsContentHidden()
                && contentNewsMessage != null && contentNewsMessage.getId().equals(newsId)) {
            // need to hide content, as already shown
            hideContentPanel();
        } else {

            INewsMessage cachedContentNewsMessage = contentCache.get(newsId);
            if (cachedContentNewsMessage != null) {
                newsContentPanel.setNewsMessage(cachedContentNewsMessage);
            } else {
                // news content should be requested
                newsContentPanel.setNewsMessage(newsMessage);

                GreedContext.publishEvent(new FxSpiderNewsContentRequestActionEvent(
                        this,
                        newsMessage));
            }
            if (componentsManager.isNewsContentHidden()) {
                componentsManager.showNewsContent();

                scrollRectToVisible(newsId);
            }
        }
    }

    @Override
    public void newsFilterChanged(NewsFilter filter) {
        this.filter = filter;

        // The timer runs exactly while the time frame is a rolling one, so pruning stops for other
        // frames.
        if (isTimeFrameShifting()) {
            if (!timer.isRunning()) {
                timer.start();
            }
        } else {
            if (timer.isRunning()) {
                timer.stop();
            }
        }

    }

    @Override
    public void clearAll() {
        // Cache and panel are cleared before the rows, so no content stays open for rows that are
        // gone.
        contentCache.clear();
        hideContentPanel();
        super.clearAll();
    }

    @Override
    public void remove(String id) {
        contentCache.remove(id);
        INewsMessage contentNewsMessage = componentsManager.getNewsContentPanel().getNewsMessage();
        if (contentNewsMessage != null && contentNewsMessage.getId().equals(id)) {
            hideContentPanel();
        }
        super.remove(id);
    }

    public boolean isSwitchColor() {
        return switchColor;
    }

    /**
     * Returns the smallest id under ALL_NEWS_COMPARATOR, but only when the model holds at least
     * PAGE_SIZE rows. With 150 rows it returns null; with 199 it returns the first id of the
     * sorted copy.
     */
    public String getLastKnownNewsId() {
        String lastNewsId = null;
        List<INewsMessage> news = getNews();
        if (!ObjectUtils.isNullOrEmpty(news) && news.size() >= PAGE_SIZE) {
            lastNewsId = news.get(0).getId();
        }
        return lastNewsId;
    }

    void dispose() {
        timer.stop();
    }

    private List<INewsMessage> getNews() {
        // Works on a copy, so callers may remove rows while iterating the result.
        List<INewsMessage> news = new ArrayList<>(allRowData);
        Collections.sort(news, ALL_NEWS_COMPARATOR);
        return news;
    }

    private void scrollRectToVisible(final String newsId) {
        // Posted to the event thread so the lookup sees the table after pending changes. The row
        // is found again by id because indexes may have shifted meanwhile.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int modelRowIndex = findRow(newsId);
                if (modelRowIndex >= 0) {
                    int viewRowIndex = table.convertRowIndexToView(modelRowIndex);
                    if (viewRowIndex >= 0) {
                        Rectangle cellRect = table.getCellRect(viewRowIndex, 0, false);
                        table.scrollRectToVisible(cellRect);
                    }
                }
            }
        });
    }

    /**
     * Walks the id-sorted copy and removes each message published before the filter's start,
     * stopping at the first one that is not. With a start of 1000, dates 900, 950 and 1200 in that
     * order remove the first two and stop at 1200.
     */
    private void removeStaleNews() {
        if (isTimeFrameShifting()) {
            long from = filter.getFrom().getTime();
            List<INewsMessage> data = getNews();
            for (INewsMessage newsMessage : data) {
                long publishDate = newsMessage.getPublishDate();
                if (publishDate < from) {
                    String id = newsMessage.getId();
                    remove(id);
                } else {
                    // the list is sorted, the remaining news are not checked
                    break;
                }
            }
        }
    }

    private boolean isNewsIsStale(INewsMessage newsMessage) {
        boolean stale = false;
        if (isTimeFrameShifting()) {
            long from = filter.getFrom().getTime();
            long publishDate = newsMessage.getPublishDate();
            if (publishDate < from) {
                stale = true;
            }
        }
        return stale;
    }

    /**
     * The rolling frames are the last 10 minutes, the last 30 minutes, the last hour and today.
     * With no filter yet, nothing counts as stale.
     */
    private boolean isTimeFrameShifting() {
        boolean shifting = false;
        if (filter != null) {
            NewsFilter.ITimeFrame timeFrame = filter.getTimeFrame();
            shifting = ObjectUtils.isEqual(NewsFilter.TimeFrame.LAST_10_MINUTES, timeFrame)
                    || ObjectUtils.isEqual(NewsFilter.TimeFrame.LAST_30_MINUTES, timeFrame)
                    || ObjectUtils.isEqual(NewsFilter.TimeFrame.LAST_HOUR, timeFrame)
                    || ObjectUtils.isEqual(NewsFilter.TimeFrame.TODAY, timeFrame);
        }
        return shifting;
    }

    private int findRow(String newsId) {
        // Scans model rows, so the result is a model index, or -1 when no row has this id.
        for (int i = 0; i < getRowCount(); i++) {
            INewsMessage newsMessage = get(i);
            if (ObjectUtils.isEqual(newsMessage.getId(), newsId)) {
                return i;
            }
        }
        return -1;
    }

    private void hideContentPanel() {
        componentsManager.hideNewsContent();
    }

}
