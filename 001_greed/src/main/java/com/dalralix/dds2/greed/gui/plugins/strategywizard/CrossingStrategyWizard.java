/*
 * Generates Java source for a crossover trading strategy from eight configurable settings, opens
 * that source in the client's editor as a new unsaved strategy, and then stops the plugin. The
 * eight settings form four signals (up open, up close, down open, down close), and each signal is
 * a value, a crossover direction and a second value. onStart runs generateStrategyCode, then
 * openInEditor, then stops the context, in that order. generateStrategyCode reads the settings and
 * splices in the applied-price and bar-getter names held by CrossingValue; CrossoverType decides
 * the comparison direction and which indicator output is read. openInEditor renames the generated
 * class, writes it to a temporary file, registers a strategy bean and schedules the editor and
 * tree updates on the event thread.
 */
package com.dalralix.dds2.greed.gui.plugins.strategywizard;

import com.dalralix.api.Configurable;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableBean;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableStatus;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.ChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.tree.FileChooserDialogHelper;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;

import java.awt.EventQueue;
import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * A one-shot plugin: its fields are the wizard's inputs, and it produces no state of its own
 * beyond the generated text.
 */
public class CrossingStrategyWizard extends Plugin {

    /**
     * Each signal is stored as three fields (first value, direction, second value), and only the
     * first field of each group carries the signal's label. With the defaults, a long position
     * opens when the close crosses above the moving average and closes when it crosses below it.
     * Short positions mirror this.
     */
    @Configurable(value = "Crossover UP OPEN signal:", obligatory = true)
    public CrossingValue signalUpOpenValue1 = CrossingValue.CLOSE_PRICE;
    @Configurable(value = " ", obligatory = true)
    public CrossoverType signalUpOpenType = CrossoverType.UP;
    @Configurable(value = " ", obligatory = true)
    public CrossingValue signalUpOpenValue2 = CrossingValue.MA;

    @Configurable(value = "Crossover UP CLOSE signal:", obligatory = true)
    public CrossingValue signalUpCloseValue1 = CrossingValue.CLOSE_PRICE;
    @Configurable(value = " ", obligatory = true)
    public CrossoverType signalUpCloseType = CrossoverType.DOWN;
    @Configurable(value = " ", obligatory = true)
    public CrossingValue signalUpCloseValue2 = CrossingValue.MA;

    @Configurable(value = "Crossover DOWN OPEN signal:", obligatory = true)
    public CrossingValue signalDownOpenValue1 = CrossingValue.CLOSE_PRICE;
    @Configurable(value = " ", obligatory = true)
    public CrossoverType signalDownOpenType = CrossoverType.DOWN;
    @Configurable(value = " ", obligatory = true)
    public CrossingValue signalDownOpenValue2 = CrossingValue.MA;

    @Configurable(value = "Crossover DOWN CLOSE signal:", obligatory = true)
    public CrossingValue signalDownCloseValue1 = CrossingValue.CLOSE_PRICE;
    @Configurable(value = " ", obligatory = true)
    public CrossoverType signalDownCloseType = CrossoverType.UP;
    @Configurable(value = " ", obligatory = true)
    public CrossingValue signalDownCloseValue2 = CrossingValue.MA;


    /**
     * Any failure, including an Error, is rethrown as a JFException; if generation or opening
     * fails, context.stop() is never reached.
     */
    @Override
    public void onStart(IPluginContext context) throws JFException {
        try {
            String code = generateStrategyCode();
            openInEditor(code);
            context.stop();
        } catch (Throwable t) {
            throw new JFException(t);
        }
    }

    /**
     * Builds the whole strategy as one string with CRLF line endings. The class is emitted as
     * CrossingStrategy, and openInEditor later finds and renames it by the exact text " class
     * CrossingStrategy ", so the spacing in that declaration must be kept.
     */
    private String generateStrategyCode() {
        StringBuilder code = new StringBuilder();

        code.append("package jforex;\r\n");
        code.append("\r\n");
        code.append("import java.math.*;\r\n");
        code.append("import java.util.*;\r\n");
        code.append("import java.text.*;\r\n");
        code.append("\r\n");
        code.append("import com.dalralix.api.*;\r\n");
        code.append("\r\n");
        code.append("public class CrossingStrategy implements IStrategy {\r\n");
        code.append("    private IEngine engine;\r\n");
        code.append("    private IConsole console;\r\n");
        code.append("    private IHistory history;\r\n");
        code.append("    private IContext context;\r\n");
        code.append("    private IIndicators indicators;\r\n");
        code.append("    private IUserInterface userInterface;\r\n");
        code.append("\r\n");
        // orderIndex in the generated class numbers the order labels built in submitOrder.
        code.append("    private int orderIndex = 0;\r\n");
        code.append("\r\n");
        code.append("    @Configurable(\"Instrument\")\r\n");
        code.append("    public Instrument myInstrument = Instrument.EURUSD;\r\n");
        code.append("    @Configurable(\"Period\")\r\n");
        code.append("    public Period myPeriod = Period.TEN_MINS;\r\n");
        code.append("    @Configurable(\"Offer side\")\r\n");
        code.append("    public OfferSide myOfferSide = OfferSide.BID;\r\n");
        // Indicator parameter fields are emitted only when at least one of the eight values uses
        // that indicator. The per-signal code below refers to these fields (maType and maPeriod
        // for MA, for example) only inside the matching indicator case, so each condition must
        // list all eight fields or the generated class will not compile.
        if (signalUpOpenValue1 == CrossingValue.MA ||
                signalUpOpenValue2 == CrossingValue.MA ||
                signalUpCloseValue1 == CrossingValue.MA ||
                signalUpCloseValue2 == CrossingValue.MA ||
                signalDownOpenValue1 == CrossingValue.MA ||
                signalDownOpenValue2 == CrossingValue.MA ||
                signalDownCloseValue1 == CrossingValue.MA ||
                signalDownCloseValue2 == CrossingValue.MA) {
            // The MA type is kept as a string so it shows as a drop-down of the listed options,
            // and it is passed as the indicator name in calculateIndicator.
            code.append("    @Configurable(value = \"MA type\", options = {\"SMA\", \"EMA\", \"WMA\", \"DEMA\", \"TEMA\", \"TRIMA\", \"KAMA\", \"MAMA\", \"T3\", \"HMA\", \"LWMA\", \"SMMA\"})\r\n");
            code.append("    public String maType = \"SMA\";\r\n");
            code.append("    @Configurable(\"MA period\")\r\n");
            code.append("    public int maPeriod = 30;\r\n");
        }
        if (signalUpOpenValue1 == CrossingValue.BBANDS ||
                signalUpOpenValue2 == CrossingValue.BBANDS ||
                signalUpCloseValue1 == CrossingValue.BBANDS ||
                signalUpCloseValue2 == CrossingValue.BBANDS ||
                signalDownOpenValue1 == CrossingValue.BBANDS ||
                signalDownOpenValue2 == CrossingValue.BBANDS ||
                signalDownCloseValue1 == CrossingValue.BBANDS ||
                signalDownCloseValue2 == CrossingValue.BBANDS) {
            code.append("    @Configurable(\"BBANDS Time period\")\r\n");
            code.append("    public int bbandsPeriod = 20;\r\n");
            code.append("    @Configurable(\"BBANDS Nb Dev Up\")\r\n");
            code.append("    public double bbandsNbDevUp = 2;\r\n");
            code.append("    @Configurable(\"BBANDS Nb Dev Dn\")\r\n");
            code.append("    public double bbandsNbDevDn = 2;\r\n");
            // Unlike maType, bbandsMaType is turned into an enum ordinal in the generated call, so
            // every option must be a valid MaType constant name; Enum.valueOf throws at run time
            // for any other string.
            code.append("    @Configurable(value = \"BBANDS MA type\", options = {\"SMA\", \"EMA\", \"WMA\", \"DEMA\", \"TEMA\", \"TRIMA\", \"KAMA\", \"MAMA\", \"T3\", \"HMA\", \"LWMA\", \"SMMA\"})\r\n");
            code.append("    public String bbandsMaType = \"EMA\";\r\n");
        }
        if (signalUpOpenValue1 == CrossingValue.PCHANNEL ||
                signalUpOpenValue2 == CrossingValue.PCHANNEL ||
                signalUpCloseValue1 == CrossingValue.PCHANNEL ||
                signalUpCloseValue2 == CrossingValue.PCHANNEL ||
                signalDownOpenValue1 == CrossingValue.PCHANNEL ||
                signalDownOpenValue2 == CrossingValue.PCHANNEL ||
                signalDownCloseValue1 == CrossingValue.PCHANNEL ||
                signalDownCloseValue2 == CrossingValue.PCHANNEL) {
            code.append("    @Configurable(\"PCHANNEL Time period\")\r\n");
            code.append("    public int pchannelPeriod = 14;\r\n");
        }
        if (signalUpOpenValue1 == CrossingValue.AC ||
                signalUpOpenValue2 == CrossingValue.AC ||
                signalUpCloseValue1 == CrossingValue.AC ||
                signalUpCloseValue2 == CrossingValue.AC ||
                signalDownOpenValue1 == CrossingValue.AC ||
                signalDownOpenValue2 == CrossingValue.AC ||
                signalDownCloseValue1 == CrossingValue.AC ||
                signalDownCloseValue2 == CrossingValue.AC) {
            code.append("    @Configurable(\"AC Fast period\")\r\n");
            code.append("    public int acFastPeriod = 5;\r\n");
            code.append("    @Configurable(\"AC Slow period\")\r\n");
            code.append("    public int acSlowPeriod = 34;\r\n");
        }
        if (signalUpOpenValue1 == CrossingValue.AWESOME ||
                signalUpOpenValue2 == CrossingValue.AWESOME ||
                signalUpCloseValue1 == CrossingValue.AWESOME ||
                signalUpCloseValue2 == CrossingValue.AWESOME ||
                signalDownOpenValue1 == CrossingValue.AWESOME ||
                signalDownOpenValue2 == CrossingValue.AWESOME ||
                signalDownCloseValue1 == CrossingValue.AWESOME ||
                signalDownCloseValue2 == CrossingValue.AWESOME) {
            code.append("    @Configurable(\"AWESOME FasterMA period\")\r\n");
            code.append("    public int awesomeFasterMaPeriod = 5;\r\n");
            // The AWESOME type lists offer ten options, not the twelve given for MA and BBANDS;
            // both types are converted with valueOf in the generated call.
            code.append("    @Configurable(value = \"AWESOME FasterMA type\", options = {\"SMA\", \"EMA\", \"WMA\", \"DEMA\", \"TEMA\", \"TRIMA\", \"KAMA\", \"MAMA\", \"T3\", \"HMA\"})\r\n");
            code.append("    public String awesomeFasterMaType = \"SMA\";\r\n");
            code.append("    @Configurable(\"AWESOME SlowerMA period\")\r\n");
            code.append("    public int awesomeSlowerMaPeriod = 34;\r\n");
            code.append("    @Configurable(value = \"AWESOME SlowerMA type\", options = {\"SMA\", \"EMA\", \"WMA\", \"DEMA\", \"TEMA\", \"TRIMA\", \"KAMA\", \"MAMA\", \"T3\", \"HMA\"})\r\n");
            code.append("    public String awesomeSlowerMaType = \"SMA\";\r\n");
        }
        // Trade sizing and protection fields are emitted for every strategy, whatever the signals.
        code.append("    @Configurable(\"Position amount\")\r\n");
        code.append("    public double amount = 0.001;\r\n");
        code.append("    @Configurable(\"Slippage\")\r\n");
        code.append("    public int slippage = 5;\r\n");
        code.append("    @Configurable(\"Stop loss (pips)\")\r\n");
        code.append("    public int stopLossPips = 25;\r\n");
        code.append("    @Configurable(\"Take profit (pips)\")\r\n");
        code.append("    public int takeProfitPips = 50;\r\n");
        code.append("\r\n");
        code.append("    public void onStart(IContext context) throws JFException {\r\n");
        code.append("        this.engine = context.getEngine();\r\n");
        code.append("        this.console = context.getConsole();\r\n");
        code.append("        this.history = context.getHistory();\r\n");
        code.append("        this.context = context;\r\n");
        code.append("        this.indicators = context.getIndicators();\r\n");
        code.append("        this.userInterface = context.getUserInterface();\r\n");
        code.append("\r\n");
        // The generated strategy subscribes only to the chosen instrument; onBar also filters by
        // instrument and period.
        code.append("        context.setSubscribedInstruments(Collections.singleton(myInstrument), true);\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        code.append("    public void onAccount(IAccount account) throws JFException {\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        code.append("    public void onMessage(IMessage message) throws JFException {\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        code.append("    public void onStop() throws JFException {\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        code.append("    public void onTick(Instrument instrument, ITick tick) throws JFException {\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        code.append("    public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) throws JFException {\r\n");
        code.append("        if (!instrument.equals(myInstrument) || !period.equals(myPeriod)) {\r\n");
        code.append("            return;\r\n");
        code.append("        }\r\n");
        code.append("\r\n");
        // The current price is the close of the bar for the chosen offer side, and it is used as
        // the order price and as the base for stop loss and take profit.
        code.append("        double curPrice = myOfferSide == OfferSide.ASK ? askBar.getClose() : bidBar.getClose();\r\n");
        code.append("\r\n");
        // An open signal takes precedence: when it fires, the close check for that direction is
        // skipped on that bar. existsOrder keeps at most one live order per direction.
        code.append("        if (checkUpOpenSignal()) {\r\n");
        code.append("            if (!existsOrder(IEngine.OrderCommand.BUY)) {\r\n");
        code.append("                submitOrder(IEngine.OrderCommand.BUY, curPrice);\r\n");
        code.append("            }\r\n");
        code.append("        } else if (checkUpCloseSignal()) {\r\n");
        code.append("            closeOrders(IEngine.OrderCommand.BUY);\r\n");
        code.append("        }\r\n");
        code.append("\r\n");
        // The sell side is checked independently of the buy side, so one bar can both open a buy
        // and close sells, or the reverse.
        code.append("        if (checkDownOpenSignal()) {\r\n");
        code.append("            if (!existsOrder(IEngine.OrderCommand.SELL)) {\r\n");
        code.append("                submitOrder(IEngine.OrderCommand.SELL, curPrice);\r\n");
        code.append("            }\r\n");
        code.append("        } else if (checkDownCloseSignal()) {\r\n");
        code.append("            closeOrders(IEngine.OrderCommand.SELL);\r\n");
        code.append("        }\r\n");
        code.append("    }\r\n");

        // Emits one boolean method per signal; the four names must match the calls emitted in
        // onBar above.
        for (int i = 1; i <= 4; i++) {
            String methodName = "";
            CrossingValue value1 = null;
            CrossingValue value2 = null;
            CrossoverType type = null;
            switch (i) {
                case 1:
                    methodName = "checkUpOpenSignal";
                    value1 = signalUpOpenValue1;
                    value2 = signalUpOpenValue2;
                    type = signalUpOpenType;
                    break;
                case 2:
                    methodName = "checkUpCloseSignal";
                    value1 = signalUpCloseValue1;
                    value2 = signalUpCloseValue2;
                    type = signalUpCloseType;
                    break;
                case 3:
                    methodName = "checkDownOpenSignal";
                    value1 = signalDownOpenValue1;
                    value2 = signalDownOpenValue2;
                    type = signalDownOpenType;
                    break;
                case 4:
                    methodName = "checkDownCloseSignal";
                    value1 = signalDownCloseValue1;
                    value2 = signalDownCloseValue2;
                    type = signalDownCloseType;
                    break;
            }

            code.append("\r\n");
            code.append("    private boolean ").append(methodName).append("() throws JFException {\r\n");
            // j picks which value is computed (value1 into ...1, value2 into ...2), and otherValue
            // is the opposite value, which decides the price an indicator is applied to. k picks
            // the bar: k = 1 gives curValueN from shift 1, and k = 2 gives prevValueN from shift
            // 2, because k is passed as the shift argument.
            for (int j = 1; j <= 2; j++) {
                CrossingValue value = j == 1 ? value1 : value2;
                CrossingValue otherValue = j == 1 ? value2 : value1;
                for (int k = 1; k <= 2; k++) {
                    String varName = k == 1 ? "curValue" : "prevValue";
                    // For each signal this yields four locals: curValue1, prevValue1, curValue2
                    // and prevValue2, which the return condition compares.
                    switch (value) {
                        case AC:
                            // "Object[] " is added only when k is 1, so the k = 2 call reassigns
                            // indicatorResultN instead of declaring it twice. The j suffix keeps
                            // the two values' result arrays apart.
                            code.append("        ").append(k == 1 ? "Object[] " : "").append("indicatorResult").append(j).append(" = indicators.calculateIndicator(myInstrument, myPeriod, new OfferSide[] {myOfferSide},\r\n");
                            // AC is always applied to the median price and does not depend on the
                            // other value.
                            code.append("                \"AC2\", new IIndicators.AppliedPrice[] {IIndicators.AppliedPrice.MEDIAN_PRICE").append("}, new Object[] {acFastPeriod, acSlowPeriod}, ").append(k).append(");\r\n");
                            code.append("        double ").append(varName).append(j).append(" = (Double) indicatorResult").append(j).append("[0];\r\n");
                            break;
                        case AWESOME:
                            code.append("        ").append(k == 1 ? "Object[] " : "").append("indicatorResult").append(j).append(" = indicators.calculateIndicator(myInstrument, myPeriod, new OfferSide[] {myOfferSide},\r\n");
                            code.append("                \"AWESOME2\", new IIndicators.AppliedPrice[] {IIndicators.AppliedPrice.CLOSE").append("},\r\n");
                            // The MA type strings are turned into ordinals in the generated code,
                            // so the indicator gets numeric MA types.
                            code.append("                new Object[] {awesomeFasterMaPeriod, IIndicators.MaType.valueOf(awesomeFasterMaType).ordinal(),\r\n");
                            code.append("                awesomeSlowerMaPeriod, IIndicators.MaType.valueOf(awesomeSlowerMaType).ordinal()}, ").append(k).append(");\r\n");
                            code.append("        double ").append(varName).append(j).append(" = (Double) indicatorResult").append(j).append("[0];\r\n");
                            break;
                        case MA:
                            code.append("        ").append(k == 1 ? "Object[] " : "").append("indicatorResult").append(j).append(" = indicators.calculateIndicator(myInstrument, myPeriod, new OfferSide[] {myOfferSide},\r\n");
                            // The MA is applied to the other value's price. For example, High
                            // Price against MA gives an MA of HIGH, while MA against Close Price
                            // or against any indicator gives an MA of CLOSE, since every indicator
                            // constant maps to CLOSE.
                            code.append("                maType, new IIndicators.AppliedPrice[] {IIndicators.AppliedPrice.").append(otherValue.getAppliedPrice()).append("}, new Object[] {maPeriod}, ").append(k).append(");\r\n");
                            code.append("        double ").append(varName).append(j).append(" = (Double) indicatorResult").append(j).append("[0];\r\n");
                            break;
                        case BBANDS:
                            code.append("        ").append(k == 1 ? "Object[] " : "").append("indicatorResult").append(j).append(" = indicators.calculateIndicator(myInstrument, myPeriod, new OfferSide[] {myOfferSide},\r\n");
                            code.append("                \"BBANDS\", new IIndicators.AppliedPrice[] {IIndicators.AppliedPrice.").append(otherValue.getAppliedPrice()).append("},\r\n");
                            code.append("                new Object[] {bbandsPeriod, bbandsNbDevUp, bbandsNbDevDn, IIndicators.MaType.valueOf(bbandsMaType).ordinal()}, ").append(k).append(");\r\n");
                            // The output index depends on the signal's direction: UP reads output
                            // 0 and DOWN reads output 2. Both values of one signal use that same
                            // direction.
                            code.append("        double ").append(varName).append(j).append(" = (Double) indicatorResult").append(j).append("[").append(type == CrossoverType.UP ? 0 : 2).append("];\r\n");
                            break;
                        case PCHANNEL:
                            code.append("        ").append(k == 1 ? "Object[] " : "").append("indicatorResult").append(j).append(" = indicators.calculateIndicator(myInstrument, myPeriod, new OfferSide[] {myOfferSide},\r\n");
                            code.append("                \"PCHANNEL\", new IIndicators.AppliedPrice[] {IIndicators.AppliedPrice.").append(otherValue.getAppliedPrice()).append("}, new Object[] {pchannelPeriod}, ").append(k).append(");\r\n");
                            // PCHANNEL reads output 0 for UP and output 1 for DOWN, chosen the
                            // same way as for BBANDS.
                            code.append("        double ").append(varName).append(j).append(" = (Double) indicatorResult").append(j).append("[").append(type == CrossoverType.UP ? 0 : 1).append("];\r\n");
                            break;
                        default:
                            // Only the four plain price values reach this case. The getter name
                            // comes from the enum, so OPEN_PRICE with k = 2 emits
                            // history.getBar(myInstrument, myPeriod, myOfferSide, 2).getOpen().
                            code.append("        double ").append(varName).append(j).append(" = history.getBar(myInstrument, myPeriod, myOfferSide, ").append(k).append(").").append(value.getPriceMethod()).append("();\r\n");
                            break;
                    }
                    code.append("\r\n");
                }
            }
            // A crossover needs strict inequalities on both bars, so equal values on either bar
            // give false. Example for UP: prevValue1 1.1000 < prevValue2 1.1010 and curValue1
            // 1.1020 > curValue2 1.1015, so the method returns true. Every direction other than UP
            // gets the reversed comparison.
            String condition;
            if (type == CrossoverType.UP) {
                condition = "prevValue1 < prevValue2 && curValue1 > curValue2";
            } else {
                condition = "prevValue1 > prevValue2 && curValue1 < curValue2";
            }
            code.append("        return ").append(condition).append(";\r\n");
            code.append("    }\r\n");
        }

        code.append("\r\n");
        // Any order for the instrument with the given command counts as live unless its state is
        // CLOSED or CANCELED.
        code.append("    private boolean existsOrder(IEngine.OrderCommand command) throws JFException {\r\n");
        code.append("        boolean exists = false;\r\n");
        code.append("        for (IOrder order : engine.getOrders(myInstrument)) {\r\n");
        code.append("            if (order.getOrderCommand() == command &&\r\n");
        code.append("                    order.getState() != IOrder.State.CLOSED && order.getState() != IOrder.State.CANCELED) {\r\n");
        code.append("                exists = true;\r\n");
        code.append("                break;\r\n");
        code.append("            }\r\n");
        code.append("        }\r\n");
        code.append("        return exists;\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        code.append("    private void submitOrder(IEngine.OrderCommand command, double curPrice) throws JFException {\r\n");
        // A long order puts the stop loss below the price and the take profit above it; a short
        // order does the reverse. Example: a long at 1.2000 with a pip value of 0.0001, 25 stop
        // pips and 50 profit pips gives a stop loss of 1.1975 and a take profit of 1.2050, rounded
        // to one decimal more than the pip scale.
        code.append("        double stopLossPrice = round(curPrice + (command.isLong() ? -1 : +1) *\r\n");
        code.append("                myInstrument.getPipValue() * stopLossPips, myInstrument.getPipScale() + 1);\r\n");
        code.append("        double takeProfitPrice = round(curPrice + (command.isLong() ? +1 : -1) *\r\n");
        code.append("                myInstrument.getPipValue() * takeProfitPips, myInstrument.getPipScale() + 1);\r\n");
        // The index is incremented before use, so labels run CrossingStrategy1, CrossingStrategy2
        // and so on within one run of the strategy.
        code.append("        orderIndex++;\r\n");
        code.append("        engine.submitOrder(\"CrossingStrategy\" + orderIndex,\r\n");
        code.append("                myInstrument, command, amount, curPrice, slippage, stopLossPrice, takeProfitPrice);\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        // Closes every live order with the command, applying the same state test as existsOrder.
        code.append("    private void closeOrders(IEngine.OrderCommand command) throws JFException {\r\n");
        code.append("        for (IOrder order : engine.getOrders(myInstrument)) {\r\n");
        code.append("            if (order.getOrderCommand() == command &&\r\n");
        code.append("                    order.getState() != IOrder.State.CLOSED && order.getState() != IOrder.State.CANCELED) {\r\n");
        code.append("                order.close();\r\n");
        code.append("            }\r\n");
        code.append("        }\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        // The generated round uses the BigDecimal of the exact double value with half-up rounding
        // to the given scale.
        code.append("    private double round(double amount, int decimalPlaces) {\r\n");
        code.append("        return new BigDecimal(amount).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).doubleValue();\r\n");
        code.append("    }\r\n");
        code.append("}\r\n");

        return code.toString();
    }

    /**
     * Wraps the generated source as a new, unsaved local strategy and shows it in the editor and
     * workspace tree.
     */
    private void openInEditor(String code) throws UnsupportedEncodingException {
        final StrategyWrapper strategyWrapper = new StrategyWrapper();
        strategyWrapper.setNewUnsaved(true);
        String templateClassName = "CrossingStrategy";

        strategyWrapper.setTemplateName(templateClassName);
        // The wrapper supplies the strategy's name after the template name is set. A leading "*"
        // is stripped before that name is used as the Java class name, because "*" cannot appear
        // in an identifier.
        String strategyClassName = strategyWrapper.getName();
        strategyClassName = strategyClassName.startsWith("*") ? strategyClassName.substring(1) : strategyClassName;
        // The replace matches "public class CrossingStrategy implements" from the generated
        // header. It relies on the spaces on both sides, so it leaves the order labels
        // "CrossingStrategy" + orderIndex untouched.
        code = code.replace(" class " + templateClassName + " ", " class " + strategyClassName + " ");

        // The source is written as UTF-8 to a temporary file from the helper, and that file
        // becomes the wrapper's source file.
        File sourceFile = FileChooserDialogHelper.createTempFile("java", code.getBytes("UTF-8"));
        strategyWrapper.setSourceFile(sourceFile);

        // The bean gets a fresh service id and reset dates, and starts as a local, stopped
        // strategy. Its name and source file are copied from the wrapper so that both describe the
        // same strategy before they are linked.
        final StrategyNewBean strategyBean = new StrategyNewBean();
        strategyBean.setId(IdManager.getInstance().getNextServiceId());
        strategyBean.resetDates();
        strategyBean.setType(StrategyType.LOCAL);
        strategyBean.setStatus(JFRunnableStatus.STOPPED);
        strategyBean.setName(strategyWrapper.getName());
        strategyBean.setSourceFile(strategyWrapper.getSourceFile());
        strategyWrapper.setBean((JFRunnableBean) strategyBean);

        // The layout manager is looked up under the "layoutManager" key and cast, and it supplies
        // the node factory, chart controller and workspace tree.
        final JForexClientFormLayoutManager clientFormLayoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
        WorkspaceNodeFactory workspaceNodeFactory = clientFormLayoutManager.getWorkspaceNodeFactory();

        final ChartTabsAndFramesController chartTabsAndFramesController = clientFormLayoutManager.getChartTabsController();
        final WorkspaceJTree workspaceJTree = clientFormLayoutManager.getWorkspaceJTree();
        // The tree node is built on the calling thread; only the Swing changes are posted to the
        // event queue. Those changes therefore run after this method returns, and possibly after
        // the plugin's context has been stopped.
        final StrategyTreeNode strategyTreeNode = workspaceNodeFactory.createStrategyTreeNodeFrom(strategyWrapper, strategyBean);
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The editor is keyed by the bean id as an int. The node is added to the tree
                // before it is selected, because selecting needs the node to be in the tree.
                chartTabsAndFramesController.addServiceSourceEditor(strategyBean.getId().intValue(), strategyWrapper, ServiceSourceType.STRATEGY, false);
                workspaceJTree.addStrategyTreeNode(strategyTreeNode);
                workspaceJTree.selectNode(strategyTreeNode);
            }
        });
    }

    /**
     * Each value carries three strings: a display text returned by toString, the name of an
     * AppliedPrice constant used when an indicator is applied to the other value, and a bar getter
     * name used for plain prices. All indicator constants map to CLOSE/getClose, and their getter
     * names are never emitted, because indicator values take their own switch cases.
     */
    public static enum CrossingValue {

        OPEN_PRICE("Open Price", "OPEN", "getOpen"),
        HIGH_PRICE("High Price", "HIGH", "getHigh"),
        LOW_PRICE("Low Price", "LOW", "getLow"),
        CLOSE_PRICE("Close Price", "CLOSE", "getClose"),
        MA("Moving Average", "CLOSE", "getClose"),
        BBANDS("Bollinger Bands", "CLOSE", "getClose"),
        PCHANNEL("Price Channel", "CLOSE", "getClose"),
        AC("Accelerator/Decelerator Oscillator", "CLOSE", "getClose"),
        AWESOME("Awesome Oscillator", "CLOSE", "getClose");

        private String text;
        private String appliedPrice;
        private String priceMethod;

        CrossingValue(String text, String appliedPrice, String priceMethod) {
            this.text = text;
            this.appliedPrice = appliedPrice;
            this.priceMethod = priceMethod;
        }

        public String getAppliedPrice() {
            return appliedPrice;
        }

        public String getPriceMethod() {
            return priceMethod;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * The display text is returned by toString. The generator tests only for UP, so every other
     * value, meaning DOWN, gets the falling comparison and the DOWN output indexes.
     */
    public static enum CrossoverType {

        UP("crossed up"),
        DOWN("crossed down");

        private String text;

        CrossoverType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
