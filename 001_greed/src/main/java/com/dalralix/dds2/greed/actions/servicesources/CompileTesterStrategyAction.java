/*
 * Compiles a strategy for the historical tester, locking the tester panel when the action is
 * created and unlocking it in updateGuiAfter whatever the outcome. It reports a compile error when
 * the inherited success flag is false or when the bean still has no binary file, then hands over
 * to the parent's updateGuiAfter.
 */
package com.dalralix.dds2.greed.actions.servicesources;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.component.strategy.tester.HistoricalTesterPanel;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;

public class CompileTesterStrategyAction extends CompileStrategyAction {

    public CompileTesterStrategyAction(Object source, StrategyNewBean strategyBean, AppActionEvent afterAction, boolean obfuscate) {
        super(source, strategyBean, afterAction, obfuscate);
        // Only a HistoricalTesterPanel source is locked; other sources pass through unchanged,
        // matching the unlock check in updateGuiAfter.
        if (source instanceof HistoricalTesterPanel) {
            ((HistoricalTesterPanel) source).lockGUI(false);
        }
    }
    
    @Override
    public void updateGuiAfter() {
        // unlock gui if needed
        if (source instanceof HistoricalTesterPanel) {
            ((HistoricalTesterPanel) source).unlockGUI();
        }
        // show error if needed
        if (!success) {
            CommonOptionPane.showErrorMessage((Component)GreedContext.get(GreedContext.CLIENT_GUI),
                    LocalizationManager.getText("joption.pane.comunication.error"),
                    LocalizationManager.getText("joption.pane.cannot.compile.strategy"), null);
        } else if (strategyBean.getBinaryFile() == null) {
            // Compilation can report success yet leave the bean without a binary file; this case
            // shows the same message as a failed compile.
            CommonOptionPane.showErrorMessage((Component)GreedContext.get(GreedContext.CLIENT_GUI),
                    LocalizationManager.getText("joption.pane.comunication.error"),
                    LocalizationManager.getText("joption.pane.cannot.compile.strategy"), null);
        }
        // need to call super
        super.updateGuiAfter();
    }
}
