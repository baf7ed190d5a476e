/*
 * Holds the mini panel's own components (close label, panel, slippage spinner and checkbox) next
 * to the shared market components inherited from the base mediator. The decorator reaches all of
 * them only through these accessors. The confirmation dialog reference is replaced each time a
 * quickie order needs confirmation and is used to forward market-state updates to that dialog.
 */
package com.dalralix.dds2.greed.gui.component.moverview;

import com.dalralix.dds2.greed.gui.component.dialog.OrderConfirmationDialog;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.gui.util.spinners.SlippageJSpinner;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.l10n.components.JLocalizableCheckBox;

public class MiniPanelMediator extends AbstractMarketMediator {
    
    private CommonLabel buttonClose;
    
    private MiniPanel miniPanel;
    
    /**
     * The decorator reads its value as a BigDecimal pip count when computing a trailing limit.
     */
    private SlippageJSpinner slippageSpinner;
    
    /**
     * Its selection decides whether slippage applies and whether the spinner is enabled.
     */
    private JLocalizableCheckBox slippageCheck;
    
    /**
     * Nothing here clears this reference, so it may point to a dialog that is already closed,
     * which is why callers check visibility first.
     */
    private OrderConfirmationDialog confirmationDialog;
    
    public MiniPanelMediator() {
        super();
    }
    
    public void setButtonClose(CommonLabel buttonClose) {
        this.buttonClose = buttonClose;
    }
    
    public CommonLabel getButtonClose() {
        return buttonClose;
    }
    
    public void setMiniPanel(final MiniPanel miniPanel) {
        this.miniPanel = miniPanel;
    }
    
    public MiniPanel getMiniPanel() {
        return miniPanel;
    }
    
    /**
     * set mediated {@link SlippageJSpinner} instance
     */
    public void setSlippageSpinner(SlippageJSpinner slippageSpinner) {
        this.slippageSpinner = slippageSpinner;
    }
    
    /**
     * @return mediated {@link SlippageJSpinner} instance.
     */
    public SlippageJSpinner getSlippageSpinner() {
        return slippageSpinner;
    }
    
    /**
     * set mediated {@link JLocalizableCheckBox} instance
     */
    public void setSlippageCheck(JLocalizableCheckBox slippageCheck) {
        this.slippageCheck = slippageCheck;
    }
    
    /**
     * @return mediated {@link JLocalizableCheckBox} instance.
     */
    public JLocalizableCheckBox getSlippageCheck() {
        return slippageCheck;
    }
    
    /**
     * set reference to the current quickie order confirmation dialog
     */
    public void setConfirmationDialog(OrderConfirmationDialog confirmationDialog) {
        this.confirmationDialog = confirmationDialog;
    }
    
    /**
     * @return reference to the current quickie order confirmation dialog.
     */
    public OrderConfirmationDialog getConfirmationDialog() {
        return confirmationDialog;
    }
}
