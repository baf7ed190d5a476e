package com.dalralix.dds2.greed.actions.servicesources;

import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.util.CompilerUtils;

import java.io.File;

/**
 * Compiles the source of a strategy to its pack; on success the bean takes the new pack and its
 * presets are read again, then the follow-up action runs.
 */
public class CompileStrategyAction extends AppActionEvent {

    private static final long serialVersionUID = 1L;

    protected final StrategyNewBean strategyBean;
    private final AppActionEvent afterAction;
    private final boolean obfuscate;
    protected boolean success = false;

    public CompileStrategyAction(Object source, StrategyNewBean strategyBean, AppActionEvent afterAction, boolean obfuscate) {
        super(source, false, true);
        if (strategyBean == null) {
            throw new NullPointerException("Strategy cannot be null");
        }
        this.strategyBean = strategyBean;
        this.afterAction = afterAction;
        this.obfuscate = obfuscate;
    }

    @Override
    public void doAction() {
        success = CompilerUtils.getInstance().runCompilation(strategyBean.getRunnableWrapper(), obfuscate);
        if (success) {
            // the compiler writes the pack beside the source
            strategyBean.setBinaryFile(null);
            File binaryFile = new File(strategyBean.getBinaryFilePath());
            strategyBean.setBinaryFile(binaryFile.isFile() ? binaryFile : null);
            if (binaryFile.isFile()) {
                strategyBean.setLastModifiedDate(binaryFile.lastModified());
                strategyBean.loadPresets();
            }
        }
    }

    @Override
    public void updateGuiAfter() {
        // the follow-up runs only after a successful compile
        if (success && afterAction != null) {
            afterAction.doAction();
        }
    }
}
