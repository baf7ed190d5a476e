/*
 * Recompiles a custom indicator and keeps the indicator list consistent around it. updateGuiBefore
 * disables the indicator built from the wrapper's binary file and drops its name from the
 * last-used list in the settings storage. doAction compiles the wrapper with the constructor's
 * flag, and updateGuiAfter re-enables the indicator only when that compilation reported success.
 */
package com.dalralix.dds2.greed.actions.servicesources;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.util.CompilerUtils;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompileCustIndicatorAction extends AppActionEvent {

    private static final Logger LOGGER = LoggerFactory.getLogger(CompileCustIndicatorAction.class);    
    
    private final CustIndicatorWrapper custIndWrapper;
    private final boolean obfuscate;
    /**
     * Written by doAction and read by updateGuiAfter; it stays false until compilation has run, so
     * an earlier updateGuiAfter does nothing.
     */
    private boolean success = false;
    
    public CompileCustIndicatorAction(Object source, CustIndicatorWrapper custIndWrapper, boolean obfuscate) {
        super(source, true, true);
        this.custIndWrapper = custIndWrapper;
        this.obfuscate = obfuscate;
    }
    
    @Override
    public void doAction() {
        success = CompilerUtils.getInstance().runCompilation(custIndWrapper, obfuscate);
    }
    
    @Override
    public void updateGuiBefore() {
        String indicatorName = IndicatorsProvider.getInstance().disableIndicator(custIndWrapper.getBinaryFile());
        // A null name means no indicator was disabled, so there is nothing to forget in the
        // settings.
        if (indicatorName != null) {
            ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage)GreedContext.get(GreedContext.SETTINGS_STORAGE);
            clientSettingsStorage.removeLastUsedIndicatorByName(indicatorName);
        }
    }
    
    @Override
    public void updateGuiAfter() {
        if (!success) {
            return;
        }
        IndicatorsProvider.getInstance().enableIndicator(custIndWrapper, NotificationUtilsProvider.getNotificationUtils());
    }

}
