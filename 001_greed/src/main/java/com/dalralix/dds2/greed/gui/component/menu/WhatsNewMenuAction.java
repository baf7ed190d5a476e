/*
 * Menu action named by the string menu.item.whats.new; when fired, it asks the wiki documents
 * service from GreedContext to show the combined What's New dialog, with flags false, false, true.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.service.wiki.ShowCombinedWhatsNewDialogParameters;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action shows What's New wiki pages
 *
 */
public class WhatsNewMenuAction extends AbstractAction {

    private static final long serialVersionUID = -6537786215440954949L;

    public WhatsNewMenuAction() {
        super("menu.item.whats.new");
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        GreedContext.getWikiDocumentsService().showWhatsNewDialog(
            new ShowCombinedWhatsNewDialogParameters(false, false, true));
    }
}
