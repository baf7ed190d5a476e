/*
 * Swing table cell editor for the stop-loss and take-profit price columns of the positions table,
 * using one shared price spinner for every edit. When editing starts, getTableCellEditorComponent
 * loads the spinner with the existing stop order's price. If there is none, it uses the current
 * best bid or ask shifted by pip offsets from the settings storage. Pressing Enter calls
 * stopAndCommitCellEditing, which commits the spinner text before ending the edit. The overridden
 * stopCellEditing cancels instead, so an edit that ends any other way is discarded.
 * getCellEditorValue hands the spinner value back to the table.
 */
package com.dalralix.dds2.greed.gui.component.positions;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.PriceAmountTextField;
import com.dalralix.dds2.greed.gui.component.PriceSpinner;
import com.dalralix.dds2.greed.gui.component.PriceSpinnerModel;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.OrderUtils;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.PositionSide;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.transport.common.model.type.Position;
import com.dalralix.ui.components.table.CommonTableBean;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopLossTakeProfitPriceEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = -5914757789089376644L;

    private static final Logger LOGGER = LoggerFactory.getLogger(StopLossTakeProfitPriceEditor.class);

    private final PriceSpinner priceField;

    private final ClientSettingsStorage storage;
    private final MarketView marketView;

    public StopLossTakeProfitPriceEditor() {
        priceField = new PriceSpinner(new PriceSpinnerModel());
        priceField.setValidationEnabled(false);
        PriceAmountTextField textField = priceField.getEditor();
        textField.setHorizontalAlignment(JTextField.RIGHT);

        // Make ENTER stop editing and commit value
        textField.addActionListener(new ActionListener() {
            @SuppressWarnings("unused")
            @Override
            public void actionPerformed(ActionEvent e) {
                stopAndCommitCellEditing();
            }
        });
        
        // Binds the Enter keystroke in the focused input map to an action named by the key's
        // display text. That action then commits the edit.
        InputMap inputMap = textField.getInputMap(JComponent.WHEN_FOCUSED);
        String enterKey = KeyEvent.getKeyText(KeyEvent.VK_ENTER);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), enterKey);
        ActionMap actionMap = textField.getActionMap();
        actionMap.put(enterKey, new AbstractAction() {
            private static final long serialVersionUID = 848039234233264214L;

            @SuppressWarnings("unused")
            @Override
            public void actionPerformed(ActionEvent e) {
                stopAndCommitCellEditing();
            }
        });

        // Both objects are looked up once and cast without checks. The market view is later used
        // without a null check, so both must be registered before this editor is built.
        storage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        marketView = (MarketView) GreedContext.get("marketView");
        // Registers the spinner so it follows appearance theme changes.
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(priceField);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The table must be a PositionsTable with a PositionsTableModel, or these casts throw
        // ClassCastException.
        PositionsTableModel tableModel = (PositionsTableModel) ((PositionsTable) PositionsTable.class.cast(table)).getModel();
        // View indices are converted to model indices so sorting or reordering columns does not
        // pick the wrong position. It also makes the column comparisons below match the model
        // constants.
        row = table.convertRowIndexToModel(row);
        column = table.convertColumnIndexToModel(column);
        Position position = tableModel.getPosition(row);
        
        String instrumentName = position.getInstrument();
        
        BigDecimal stopPrice = null;

        // Cell values may come wrapped in a CommonTableBean; the stop order is taken from inside
        // it.
        if (value instanceof CommonTableBean) {
            value = ((CommonTableBean) value).getValue();
        }
        
        // With an empty instrument name stopPrice stays null. The shared spinner then keeps
        // whatever text the previous edit left in it.
        if (!ObjectUtils.isNullOrEmpty(instrumentName)) {
            
            // Class.cast lets null through and throws ClassCastException for a value that is not
            // an OrderMessageExt.
            OrderMessageExt positionStopOrder = (OrderMessageExt) OrderMessageExt.class.cast(value);
            
            if (positionStopOrder != null) {
                stopPrice = positionStopOrder.getPriceStop();
            }
            
            // No stop order exists yet, so a default price is derived from the market.
            if (stopPrice == null) {
   
                BigDecimal pipShift = new BigDecimal(0);
                PositionSide side = position.getPositionSide();
                InstrumentsType instrumentsType = InstrumentsType.getType(position.getInstrument());
                Instrument inst = Instrument.fromString(instrumentName);
                
                BigDecimal pipValue = BigDecimal.valueOf(inst.getPipValue()).stripTrailingZeros();
                
                // A long position is based on the bid: stop loss goes below it and take profit
                // above. A short position is based on the ask, with the signs reversed. A missing
                // quote gives a base of zero. Any other column leaves the shift at zero.
                if (ObjectUtils.isEqual(PositionSide.LONG, side)) {
                    CurrencyOffer bestBid = marketView.getBestOffer(instrumentName, OfferSide.BID);
                    BigDecimal bestBidPrice = bestBid != null ? bestBid.getPrice() : BigDecimal.ZERO;

                    stopPrice = bestBidPrice;
                    
                    if (column == PositionsTableModel.COLUMN_STOP_LOSS) {
                        pipShift = OrderUtils.NEGATIVE_ONE.multiply(storage.restoreStopLossOffset(instrumentsType));
                    }
                    else if (column == PositionsTableModel.COLUMN_TAKE_PROFIT) {
                        pipShift = storage.restoreTakeProfitOffset(instrumentsType);
                    }
                } else {
                    CurrencyOffer bestAsk = marketView.getBestOffer(instrumentName, OfferSide.ASK);
                    BigDecimal bestAskPrice = bestAsk != null ? bestAsk.getPrice() : BigDecimal.ZERO;

                    stopPrice = bestAskPrice;
                    
                    if (column == PositionsTableModel.COLUMN_STOP_LOSS) {
                        pipShift = storage.restoreStopLossOffset(instrumentsType);
                    }
                    else if (column == PositionsTableModel.COLUMN_TAKE_PROFIT) {
                        pipShift = OrderUtils.NEGATIVE_ONE.multiply(storage.restoreTakeProfitOffset(instrumentsType));
                    }
                }
                
                // Worked case: long stop loss, bid 1.2345, pip value 0.0001, stored offset 20. The
                // shift is -20, so the price is 1.2345 + 0.0001 × -20 = 1.2325.
                stopPrice = stopPrice.add(pipValue.multiply(pipShift)).stripTrailingZeros();
            }
        }
        if (stopPrice != null) {
            priceField.setText(stopPrice.toPlainString(), Instrument.fromString(position.getInstrument()));
        }
        
        return priceField;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // Keyboard and other non-mouse events use the default rule. Mouse events also need a
        // double click.
        boolean result = super.isCellEditable(anEvent);

        if (result && anEvent instanceof MouseEvent) {
            result &= (((MouseEvent) MouseEvent.class.cast(anEvent)).getClickCount() >= 2);
        }

        return result;
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the spinner's committed value, so it reflects the last successful commitEdit.
        return priceField.getValue();
    }

    public boolean stopAndCommitCellEditing() {
        try {
            // If the text cannot be parsed, only a warning is logged and editing still stops. The
            // table then receives the spinner's last valid value.
            priceField.commitEdit();
        } catch (ParseException e) {
            LOGGER.warn("Unable to commit position price spinner");
        }
        // The superclass stop notifies listeners, which makes the table read getCellEditorValue.
        return super.stopCellEditing();
    }

    @Override
    public boolean stopCellEditing() {
        // Any stop request that does not come through Enter cancels the edit, which discards typed
        // text. It still reports success so the table can move on.
        super.cancelCellEditing(); // cancel cell editing on any action
        return true;
    }

}
