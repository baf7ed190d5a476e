/*
 * Applies a news command message to the news panel; only a DELETE command has an effect, removing
 * the entry with the message's entity id. The panel is taken from the client form when
 * CommonContext allows strategies, otherwise from the news frame instance. When neither yields a
 * panel, the command is ignored.
 */
package com.dalralix.dds2.greed.actions.news.calendar;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanel;
import com.dalralix.dds2.greed.gui.component.dowjones.news.NewsFrame;
import com.dalralix.dds3.transport.msg.news.CommandType;
import com.dalralix.dds3.transport.msg.news.NewsCommandMessage;

public class NewsCommandProcessAction extends AppActionEvent {

    private static final long serialVersionUID = 2648666916862193005L;
    private final NewsCommandMessage newsCommandMessage;

    public NewsCommandProcessAction(Object source, NewsCommandMessage newsCommandMessage) {
        super(source, false, true);
        // The message is required because updateGuiAfter dereferences it to read the command type
        // that the switch uses.
        assert newsCommandMessage != null;
        this.newsCommandMessage = newsCommandMessage;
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
            final CommandType commandType = newsCommandMessage.getAction();
            switch (commandType) {
                case DELETE: {
                    newsPanel.delete(newsCommandMessage.getEntityId());
                } break;
                // Every command type other than DELETE leaves the panel unchanged.
                default: {
                    break;
                }
            }
        }
    }

}
