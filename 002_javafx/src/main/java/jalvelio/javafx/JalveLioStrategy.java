/*
 * Bridges a trading platform's strategy callbacks to FIX-style order records kept by a
 * TradeController, which must be set before onStart runs. onStart maps the controller's FIX
 * instrument names to platform instruments and subscribes them. It then turns each engine order on
 * those instruments into a FIXOrder reply and stores three days of order history. onTick pushes
 * every quote to the controller and recomputes profit in the JavaFX positions table. onBar paces
 * asynchronous history reads and sends the collected history once every instrument has finished
 * loading, while onMessage parses platform message text for ids, amounts, prices and stop-loss or
 * take-profit changes and replies through the controller. Three inner Callable tasks submit,
 * modify and close platform orders, sharing the engine, history and controller fields that onStart
 * fills.
 */
package jalvelio.javafx;

import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IConsole;
import com.dalralix.api.IContext;
import com.dalralix.api.ICurrency;
import com.dalralix.api.IEngine;
import com.dalralix.api.IHistory;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.LoadingOrdersListener;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.Period;
import com.dalralix.api.RequiresFullAccess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * The fields set in onStart (engine, history, console, account data, instrument table) are read by
 * every other callback and by the three inner Callable tasks, which reach them through the
 * enclosing instance, so none of that code can work before onStart has run.
 */
@RequiresFullAccess
public class JalveLioStrategy implements IStrategy {
    private IEngine engine;
    private IHistory history;
    private IConsole console;
    private IContext context;
    /**
     * Replaced by onAccount on each account update; account_currency below is read from it only
     * once, in onStart.
     */
    private IAccount account_info;
    private ICurrency account_currency;
    /**
     * Filled by subscribeInstruments; onTick swaps in the context's subscribed set when it is
     * empty. It filters which engine orders, ticks and history reads are handled.
     */
    private Set<Instrument> instruments = new HashSet<Instrument>();
    /**
     * Keyed by instrument name as Instrument.getName() gives it; the InstrumentFIX values are
     * updated in place with each new quote in onTick.
     */
    private Hashtable<String,InstrumentFIX> FIXinstrumentTable;
    /**
     * Queue of FIXOrder replies built in onMessage: new statuses go in at the head, extra ACCEPTED
     * CLOSE clones at the tail, and entries whose order id is still empty stay here until a later
     * message sends them.
     */
    private ArrayList<FIXOrder> listOfFIXOrders = new ArrayList<FIXOrder>();

    private HashMap<String, Double> orderSLTP;
    private TradeController tradeController;

    /**
     * Instruments whose asynchronous history read reported all data loaded; onBar compares it with
     * instruments and clears it after sending the history.
     */
    private List<Instrument> loadingFinishedInstruments = new ArrayList<>();
    
    /**
     * replystr and accurrPresent are fields because the lambda in subscribeInstruments assigns
     * them, and a Java lambda cannot assign local variables it captures.
     */
    String replystr = "";
    boolean instrumentsSubscriptionPassed = false;
    boolean accurrPresent = false;
    /**
     * Shared clock: onStart, onBar and onMessage each replace it with a fresh GMT calendar, and
     * createFIXOrderFromIOrder reads it as the open time of live orders.
     */
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    /**
     * Wall-clock millis of the last history read started in onBar, used to space reads at least
     * 5000 ms apart.
     */
    long timeOfSample = 0 ;

    public IContext getContext() {
		return context;
	}

	public void setContext(IContext context) {
		this.context = context;
	}

    /**
     * Must be called before onStart, which dereferences tradeController at once to get the
     * instrument table and hand over the context.
     */
    public void setTradeController(TradeController tradeController){
        this.tradeController = tradeController;
    }

	@Override
    public void onStart(IContext context) throws JFException {
        engine = context.getEngine();
        history = context.getHistory();
        this.context = context;
        console = context.getConsole();

        // The account currency is read before subscribeInstruments, which compares each
        // instrument's currencies with it to decide whether a USD pair must be added.
        account_info = context.getAccount();
        account_currency = account_info.getAccountCurrency();
        // Getting FIX instrument map
        FIXinstrumentTable = tradeController.getServerSocketQuotes().getInstrumentTable();

        tradeController.setContext(context);
        //Reset decimal separator to dot
        FuncVars.decimalFormatSymbols.setDecimalSeparator('.');
        // Clears replies queued by an earlier run so stale entries are not sent on the next
        // message.
        listOfFIXOrders.clear();
        // Needs FIXinstrumentTable and account_currency, both set above in this method, so this
        // call cannot move earlier.
        this.subscribeInstruments();

        // This instant becomes the end of the history window below; orders built with kind
        // "SESSION" take their open time from the order's own creation time instead.
        cal =Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        for (IOrder jfIOrd :  engine.getOrders())  {

            if(instruments.contains(jfIOrd.getInstrument())) {
                // Kind "SESSION" makes a filled or closed order count as a position (op type 1),
                // takes the open time from the creation time and stores "SESSION" as the secondary
                // id.
                FIXOrder fIXOrd  = createFIXOrderFromIOrder( jfIOrd,  cal, MainJalveLioMSCopier.bridgeSide, "SESSION");

                // A minimal SOH-delimited FIX execution report header, message type 35=8 with the
                // order's tag 11, stored as the reply text.
                fIXOrd.setfIXreply("35=8\001" + "11=" +fIXOrd.getOrderID() + "\001");
                tradeController.getSessionOpenedOrders().add(fIXOrd);
                // Builds the JFOrder that mirrors this FIXOrder, then copies the platform ids,
                // label, commission and status onto it before replying.
                JFOrder jForder = tradeController.getOrderBeforeExecution(fIXOrd);
                jForder.setOrderJForexID(fIXOrd.getJFOrderID());
                jForder.setOrderJForexLabel(jfIOrd.getLabel());
                jForder.setCommission(jfIOrd.getCommission());
                jForder.setPositionJForexID(jfIOrd.getId());
                jForder.setStatus(fIXOrd.getStatus());
                // The reply goes out while the secondary id is still "SESSION"; the next line
                // clears it, so the marker travels with this one reply only.
                tradeController.replyOrderResult(fIXOrd, jForder, null, "");
                fIXOrd.setOrderSecondaryID("");
            }
        }

        long   historyTo;
        long   historyFrom;
        // The window is three days: 3 × 24 × 3600 × 1000 = 259,200,000 ms before the instant
        // captured in cal.
        historyTo = cal.getTimeInMillis();
        // three days back
        historyFrom = historyTo-259200000L;
        List<IOrder> histOrderList ;
        for (Instrument instrument : instruments) {
            // Synchronous fetch per subscribed instrument; each result replaces that instrument's
            // entry in the controller's history map.
            histOrderList = history.getOrdersHistory(instrument, historyFrom, historyTo);
            tradeController.getHistOrdersMap().put(instrument, histOrderList);
        }

        // Start of the history request period
        historyTo =cal.getTimeInMillis();
        // Recomputes the same three-day start and stores it in the controller, which onBar later
        // passes to DoSendHistoryOrders as the start of each asynchronous read.
        historyFrom = historyTo - 259200000L;
        tradeController.setHistoryFromMS(historyFrom);

        // Stage properties must be changed on the JavaFX application thread, so the title update
        // is posted with Platform.runLater.
        Platform.runLater(() -> MainJalveLioMSCopier.mainStage.setTitle("Bridge info: Account type: " + this.engine.getType() + " login: " + account_info.getUserName()));

        FuncVars.logEvent("Bridge is started, user " + account_info.getUserName());
    }

    @Override
    public void onTick(Instrument instrument, ITick tick) throws JFException {
        // The first tick after an empty set only fills instruments from the context; that tick
        // itself is not forwarded.
        if(instruments.isEmpty()) {
            instruments = context.getSubscribedInstruments();
        } else {
            if (instruments.contains(instrument)) {
                // Ticks for subscribed instruments that have no entry under their name in the FIX
                // table are ignored.
                InstrumentFIX instrum = FIXinstrumentTable.get(instrument.getName());
                if(instrum != null) {
                    // The shared InstrumentFIX is updated in place with pip scale, ask, bid and
                    // tick time before SendQuote forwards it.
                    instrum.digits = instrument.getPipScale();
                    instrum.priceAsk = tick.getAsk();
                    instrum.priceBid = tick.getBid();
                    instrum.currentTime = tick.getTime();
                    tradeController.SendQuote(instrum);
                    // Change profit for instruments of opened orders
                    Platform.runLater(() -> {
                        for (JFOrder jFOrder : MainJalveLioMSCopier.controller.getTradeController().getJFpositionsObservableList()) {
                            if(jFOrder.getInstrument().getName().equals(instrum.instrName)) {
                                // A long position is valued at the bid and a short one at the ask,
                                // and the pip difference is signed so that a gain is positive in
                                // both directions.
                                jFOrder.setClosePrice(jFOrder.getDirection().toUpperCase().equals("BUY") ? instrum.priceBid : instrum.priceAsk);
                                double pipsnum = jFOrder.getDirection().toUpperCase().equals("BUY") ?
                                        (jFOrder.getClosePrice() - jFOrder.getPrice()) : (jFOrder.getPrice() - jFOrder.getClosePrice());
                                // Example: pip scale 4, buy at 1.1000 with bid 1.1025 gives 0.0025
                                // × 10^4 = 25.0 pips, rounded to one decimal.
                                jFOrder.setProfitLossPips(
                                    FuncVars.roundDecimal(Math.pow(10d, instrument.getPipScale()) * pipsnum, 1));
                                jFOrder.computeProfitLoss(history, account_currency);
                            }
                        }
                        // One table refresh after all matching rows were updated, rather than one
                        // per row.
                        MainJalveLioMSCopier.controller.tblJFpositionsRefresh();
                    });
                }
            }
        }
    }
    @Override
    public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) throws JFException {
        // History work runs only when more than 5000 ms have passed since the last read started,
        // the controller holds a pending history reply and no read is in progress; a read started
        // at 12:00:00.000 blocks bars until after 12:00:05.000.
        cal =Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Process reading history orders
        if(cal.getTimeInMillis() - timeOfSample > 5000 && !tradeController.getHistoryReply().isEmpty() && !tradeController.isHistoryInProcess()) {
            // containsAll is also true when instruments is empty, so the history is then sent
            // without any read.
            if (loadingFinishedInstruments.containsAll(instruments)){
                console.getOut().println("Loading finished for all instruments");
                for (Map.Entry< Instrument, List< IOrder >> entry : tradeController.getHistOrdersMap().entrySet()) {
                    console.getOut().println("Order history: " + entry);
                }
                // Sends the collected history once; clearing the finished list makes the next
                // history request read every instrument again.
                tradeController.sendHistoryOrders(cal.getTime(), cal.getTime(), tradeController.getHistoryReply(), true);
                loadingFinishedInstruments.clear();
            } else if(!loadingFinishedInstruments.contains(instrument)) {
                // Starts the read only for the instrument of this bar; bars of other instruments
                // start theirs once the gate opens again, so reads are spread across bars.
                DoSendHistoryOrders(instrument, tradeController.getHistoryFromMS(), tradeController.getHistoryToMS());
                // Set time of sample
                timeOfSample = cal.getTimeInMillis();
            }
        }
    }
    @Override
    public void onMessage(IMessage message) throws JFException {
        String messtext = "";
        String messcontent = "";
        String messtring="";
        // Keeps this default unless the status mapping further down assigns FILLED, ACCEPTED or
        // CANCELLED.
        String order_state_we_wait ="NOTHING WORTH";
        String orderlabel = "";
        String orderid="";
        String positionid="";
        long messCreationTime=0;

        messtring = message.toString();
        messcontent = message.getContent();
        messCreationTime = message.getCreationTime();
        IOrder locIOrder = message.getOrder();
        // On sides whose code is found in "MC", submit and close confirmations are logged; a
        // message without content logs the order label in its place.
        if("MC".contains(MainJalveLioMSCopier.bridgeSide) && (messtring.contains("ORDER_SUBMIT_OK") || messtring.contains("ORDER_CLOSE_OK")) ) {
            FuncVars.logEvent(messtring);
            if(messcontent == null) {
                if(locIOrder != null) {
                    messcontent = "Order label = " + locIOrder.getLabel();
                    FuncVars.logEvent(messcontent);
                }
            } else {
                FuncVars.logEvent(messcontent);
            }
        }

        // Only messages with content, or whose text matches reject or error case-insensitively, go
        // further; all others are dropped.
        if(messcontent != null || messtring.matches("(?i)(.*)reject(.*)") ||
                messtring.matches("(?i)(.*)error(.*)")) {
            JFOrder jForder = null ;
            FIXOrder fIXorder = null ;
            // Null content becomes an empty string so the many contains calls below cannot throw.
            if(messcontent == null) messcontent = "";

            if( messtring.matches("(?i)(.*)reject(.*)") ||
                messtring.matches("(?i)(.*)error(.*)") ||
                messtring.contains(" ACCEPTED #") ||
                messtring.contains("Order FILLED") ) {
                FuncVars.logEvent(messtring);
                FuncVars.logEvent(messcontent);
            }

            // Everything below needs the order attached to the message; messages without one are
            // only logged.
            if(locIOrder != null) {
                cal =Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                Instrument loc_instrument = locIOrder.getInstrument();
                boolean is_currency = FuncVars.isCurrency(loc_instrument.toString());
                boolean is_commodity = FuncVars.isCommodity(loc_instrument.toString());
                orderlabel = locIOrder.getLabel();
                positionid = locIOrder.getId();
                // Read by reflection; it is the empty string when the field cannot be read.
                orderid = getOpeningOrderId(locIOrder);

                String orderCommand = locIOrder.getOrderCommand().toString().toLowerCase();
                // Classification: "limit" or "place_" gives 2 (pending limit or bid/offer), "stop"
                // gives 3, anything else gives 1 (market). "limit" is tested first. A filled one listed
                // among the positions gives 1.
                int op_type = tradeController.getListOpType(orderlabel, orderid, orderCommand.contains("limit") || orderCommand.contains("place_") ? 2 :
                    orderCommand.contains("stop") ? 3 : 1);

                // FIX-side size: currency pairs keep the platform amount, other instruments are
                // multiplied by the controller's lot multiplier, e.g. amount 2 with multiplier 100
                // gives 200.
                double orderSize = locIOrder.getAmount()*(is_currency ? 1.d :
                    is_commodity ? tradeController.getLotMultiplierCFD() : tradeController.getLotMultiplierCFD() );

                // Either lookup may return null; the pair of results decides which branch below
                // handles the message.
                jForder = tradeController.getJForderInList(orderlabel, orderid, op_type);
                fIXorder = tradeController.getFIXorderInList(orderlabel, orderid, op_type);

                // A peer's own order, whose FIX order is known before its platform order, is confirmed as on
                // side S.
                if("MC".contains(MainJalveLioMSCopier.bridgeSide) && (fIXorder == null || jForder != null)) {
                    // Only these messages are handled on this side; any other message matches
                    // nothing here and falls out of onMessage with no change.
                    if( messcontent.contains(" ACCEPTED #") ||
                        messcontent.contains(" CANCELLED: #") ||
                        messtring.contains("ORDER_SUBMIT_OK") ||
                        (messtring.contains("ORDER_CLOSE_OK") && op_type > 1) ||
                        messtring.contains("STOP LOSS") ||
                        messtring.contains("TAKE PROFIT") ||
                        messcontent.contains("price changed from") ||
                        messcontent.contains("Order FILLED")) {

                        // Order not known yet: create it from the IOrder
                        if( jForder == null && fIXorder == null){
                            // Kind "" takes the open time from cal and the status from the side,
                            // and SUBMITTED then overrides that status.
                            fIXorder = createFIXOrderFromIOrder( locIOrder,  cal, MainJalveLioMSCopier.bridgeSide, "");
                            fIXorder.setStatus("SUBMITTED");
                            jForder = tradeController.getOrderBeforeExecution(fIXorder);
                            jForder.setPositionJForexID(positionid);
                            jForder.setOrderJForexLabel(orderlabel);
                            jForder.setCommission(locIOrder.getCommission());
                            jForder.setOrderJForexID(orderid);
                        }

                        int idStart = -1, idEnd = -1;

                        // The amount is the token after " SELL " or " BUY " up to the next space;
                        // 6 and 5 are the lengths of those markers. A long order (opDir 0) is
                        // looked up under " SELL " and a short one under " BUY ".
                        if( (messcontent.contains(" ACCEPTED #") || messcontent.contains("Order FILLED")) &&
                            ((fIXorder.getOpDir() == 0 && messcontent.contains(" SELL ")) || (fIXorder.getOpDir() == 1 && messcontent.contains(" BUY ")))) {
                            if (fIXorder.getOpDir() == 0) {
                                idStart = messcontent.indexOf(" SELL ") + 6;
                            } else {
                                idStart = messcontent.indexOf(" BUY ") + 5;
                            }
                            // Example: content "... SELL 0.02 EUR/USD ..." gives idStart just
                            // after " SELL ", idEnd 4 and size 0.02; this also replaces orderSize,
                            // which the partial-close tests below compare with the order's lot.
                            idEnd = messcontent.substring(idStart).indexOf(" ");
                            orderSize = Double.parseDouble(messcontent.substring(idStart, idStart + idEnd));
                            fIXorder.setLotClosed(orderSize);
                            jForder.setAmountClosed(orderSize);
                        }

                        if(messcontent.contains(" ACCEPTED #")) {
                            // The ten characters after " ACCEPTED #" (11 characters long), trimmed
                            // of surrounding whitespace, become orderid; the FILLED and
                            // price-changed cases below take ten characters after " (#" and " #"
                            // the same way.
                            idStart = messcontent.indexOf(" ACCEPTED #") + 11;
                            orderid = messcontent.substring(idStart,idStart+10).trim();
                        } else if(messcontent.contains("Order FILLED")) {
                            idStart = messcontent.indexOf(" (#") + 3;
                            orderid = messcontent.substring(idStart,idStart+10).trim();
                        } else if(messcontent.contains("price changed from")) {
                            idStart = messcontent.indexOf(" #") + 2;
                            orderid = messcontent.substring(idStart,idStart+10).trim();
                        }

                        // A peer's own order (placeOrder gives it tag 721) keeps the peer's 11=.
                        if(fIXorder.getOrderTag721().isEmpty()) {
                            jForder.setOrderFIXID(orderid);
                            fIXorder.setOrderID(orderid);
                        }
                        // An empty newStatus at the end means no reply is queued for this message.
                        String newStatus = "";
                        double newPrice = 0d;

                        if( messcontent.contains("price changed from") ||
                            ( (messcontent.contains("Order ACCEPTED") || messcontent.contains("Order CANCELLED: #")) &&
                            ( messcontent.contains("STOP LOSS") || messcontent.contains("TAKE PROFIT")) )) {

                            // The new level is everything after " to " parsed as a number, so the
                            // content must end with that number.
                            if(messcontent.contains("price changed from")) { // for changing SL/TP
                                idStart = messcontent.indexOf(" to ") + 4;
                                newPrice = Double.parseDouble(messcontent.substring(idStart));
                            } else if(messcontent.contains("Order ACCEPTED")) {
                                // Either marker may precede the price; adding 3 skips the
                                // two-character marker and the character after it, and the price
                                // runs up to the next space. A marker at index 0 is treated like
                                // no marker.
                                idStart = messcontent.indexOf("<=");
                                if(idStart < 0) {
                                    idStart = messcontent.indexOf("=>");
                                }
                                if(idStart > 0) {
                                    idStart += 3;
                                    idEnd = messcontent.substring(idStart).indexOf(" ");
                                    newPrice = Double.parseDouble(messcontent.substring(idStart,idStart+idEnd));
                                }
                            } else {
                                newPrice = 0d;
                            }

                            // A cancelled SL or TP still passes here with newPrice 0, which clears
                            // that level on both order objects. A level the FIX order already holds was
                            // set by the peer's own modify, which DoChangeOrderTask answers.
                            double heldPrice = messcontent.contains("STOP LOSS") ? fIXorder.getStopLoss() :
                                messcontent.contains("TAKE PROFIT") ? fIXorder.getTakeProfit() : fIXorder.getOpenPrice();
                            // Example: a held stop loss of 1.0950 and a message with 1.0940
                            // updates both orders and marks them MODIFIED; a message repeating
                            // 1.0950 changes nothing and queues no reply.
                            if((newPrice >0 || messcontent.contains("Order CANCELLED: #")) && newPrice != heldPrice) {
                                if (messcontent.contains("STOP LOSS")) {
                                    fIXorder.setStopLoss(newPrice);
                                    jForder.setStopLoss(newPrice);
                                } else if (messcontent.contains("TAKE PROFIT")) {
                                    fIXorder.setTakeProfit(newPrice);
                                    jForder.setTakeProfit(newPrice);
                                } else if (messcontent.contains("ENTRY")) {
                                    fIXorder.setOpenPrice(newPrice);
                                    jForder.setPrice(newPrice);
                                }
                                newStatus = "MODIFIED";
                            }
                        }
                        // Bid and offer orders take the live order's open price when it differs
                        // from the stored one by more than 0.0001.
                        if( (messcontent.contains("PLACE BID") || messcontent.contains("PLACE OFFER") ) &&
                            (Math.abs(fIXorder.getOpenPrice()-locIOrder.getOpenPrice()) > 0.0001) ) {
                            fIXorder.setOpenPrice(locIOrder.getOpenPrice());
                            jForder.setPrice(locIOrder.getOpenPrice());
                            newStatus = "MODIFIED";
                        }

                        // These tests run after the price checks, so a submit, cancel, accept or
                        // fill status overrides a MODIFIED set above. A submit gives ACCEPTED OPEN
                        // for market orders and OPENED PENDING otherwise.
                        if(messtring.contains("ORDER_SUBMIT_OK")) {
                            newStatus = op_type == 1 ? "ACCEPTED OPEN" : "OPENED PENDING";
                        } else if (messtring.contains("ORDER_CLOSE_OK") && op_type > 1) {
                            newStatus = "CANCELLED";
                        } else if (messcontent.contains("Order ACCEPTED") && (fIXorder.getStatus().contains("OPEN") || fIXorder.getStatus().contains("FILLED") || fIXorder.getStatus().contains("MODIFIED") || fIXorder.getStatus().endsWith("Close"))) {
                            if( !messcontent.contains("STOP LOSS") &&
                                !messcontent.contains("TAKE PROFIT")) {
                                // Received partial closure for opened position
                                if (fIXorder.getLot() > orderSize + 0.0001)
                                    newStatus = "ACCEPTED CLOSE PARTIALLY";
                                else {
                                    newStatus = "ACCEPTED CLOSE";
                                    fIXorder.setCloseTimeMillis(messCreationTime);
                                    jForder.setTimeClose(messCreationTime);
                                }
                            }
                        } else if (messcontent.contains("Order FILLED")) {
                            // For market orders a fill by stop loss or take profit closes the
                            // position, a fill on an already open order closes it in full or in
                            // part, and any other fill opens it; limit and stop orders report
                            // activation.
                            if (op_type == 1) {
                                if( messcontent.contains("STOP LOSS") ||
                                    messcontent.contains("TAKE PROFIT")) {
                                    newStatus = "CLOSED";
                                    fIXorder.setCloseTimeMillis(messCreationTime);
                                    jForder.setTimeClose(messCreationTime);
                                } else if(fIXorder.getStatus().contains("OPEN") || fIXorder.getStatus().contains("FILLED") || fIXorder.getStatus().contains("ACCEPTED CLOSE") || fIXorder.getStatus().endsWith("Close")){
                                    if (fIXorder.getLot() > orderSize + 0.0001) {
                                        newStatus = "PARTIALLY CLOSED";
                                    } else{
                                        newStatus = "CLOSED";
                                        fIXorder.setCloseTimeMillis(messCreationTime);
                                        jForder.setTimeClose(messCreationTime);
                                    }
                                } else {
                                    newStatus = "OPENED";
                                }
                            } else {
                                newStatus = "PENDING ACTIVATED";
                            }
                        }

                        // The new status goes to the head of the queue and is mirrored on the
                        // JFOrder.
                        if(!newStatus.isEmpty()) {
                            fIXorder.setStatus(newStatus);
                            jForder.setStatus(fIXorder.getStatus());
                            listOfFIXOrders.add(0,fIXorder);
                        }
                        // Generate ACCEPTED CLOSE reply message in case close position by market SLTP
                        if( messcontent.contains("Order FILLED") &&
                            (messcontent.contains("STOP LOSS") || messcontent.contains("TAKE PROFIT")) ) {
                            // A clone lets a fill by stop loss or take profit also send an
                            // ACCEPTED CLOSE reply; if cloning fails, only the CLOSED reply is
                            // sent.
                            FIXOrder addFIXorder = null;
                            try{
                                addFIXorder = (FIXOrder) fIXorder.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            if(addFIXorder != null) {
                                addFIXorder.setStatus("ACCEPTED CLOSE");
                                listOfFIXOrders.add(addFIXorder);
                            }
                        }

                        // Walking from the tail sends the appended ACCEPTED CLOSE clone before the
                        // CLOSED status at the head; entries with an empty order id stay queued.
                        for(int indf = listOfFIXOrders.size()-1; indf >= 0; indf--) {

                            fIXorder = listOfFIXOrders.get(indf);
                            if(!fIXorder.getOrderID().isEmpty()) {
                                // send reply
                                jForder.setStatus(fIXorder.getStatus());
                                tradeController.replyOrderResult(fIXorder, jForder, locIOrder, "");
                                // Removing by index while walking backwards leaves the indexes
                                // still to be visited unchanged.
                                listOfFIXOrders.remove(indf); // delete sent order from list
                            }
                        }
                        // Ends processing of this message, so the branch below never also handles
                        // it.
                        return;
                    }
                } else {
                    // Handles sides whose code is not in "MC", and on those sides the case of a
                    // known FIXOrder that has no JFOrder yet.
                    boolean closed_on_dukas = false;
                    double fillPrice = 0;
                    int posFilledAt = 0;
                    String ordstatus = "";
                    if(fIXorder != null) {
                        FuncVars.logEvent(messtring);
                        FuncVars.logEvent(messcontent);
                        // Saved before any change so the mapping below can be based on the status
                        // the order had when the message arrived.
                        ordstatus = fIXorder.getStatus(); // save status for later comparing
                        // A reject message marks the order REJECTED, keeps the message text as its
                        // warning and replies at once.
                        if(messtring.matches("(?i)(.*)reject(.*)")) {
                            fIXorder.setWarningMessage(messtring);
                            fIXorder.setStatus("REJECTED");
                            tradeController.replyOrderResult(fIXorder, jForder, locIOrder, "");
                        } else {
                            fIXorder.setCommission(locIOrder.getCommission());
                            // The order counts as closed when the content mentions FILLED and
                            // either the platform order is CLOSED, the fill came from take profit
                            // or stop loss, or the FIXOrder was already FILLED or MODIFIED.
                            closed_on_dukas = messcontent.contains("FILLED") && (locIOrder.getState().equals(IOrder.State.CLOSED) ||
                                    messcontent.contains("TAKE PROFIT") || messcontent.contains("STOP LOSS") ||
                                    fIXorder.getStatus().equals("FILLED") || fIXorder.getStatus().equals("MODIFIED") );
                            if(closed_on_dukas) {
                                fIXorder.setStatus("CLOSED");
                                fIXorder.setClosePrice(locIOrder.getClosePrice());
                                fIXorder.setCloseTimeMillis(cal.getTimeInMillis());
                                // Close time is the moment the message is processed, taken from
                                // cal, not the message creation time.
                                fIXorder.setCloseTime(FuncVars.sdf.format(cal.getTime()));
                                String messexpl = "";
                                if(messcontent.contains("STOP LOSS")) {
                                    messexpl = "closed by SL";
                                } else if(messcontent.contains("TAKE PROFIT")) {
                                    messexpl = "closed by TP";
                                } else if(messcontent.contains("FILLED")) {
                                    messexpl = "closed by terminal";
                                }
                                fIXorder.setWarningMessage(messexpl);
                                if(jForder != null) {
                                    jForder.setStatus(fIXorder.getStatus());
                                }
                                // The reply carries the same explanation text that was stored as
                                // the warning.
                                tradeController.replyOrderResult(fIXorder, jForder, locIOrder, messexpl);
                            }

                            // Read again after a possible close, so a status just set to CLOSED
                            // maps to no awaited state below.
                            ordstatus = fIXorder.getStatus();

                            // Determine which state the message is expected to report for this status
                            if(ordstatus.equals("Open") || ordstatus.equals("Close") ||
                               ordstatus.equals("Partial Close") || ordstatus.equals("OPENED") ) {
                                order_state_we_wait = "FILLED";
                            } else if(ordstatus.equals("Open pending") || ordstatus.equals("Modified")) {
                                order_state_we_wait = "ACCEPTED";
                            } else if(ordstatus.equals("Cancel"))  {
                                order_state_we_wait = "CANCELLED";
                            }
                            // Was the message with state changes?
                            if(messcontent.contains(order_state_we_wait)) {
                                //Change info in existing orders
                                fillPrice = 0;
                                // Example: content containing "FILLED at 1.10250 " yields
                                // "1.10250" from the ten characters after the marker up to the
                                // next space; it is used only if it matches FuncVars.doubleRegex,
                                // otherwise fillPrice stays 0.
                                posFilledAt = messcontent.indexOf("FILLED at ");
                                if(posFilledAt > 0){
                                    int posSpace = messcontent.substring(posFilledAt+10).indexOf(" ");
                                    if(posSpace > 0){
                                        String close_price = messcontent.substring(posFilledAt+10,posFilledAt+10 + posSpace).trim();
                                        if(close_price.matches(FuncVars.doubleRegex)){
                                            fillPrice = Double.parseDouble(close_price);
                                        }
                                    }
                                }

                                // First fill of an order placed through the bridge, which has no
                                // JFOrder yet: open time, price, lot and comment come from the
                                // platform order before the JFOrder is built from it.
                                if( (ordstatus.equals("Open") || ordstatus.equals("Open pending")) && jForder == null ) {
                                    fIXorder.setOpenTimeMillis(cal.getTimeInMillis());
                                    fIXorder.setOpenTime(FuncVars.sdf.format(cal.getTimeInMillis()));
                                    fIXorder.setOpenPrice(locIOrder.getOpenPrice());
                                    fIXorder.setLot(locIOrder.getAmount()*(is_currency ? 1.d :
                                            is_commodity ? tradeController.getLotMultiplierCFD() : tradeController.getLotMultiplierCFD() ) );
                                    fIXorder.setComment(locIOrder.getComment());
                                    jForder = tradeController.getOrderBeforeExecution(fIXorder);
                                    // Set order status
                                    fIXorder.setStatus(ordstatus.equals("Open") ? "FILLED" : "OPENED");
                                    jForder.setStatus(fIXorder.getStatus());
                                    // Also save jpositionID for later using
                                    String idstr = messcontent.contains("Position #") ? messcontent.substring(messcontent.indexOf("Position #") + 10) : positionid;
                                    jForder.setPositionJForexID(idstr);
                                    fIXorder.setJFpositionID(idstr);
                                    jForder.setOrderJForexID(orderid);
                                    fIXorder.setJFOrderID(orderid);
                                    jForder.setOrderJForexLabel(orderlabel);
                                    jForder.setStatus(fIXorder.getStatus());
                                    jForder.setCommission(locIOrder.getCommission());
                                    // A parsed fill price takes precedence over the order's open
                                    // price on both objects.
                                    if(fillPrice > 0) {fIXorder.setOpenPrice(fillPrice); jForder.setPrice(fillPrice);}

                                } else if(ordstatus.equals("Close") || ordstatus.equals("Partial Close")) {
                                    // A close only changes anything when a JFOrder exists; a full
                                    // close also takes the lot from the platform order's remaining
                                    // amount.
                                    if(jForder != null) {
                                        if(ordstatus.equals("Close")) {
                                            fIXorder.setLot(locIOrder.getAmount() * (is_currency ? 1.d :
                                                    is_commodity ? tradeController.getLotMultiplierCFD() : tradeController.getLotMultiplierCFD()));
                                        }
                                        if(fillPrice > 0){
                                            fIXorder.setClosePrice(fillPrice);
                                            jForder.setClosePrice(fillPrice);
                                        }
                                        // The close time is set only while no warning message is
                                        // stored, so a time stamped together with a warning is
                                        // kept.
                                        if(fIXorder.getWarningMessage().isEmpty()) {
                                            fIXorder.setCloseTimeMillis(cal.getTimeInMillis());
                                            fIXorder.setCloseTime(FuncVars.sdf.format(cal.getTimeInMillis()));
                                        }
                                        jForder.setAmount(fIXorder.getLot());
                                        jForder.setCommission(locIOrder.getCommission());
                                        // "Close" becomes CLOSED and "Partial Close" becomes PART
                                        // CLOSED, copied back to the FIXOrder.
                                        jForder.setStatus(ordstatus.equals("Close") ? "CLOSED" :  "PART CLOSED");
                                        jForder.setTimeClose(fIXorder.getCloseTimeMillis());
                                        fIXorder.setStatus(jForder.getStatus());
                                    }
                                } else if(ordstatus.equals("OPENED") && order_state_we_wait.equals("FILLED") && jForder != null){
                                    // Pending order activated, FIXorder.JFpositionID must contain label of IOrder
                                    fIXorder.setStatus("FILLED PENDING");
                                    // A pending order that fills becomes a position: open price
                                    // and time come from the platform order's fill, op type
                                    // becomes 1, the command is taken from the order type and the
                                    // warning names the position id.
                                    fIXorder.setOpenPrice(locIOrder.getOpenPrice());
                                    fIXorder.setOpenTimeMillis(locIOrder.getFillTime());
                                    fIXorder.setOpenTime(FuncVars.sdf.format(locIOrder.getFillTime()));
                                    fIXorder.setOpType(1);
                                    fIXorder.setCommand(fIXorder.getType());
                                    fIXorder.setComment(locIOrder.getComment());
                                    fIXorder.setWarningMessage(("Pending activated pos.#" + fIXorder.getJFpositionID()));
                                    // Modification of jForder
                                    jForder.setStatus(fIXorder.getStatus());
                                    jForder.setPrice(fIXorder.getOpenPrice());
                                    jForder.setTimeOpen(fIXorder.getOpenTimeMillis());
                                    jForder.setTime(fIXorder.getOpenTime());
                                    jForder.setOpType(1);
                                    jForder.setOrderCommand(jForder.getType());
                                    fIXorder.setComment(locIOrder.getComment());

                                } else if(ordstatus.equals("Cancel") && jForder != null) {
                                    // An awaited cancel marks both objects CANCELLED.
                                    fIXorder.setStatus("CANCELLED");
                                    jForder.setStatus(fIXorder.getStatus());
                                }
                                // A reply is sent whenever the content holds the awaited state,
                                // even when none of the branches above changed the order.
                                tradeController.replyOrderResult(fIXorder, jForder, locIOrder, "");
                            }
                        }
                        // An order still in "Close" after all of the above is checked on the
                        // engine by label; if the order is gone or closed, both objects are marked
                        // CLOSED without a reply.
                        if(fIXorder.getStatus().equals("Close")) {
                            IOrder loc_iorder = this.engine.getOrder(fIXorder.getJFLabel());

                            if( loc_iorder == null || loc_iorder.getState() == IOrder.State.CLOSED ) {
                                fIXorder.setStatus("CLOSED");
                                if(jForder != null){
                                    jForder.setStatus("CLOSED");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAccount(IAccount account) throws JFException {
        // Keeps the latest account object; the account currency is not read again here.
        account_info = account;
    }

    @Override
    public void onStop() throws JFException {}

    public void ReadConsoleMessages(String consoleMessage) {
        // Only writes the text to the event log.
        FuncVars.logEventOnly("consoleMessage: " + consoleMessage);
    }

    public void subscribeInstruments(){
        // Resets all subscription state, so every call builds the instrument set from scratch.
        instruments.clear();
        replystr = "";
        accurrPresent = false;
            // Enum symbols present in Bridge Instrument map
        // determine is one of symbols contains account currency
        FIXinstrumentTable.forEach((k,v) -> {
            // Each table key is parsed as a platform instrument name; keys that give null are
            // skipped and left out of the log text.
            Instrument instrum1 = Instrument.fromString(k);
            if(instrum1 != null) {
                instruments.add(instrum1);
                // Once an instrument carrying the account currency is found, the flag stays true
                // for the remaining keys.
                if(!accurrPresent)
                    accurrPresent = (instrum1.getPrimaryJFCurrency()).equals(account_currency) || (instrum1.getSecondaryJFCurrency()).equals(account_currency);
                replystr +=  k + ", ";
            }
        });
        if(!accurrPresent) {
            // Without such an instrument a USD pair with the account currency is added, e.g.
            // "USD/JPY" for a JPY account, or the result of fromInvertedString when that name is
            // not listed; a null result adds nothing.
            String instrstring = "USD/" + account_currency.toString();
            Instrument instrum;
            if(Instrument.contains(instrstring)) {
                instrum = Instrument.fromString(instrstring);
            } else {
                instrum = Instrument.fromInvertedString(instrstring);
            }
            if (instrum != null) {
                instruments.add(instrum);
                replystr += instrum.getName();
            }
        }
        if(!tradeController.getNoncurrency_instruments().isEmpty()) {
            // The controller's extra instruments are a comma-separated name list; names that do
            // not parse are skipped.
            String[] noci = tradeController.getNoncurrency_instruments().split(",");
            for (String instrname : noci) {
                Instrument instrum = Instrument.fromString(instrname);
                if(instrum != null) {
                    instruments.add(instrum);
                }
            }
        }

        // Subscription happens only for a non-empty set; this replaces the context's subscribed
        // instruments.
        if(!instruments.isEmpty()) {
            context.setSubscribedInstruments(instruments,true);
            // Removes the trailing separator, e.g. "EUR/USD, GBP/USD, " becomes "EUR/USD,
            // GBP/USD".
            if(replystr.endsWith(", ")) {
                replystr = replystr.substring(0, replystr.length()-2);
            }
            FuncVars.logEvent("Instruments subscribed: " + replystr);
        }
    }

    public void DoSendHistoryOrders(Instrument instrument, long fromTime, long toTime) {
        try {
            // The read is asynchronous: orders arrive through newOrder and completion through
            // loadingFinished, which update the controller and loadingFinishedInstruments for
            // onBar.
            history.readOrdersHistory(instrument, fromTime, toTime, new LoadingOrdersListener() {
                @Override
                public void newOrder(Instrument instrument, IOrder orderData) {
                    // Orders are appended to the instrument's list in the controller map, creating
                    // one if absent, so they join the list stored by onStart's synchronous fetch.
                    List<IOrder> histOrderList = tradeController.getHistOrdersMap().get(instrument);
                    if(histOrderList == null) {
                        histOrderList = new ArrayList<IOrder>();
                        tradeController.getHistOrdersMap().put(instrument, histOrderList);
                    }
                    histOrderList.add(orderData);
                    // The in-process flag is set on every order and progress report and cleared
                    // only by a complete load, which keeps onBar from sending history meanwhile.
                    tradeController.setHistoryInProcess(true);
                }
            }, new LoadingProgressListener() {
                @Override
                public void dataLoaded(long start, long end, long currentPosition, String information) {
                    tradeController.setHistoryInProcess(true);
                }
                @Override
                public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition) {
                    // An incomplete load leaves the flag set and the instrument unrecorded, so
                    // onBar neither sends the history nor starts another read.
                    if (allDataLoaded) {
                        tradeController.setHistoryInProcess(false);
                        loadingFinishedInstruments.add(instrument);
                        console.getInfo().println("finished reading orders for " + instrument);
                    }
                }

                @Override
                public boolean stopJob() {
                    // Returning false lets the read run to its end.
                    return false;
                }
            });
        } catch (JFException e) {
            // A failure to start is only printed; the instrument is not marked finished, so a
            // later bar tries it again.
            e.printStackTrace();
        }
    }

    /**
     * Returns null unless the label is longer than two characters and the order, found by label or
     * else by id, is FILLED or OPENED.
     */
    public JFOrder getOrderBeforeClose(String orderID, String orderLabel, double amount) throws JFException {
        IOrder loc_iorder = null;
        JFOrder retorder = null;
        if(orderLabel != null && orderLabel.length()>2) {
            loc_iorder = this.engine.getOrder(orderLabel);
            if(loc_iorder == null && orderID != null) {
                loc_iorder = this.engine.getOrderById(orderID);
            }
            if (loc_iorder != null && loc_iorder.getId() != null) {
                if(loc_iorder.getState() == IOrder.State.FILLED || loc_iorder.getState() == IOrder.State.OPENED) {
                    Instrument loc_instrument = loc_iorder.getInstrument();
                    // For currency pairs both the held and the requested amounts keep their
                    // values; other instruments divide each by the lot multiplier.
                    double lot_amount = loc_iorder.getAmount()/(FuncVars.isCurrency(loc_instrument.toString()) ? 1.d :
                            FuncVars.isCommodity(loc_instrument.toString()) ? tradeController.getLotMultiplierCFD() : tradeController.getLotMultiplierCFD() );
                    double jFamount = amount /(FuncVars.isCurrency(loc_instrument.toString()) ? 1.d :
                            FuncVars.isCommodity(loc_instrument.toString()) ? tradeController.getLotMultiplierCFD() : tradeController.getLotMultiplierCFD() );

                    String orderCommand = loc_iorder.getOrderCommand().toString().toLowerCase();
                    // This classification looks only for limit and stop, so an order whose command
                    // contains "place_" counts as market here.
                    int op_type = tradeController.getListOpType(loc_iorder.getLabel(), loc_iorder.getId(), orderCommand.contains("limit") ? 2 : orderCommand.contains("stop") ? 3 : 1);

                    retorder =  tradeController.getJForderInList(loc_iorder.getLabel(), loc_iorder.getId(), op_type);
                    // When the controller does not hold the order, a new JFOrder is built from the
                    // live platform order's data.
                    if(retorder == null) {
                        retorder = new JFOrder(loc_iorder.getInstrument(), FuncVars.sdf.format(loc_iorder.getFillTime()), loc_iorder.getOpenPrice(),
                            loc_iorder.isLong() ? "BUY" : "SELL", op_type, lot_amount, loc_iorder.getTakeProfitPrice(), loc_iorder.getStopLossPrice());
                        retorder.setPositionJForexID(loc_iorder.getId());
                        retorder.setOrderJForexLabel(loc_iorder.getLabel());
                        retorder.setPrice(loc_iorder.getOpenPrice());
                        retorder.setClosePrice(loc_iorder.getClosePrice());
                        retorder.setOrderCommand(loc_iorder.getOrderCommand().toString());
                        long opentime = 0;
                        // Open time is the creation time for a pending order and the fill time for
                        // a filled one.
                        switch(loc_iorder.getState()) {
                            case OPENED:
                                opentime = loc_iorder.getCreationTime();
                                break;
                            case FILLED:
                                opentime = loc_iorder.getFillTime();
                                break;
                            default:
                                opentime = 0;
                        }
                        retorder.setTimeOpen(opentime);
                    }
                    // Partial when the held amount exceeds the requested one by more than a pip
                    // value: holding 0.05, closing 0.02 with pip value 0.0001 is partial.
                    retorder.setPartial(lot_amount-jFamount > loc_iorder.getInstrument().getPipValue());
                    if(retorder.isPartial()) {
                        // On sides M and C the remaining amount is booked once the platform reports the part closed.
                        retorder.setAmount("MC".contains(MainJalveLioMSCopier.bridgeSide) ? lot_amount : lot_amount - jFamount);
                        retorder.setStatus("Partial Close");
                    } else {
                        // A full close is marked "Close", which onMessage maps to an awaited
                        // FILLED message.
                        retorder.setStatus("Close");
                    }
                }
            }
        }
        return retorder;
    }

    /**
     * Reads the private field "openingOrderId" of the order's runtime class; getDeclaredField does
     * not search superclasses, so a missing field ends in the catch, is logged and gives the empty
     * string.
     */
    public String getOpeningOrderId(IOrder pIorder) {
        String retval ="";
        try {
            Field orderidField = pIorder.getClass().getDeclaredField("openingOrderId");
            orderidField.setAccessible(true);
            retval = (String)orderidField.get(pIorder);
        } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            FuncVars.logEvent("Fail to read orderid: " + e.getMessage());
        }
        return retval;
    }

    // by receive SESSION or after order executed by BUIN
    public FIXOrder createFIXOrderFromIOrder(IOrder jfIOrd, Calendar pcal, String pside, String pkind) {
        // Builds a FIXOrder from a platform order: kind "" marks a live order, any other kind an
        // order of the session or history.
        boolean is_currency = FuncVars.isCurrency(jfIOrd.getInstrument().toString());
        boolean is_commodity = FuncVars.isCommodity(jfIOrd.getInstrument().toString());
        int optype= 1;
        String orderCommand = jfIOrd.getOrderCommand().toString().toLowerCase();

        // Example: command SELLLIMIT lowercases to "selllimit", which contains "limit" and gives
        // 2; BUYSTOP gives 3; BUY gives 1. "limit" is tested before "stop".
        optype = orderCommand.contains("limit") || orderCommand.contains("place_") ? 2: orderCommand.contains("stop") ? 3 : 1;
        // an order of the session or the history that was filled is a position, whatever command opened it
        if (!pkind.isEmpty() && (jfIOrd.getState() == IOrder.State.FILLED || jfIOrd.getState() == IOrder.State.CLOSED)) {
            optype = 1;
        }
        // getting openingOrderId to set orderID
        String orderid = getOpeningOrderId(jfIOrd);

        // Arguments in order: label, opening order id or the platform id when that is empty, an
        // empty field, the controller's sender and target ids, the instrument name twice,
        // direction 0 for long and 1 for short, op type, "IOC", size with the lot multiplier, open
        // price.
        FIXOrder fixord = new FIXOrder(jfIOrd.getLabel(), orderid.isEmpty() ? jfIOrd.getId() : orderid,
            "", tradeController.getSenderTID(), tradeController.getTargetTID(),
            jfIOrd.getInstrument().toString(), jfIOrd.getInstrument().toString(), jfIOrd.isLong() ? 0 : 1, optype, "IOC",
            jfIOrd.getAmount()*(is_currency ? 1.d :
                is_commodity ? tradeController.getLotMultiplierCFD() : tradeController.getLotMultiplierCFD() ),
            jfIOrd.getOpenPrice());

        fixord.setStopLoss(jfIOrd.getStopLossPrice());
        fixord.setTakeProfit(jfIOrd.getTakeProfitPrice());

        // For current orders define CreationTime
        if(pkind.isEmpty()) {
            // Live orders take the open time from the shared cal field, which onStart and
            // onMessage reset just before building orders.
            fixord.setOpenTimeMillis(cal.getTimeInMillis());
            fixord.setOpenTime(FuncVars.sdf.format(cal.getTimeInMillis()));
            fixord.setOpenDateTime(cal.getTime());
        } else {
            fixord.setOpenTimeMillis(jfIOrd.getCreationTime());
            fixord.setOpenTime(FuncVars.sdf.format(fixord.getOpenTimeMillis()));
            fixord.setOpenDateTime(new Date(fixord.getOpenTimeMillis()));
        }
        // Close time comes straight from the platform order.
        fixord.setCloseTimeMillis(jfIOrd.getCloseTime());

        fixord.setJFpositionID(jfIOrd.getId());
        fixord.setJFOrderID(orderid);
        // Sides in "MC" mark positions OPENED and pending orders OPENED PENDING; other sides use
        // FILLED and OPENED.
        if("MC".contains(pside)) {
            fixord.setStatus(optype == 1 ? "OPENED" : "OPENED PENDING");
        } else {
            fixord.setStatus(optype == 1 ? "FILLED" : "OPENED");
        }
        // The kind is kept as the secondary id, so "SESSION" orders can be told apart until
        // onStart clears it after replying.
        fixord.setOrderSecondaryID(pkind);
        fixord.setComment(jfIOrd.getComment());
        return fixord;
    }

    /**
     * Submits one order to the platform from a JFOrder and replies to its FIX source at once;
     * fills and rejects arrive later through onMessage.
     */
    public class DoOrderTask implements Callable<Object> {
        FIXOrder orderSource;
        JFOrder orderCurrent;
        IOrder plOrder;

        public DoOrderTask(FIXOrder ordersrc,JFOrder ordercurr) {
            orderSource =ordersrc;
            orderCurrent = ordercurr;
        }

        @Override
        public Object call(){
            if(orderSource != null && orderCurrent != null) {
                Instrument loc_instrument = orderCurrent.getInstrument();
                // Converts back to platform units: currency pairs keep the amount, other
                // instruments divide by the lot multiplier.
                double lot_amount = orderCurrent.getAmount()/(FuncVars.isCurrency(loc_instrument.toString()) ? 1.d :
                        FuncVars.isCommodity(loc_instrument.toString()) ? tradeController.getLotMultiplierCFD() : tradeController.getLotMultiplierCFD() );
                // A positive source slippage is converted to pips, e.g. 0.0003 with pip value
                // 0.0001 gives 3.0; otherwise the controller's default slippage is used.
                double slippage = orderSource.getSlippage() > 0 ?
                    FuncVars.roundDecimal(orderSource.getSlippage() / loc_instrument.getPipValue(), 1) :
                    tradeController.getSlippage();

                IEngine.OrderCommand orderCommand = IEngine.OrderCommand.SELL;
                String logCommand = "";

                // A limit or stop type with a positive price gives a pending command; a price of
                // zero falls back to a market order in the same direction.
                if(orderCurrent.getDirection().startsWith("sell")) {
                    if(orderCurrent.getOpType() > 1 && orderCurrent.getPrice() > 0) {
                        orderCommand = orderCurrent.getOpType() == 2 ? IEngine.OrderCommand.SELLLIMIT : IEngine.OrderCommand.SELLSTOP;
                        logCommand = orderCurrent.getOpType() == 2 ? "sell limit" : "sell stop";
                    } else {
                        orderCommand = IEngine.OrderCommand.SELL;
                        logCommand = "market sell";
                    }
                } else if(orderCurrent.getDirection().startsWith("buy")) {
                    if(orderCurrent.getOpType() > 1 && orderCurrent.getPrice() > 0) {
                        orderCommand = orderCurrent.getOpType() == 2 ? IEngine.OrderCommand.BUYLIMIT : IEngine.OrderCommand.BUYSTOP;
                        logCommand = orderCurrent.getOpType() == 2 ? "buy limit" : "buy stop";
                    } else {
                        orderCommand = IEngine.OrderCommand.BUY;
                        logCommand = "market buy";
                    }
                }

                try {
                    FuncVars.logEvent("JForex " + logCommand + " submit order :: " + orderCurrent.getOrderJForexLabel() +
                        " : " + orderCurrent.getInstrument() + " amount :: " + lot_amount + (orderCurrent.getPrice() > 0 ? " price : " + orderCurrent.getPrice() : "") +
                        " " + orderCurrent.getTakeProfitPrice() + " " + orderCurrent.getStopLossPrice() + " slippage : " + slippage);
                    // The JFOrder's label names the platform order and its FIX id is passed as the
                    // last argument.
                    plOrder = engine.submitOrder(orderCurrent.getOrderJForexLabel(), orderCurrent.getInstrument(),
                            orderCommand, lot_amount, orderCurrent.getPrice(), slippage, orderCurrent.getStopLossPrice(),
                            orderCurrent.getTakeProfitPrice(),0, orderCurrent.getOrderFIXID());
                    // The reply is sent right after submission, before the platform confirms
                    // anything.
                    tradeController.replyOrderResult(orderSource, orderCurrent, null, "");
                } catch (JFException ejf) {
                    // A submit failure is only printed and no reply is sent.
                    ejf.printStackTrace();
                }
            }
            return null;
        }
    }


    // Set SL or TP or both for order
    public class DoChangeOrderTask implements Callable<Object> {
        /**
         * Changes entry price, take profit and stop loss of one platform order, then replies
         * MODIFIED with the values stored on the FIX order.
         */
        FIXOrder orderSource;
        JFOrder orderCurrent;
        String orderID;
        String orderLabel;
        double price = 0d;
        double stopLoss = 0d;
        double takeProfit = 0d;

        // Constructor
        public DoChangeOrderTask(FIXOrder orderSource,JFOrder orderCurrent, double price, double stopLoss, double takeProfit) {
            this.orderSource = orderSource;
            this.orderCurrent = orderCurrent;
            // The id is the JFOrder's platform order id and the label comes from the FIX order;
            // call tries the label first.
            this.orderID = orderCurrent.getOrderJForexID();
            this.orderLabel = orderSource.getOrderLabel();
            this.price = price;
            this.stopLoss = stopLoss;
            this.takeProfit = takeProfit;
        }

        @Override
        public Object call(){
            IOrder dukaOrder = null;
            IMessage modifmess =  null;
            boolean modify_succeed = false;
            try {
                if(!orderLabel.isEmpty()) {
                    dukaOrder = engine.getOrder(orderLabel);
                }
                if(dukaOrder == null && !orderID.isEmpty()) {
                    dukaOrder = engine.getOrderById(orderID);
                }
                if (dukaOrder != null) {
                    String orderCommand = dukaOrder.getOrderCommand().toString().toLowerCase();
                    // Same classification as onMessage: limit or bid/offer gives 2, stop gives 3,
                    // anything else 1.
                    int op_type = orderCommand.contains("limit") || orderCommand.contains("place_") ? 2 : orderCommand.contains("stop") ? 3 : 1;
                    // Only a filled order or an opened pending order is treated as modifiable for
                    // the entry price.
                    modify_succeed = dukaOrder.getState().equals(IOrder.State.FILLED) ||
                        (dukaOrder.getState().equals(IOrder.State.OPENED) && op_type > 1);

                    if (modify_succeed && price > 0) {
                        // Change Entry price
                        if (Math.abs(price - dukaOrder.getOpenPrice()) > dukaOrder.getInstrument().getPipValue()) {
                            dukaOrder.setOpenPrice(price);
                            // Waits up to 2 seconds for the platform update; no update message in
                            // that time marks the modification failed and skips take profit and
                            // stop loss.
                            modifmess = dukaOrder.waitForUpdate(2000, TimeUnit.MILLISECONDS);
                            modify_succeed = modifmess != null;
                        }
                    } else { // if order already modified on JForex for another case
                        modify_succeed = true;
                    }

                    // Take profit and stop loss are each sent only when they differ from the live
                    // value by more than one pip value.
                    if (modify_succeed && Math.abs(takeProfit - dukaOrder.getTakeProfitPrice()) > dukaOrder.getInstrument().getPipValue()) {
                        // update tp in stored order
                        dukaOrder.setTakeProfitPrice(takeProfit);
                        dukaOrder.waitForUpdate(2000);
                    }
                    // A one-second pause separates the take-profit update from the stop-loss
                    // update.
                    Thread.sleep(1000);
                    if (modify_succeed && Math.abs(stopLoss - dukaOrder.getStopLossPrice()) > dukaOrder.getInstrument().getPipValue()) {
                        // update SL in stored order
                        dukaOrder.setStopLossPrice(stopLoss);
                        dukaOrder.waitForUpdate(2000);
                    }
                    // The reply copies stop loss, take profit and a positive open price from the
                    // FIX order, not from the live platform order.
                    if (modify_succeed) {
                        orderSource.setStatus("MODIFIED");
                        orderCurrent.setStopLoss(orderSource.getStopLoss());
                        orderCurrent.setTakeProfit(orderSource.getTakeProfit());
                        if(orderSource.getOpenPrice() > 0){
                            orderCurrent.setPrice(orderSource.getOpenPrice());
                        }
                        orderCurrent.setStatus(orderSource.getStatus());
                        tradeController.replyOrderResult(orderSource, orderCurrent, null,"");
                    }
                }
            } catch (JFException | InterruptedException e) {
                // Interruption of the sleep or a platform error is only printed and no reply is
                // sent.
                e.printStackTrace();
            }
            return null;
        }
    }


    // Closing order: market or partial
    public class DoDeleteOrderTask implements Callable<Object> {
        /**
         * Closes a position, fully or in part, or cancels a pending order, then replies to the FIX
         * source at once.
         */
        JFOrder  jFOrder;
        FIXOrder fIXOrder;
        String orderID ="", orderLabel ="";
        double amount = 0d;
        boolean isPartial = false;

        public DoDeleteOrderTask(FIXOrder fixOrder, JFOrder jforder) {
            this.jFOrder  = jforder;
            this.fIXOrder = fixOrder;
            // The lookup id is the position id, tried only when the order is not found by its
            // label.
            this.orderID = jforder.getPositionJForexID();
            this.orderLabel = jforder.getOrderJForexLabel();
            this.isPartial = jforder.isPartial();
            // A partial close uses the FIX order's closed lot; a full close uses the JFOrder's
            // whole amount.
            if(isPartial) {
                this.amount = fixOrder.getLotClosed();
            } else {
                this.amount = jforder.getAmount();
            }
        }

        @Override
        public Object call() {
            try {
                IOrder dukaOrder = null;
                if (!orderLabel.isEmpty()) {
                    dukaOrder = engine.getOrder(orderLabel);
                }
                if (dukaOrder == null && !orderID.isEmpty()) {
                    dukaOrder = engine.getOrderById(orderID);
                }
                if (dukaOrder != null) {
                    // The reported close price is the last bid for a long order and the last ask
                    // for a short one.
                    ITick lastbasetick = history.getLastTick(dukaOrder.getInstrument());
                    double closeprice = dukaOrder.isLong() ?  lastbasetick.getBid(): lastbasetick.getAsk();
                    String opname = "close";
                    int optype = 1;
                    String orderCommand;

                    orderCommand = dukaOrder.getOrderCommand().toString().toLowerCase();
                    // Unfilled limit and stop orders are cancelled rather than closed, and always in full.
                    if ((orderCommand.contains("limit") || orderCommand.contains("stop")) && jFOrder.getOpType() > 1) {
                        // Limit orders give op type 2 and stop orders 3; only op type 1 closes
                        // record a close price below.
                        opname = "cancel";
                        optype = orderCommand.contains("limit") ? 2 : 3;
                    }

                    if (opname.equals("close")) {
                        // A partial close needs a non-zero amount; otherwise the whole position is
                        // closed.
                        if (this.amount != 0 && this.isPartial) {
                            dukaOrder.close(this.amount);
                        } else {
                            dukaOrder.close();
                        }
                    } else {
                        dukaOrder.close();
                    }

                    // Logged after the close call, with the amount and the last-tick price, not an
                    // actual fill price.
                    FuncVars.logEvent("JForex attempts to " + opname + " order : " +
                            this.orderLabel + " : " + dukaOrder.getInstrument() + " amount :: " + this.amount +
                            " price : " + closeprice + " slippage : " + tradeController.getSlippage());

                    if (this.fIXOrder != null) {
                        // The reply goes out immediately; the actual fill or cancel is reported
                        // later through onMessage.
                        if (optype < 2) fIXOrder.setClosePrice(closeprice);
                        tradeController.replyOrderResult(this.fIXOrder, this.jFOrder, null, "");
                    }
                }

            } catch (JFException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
