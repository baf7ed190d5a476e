/*
 * One instrument's trade panel in the market overview. The constructor creates a
 * MiniPanelMediator, builds the components through it with MiniPanelBuilder, then lets
 * MiniPanelDecorator wire them to trading, and adds two listeners of its own. As
 * QuickieOrderSupport it passes quick orders to the decorator and reads the amount and slippage
 * from the mediator's spinners. Its close mark asks the owning overview panel to remove it, and
 * that overview calls dispose.
 */
package com.dalralix.dds2.greed.gui.component.moverview;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.util.QuickieOrderSupport;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.ui.components.panel.CommonPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

/**
 * The trade panel of one instrument in the market overview: its own tick buttons, amount and
 * slippage. The close mark removes it from its overview.
 */
public class MiniPanel extends CommonPanel implements QuickieOrderSupport {
    private static final long serialVersionUID = 1L;

    private final String instrument;
    private final MiniPanelMediator mediator;
    private final MiniPanelDecorator decorator;

    public MiniPanel(String instrument, final MarketOverviewPanel overview) {
        super(new BorderLayout());
        this.instrument = instrument;
        setLafPropertyBackground("CommonPanel.background");
        setBorder(BorderFactory.createLineBorder(UIManager.getColor("CommonBorder.lineColor")));
        mediator = new MiniPanelMediator();
        // The mediator knows its panel before the builder builds the components through it.
        mediator.setMiniPanel(this);
        add(new MiniPanelBuilder().build(mediator), BorderLayout.CENTER);
        decorator = new MiniPanelDecorator();
        // Decorating comes after building, since the decorator works on the components the builder
        // created.
        decorator.decorate(mediator);
        mediator.getSlippageCheck().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The spinner is usable only while the check is both selected and enabled; a
                // disabled but selected check still leaves it off.
                mediator.getSlippageSpinner().setEnabled(mediator.getSlippageCheck().isSelected()
                        && mediator.getSlippageCheck().isEnabled());
            }
        });
        mediator.getButtonClose().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Without an overview the close mark does nothing; with one, the overview disposes
                // this panel as it removes it.
                if (overview != null) {
                    overview.removeMiniPanel(MiniPanel.this);
                }
            }
        });
    }

    MiniPanelMediator getMediator() {
        return mediator;
    }

    public String getInstrument() {
        return instrument;
    }

    @Override
    public void quickieOrder(String instrument, OrderSide side) {
        // The instrument comes as a name from the caller and is parsed here; it is not taken from
        // this panel's own field.
        decorator.quickieOrder(Instrument.fromString(instrument), side);
    }

    @Override
    public BigDecimal getAmount() {
        // The amount spinner's value is expected to be a BigDecimal.
        return (BigDecimal) mediator.getAmountSpinnerComboBox().getValue();
    }

    /** The slippage in pips as shown, when the slippage check is on; else null. */
    @Override
    public String getSlippageAmount() {
        // No slippage is sent while the check is off or the spinner is empty.
        if (!mediator.getSlippageCheck().isSelected() || mediator.getSlippageSpinner().getValue() == null) {
            return null;
        }
        // toPlainString keeps small values out of exponent notation, so 0.5 is sent as "0.5".
        return ((BigDecimal) mediator.getSlippageSpinner().getValue()).toPlainString();
    }

    public void dispose() {
        // Releases the decorator and the ticker buttons; the overview removes the component
        // itself.
        decorator.dispose();
        mediator.getTickerButtonsPanel().dispose();
    }
}
