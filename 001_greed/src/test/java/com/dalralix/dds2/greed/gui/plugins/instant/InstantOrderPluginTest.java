package com.dalralix.dds2.greed.gui.plugins.instant;

import static org.junit.Assert.assertEquals;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.plugins.PluginTestHost;
import com.dalralix.dds2.greed.gui.plugins.instant.mediator.InstantOrderPluginMediator;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.handler.amount.LotAmountUnitsController;
import com.dalralix.dds2.greed.service.handler.instrument.InstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.market.MarketStateController;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorController;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class InstantOrderPluginTest {

    @Test
    public void tabShowsThePluginsInstrumentAndKeepsTheChosenTickButtonColours() throws Exception {
        GreedContext.put(GreedContext.MARKET_VIEW, new MarketView());
        GreedContext.put(GreedContext.INSTRUMENT_EVENT_MANAGER, new InstrumentEventManager());
        GreedContext.put(GreedContext.INSTRUMENT_TRADABILITY_STATE_MANAGER, new InstrumentTradabilityStateManager());
        GreedContext.put(GreedContext.MARKET_STATE_CONTROLLER, new MarketStateController());
        GreedContext.put(GreedContext.TICK_BUTTON_COLOR_CONTROLLER, new TickButtonColorController());
        GreedContext.put(GreedContext.LOT_AMOUNT_UNITS_CONTROLLER, new LotAmountUnitsController());
        InstantOrderPluginMediator mediator = PluginTestHost.start(InstantOrderPlugin.class, "instrument", Instrument.GBPUSD);
        SwingUtilities.invokeAndWait(() -> GreedContext.getTickButtonColorController().fireColorChanged(mediator.getGroupId(), TickButtonColorMode.MODE_2));
        assertEquals(Instrument.GBPUSD, mediator.getCurrencyPairComboBox().getSelectedInstrument());
        assertEquals(TickButtonColorMode.MODE_2, mediator.getPlugin().getTickButtonColorMode());
    }
}
