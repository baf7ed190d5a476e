/*
 * Adds one or more platform news messages to the news panel in list order. The panel comes from
 * the client form when CommonContext allows strategies, otherwise from the news frame instance.
 * With no panel, the messages are discarded.
 */
package com.dalralix.dds2.greed.actions.news.fxspider;

import com.dalralix.api.impl.connect.PlatformNewsMessageImpl;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanel;
import com.dalralix.dds2.greed.gui.component.dowjones.news.NewsFrame;

import java.util.Collections;
import java.util.List;

public class FxSpiderNewsActionEvent extends AppActionEvent {

    private static final long serialVersionUID = 4869335407030267453L;
    private final List<PlatformNewsMessageImpl> newsMessages;

    public FxSpiderNewsActionEvent(Object source, PlatformNewsMessageImpl newsMessage) {
        // Wraps a single message in a one-element list so both constructors share the list path.
        this(source, Collections.singletonList(newsMessage));
    }

    public FxSpiderNewsActionEvent(Object source, List<PlatformNewsMessageImpl> newsMessages) {
        super(source, false, true);
        // The list is kept as given with no copy, so changes made by the caller afterwards show up
        // when updateGuiAfter iterates it.
        this.newsMessages =  newsMessages;
    }

    @Override
    public void updateGuiAfter() {
        DowJonesNewsPanel newsPanel = null;
        if (CommonContext.isStrategyAllowed()) {
            ClientForm clientForm = (ClientForm) GreedContext.get("clientGui");
            newsPanel = clientForm.getNewsPanel();
        } else {
            NewsFrame newsFrame = NewsFrame.getInstance();
            if (newsFrame != null) {
                newsPanel = newsFrame.getNewsPanel();
            }
        }
        if (newsPanel != null) {
            for (PlatformNewsMessageImpl msg : newsMessages) {
                newsPanel.add(msg);
            }
        }
    }

}
