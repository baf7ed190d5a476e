/*
 * Menu action that asks the wiki documents service to show the release notes dialog. The dialog
 * parameters are fixed, and the action's name is the key passed to the superclass constructor.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.service.wiki.ShowCombinedWhatsNewDialogParameters;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ReleaseNotesMenuAction extends AbstractAction {

    private static final long serialVersionUID = 66845808393488809L;

    public ReleaseNotesMenuAction() {
        super("menu.item.release.notes");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        GreedContext.getWikiDocumentsService().showReleaseNotesDialog(new ShowCombinedWhatsNewDialogParameters(false, false, true));
    }
}
