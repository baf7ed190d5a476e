/*
 * Holds one trading order or position as a mutable record, and most of its getters and setters are
 * synchronized on the instance. The constructor fixes the precision as the instrument's pip scale
 * plus one. It rounds the opening price, amount, take-profit and stop-loss to that precision, but
 * later price and amount setters store values unrounded. Close price, profit in pips and
 * commission are set from outside, then computeProfitLoss turns them into an account-currency
 * amount using last ticks from the history service and stores it. roundDecimal is the shared
 * rounding helper.
 */
package jalvelio.javafx;

import com.dalralix.api.ICurrency;
import com.dalralix.api.IHistory;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;

import java.math.BigDecimal;

// @formatter:off

/**
* Objects of this class are trading orders, trades (for Trade station) and similar - all trading objects in the trading platform 
* and in JForex Bridge FIX. It contains all necessary information for trading connector: direction/type/amount/takeProfitPrice/stopLossPrice/
* orderFIXID/positionJForexID/orderJForexAction/orderJForexID/orderJForexLabel/status.
*/
public class JFOrder {
	private String							time;
	private long							time_open;
	private long							time_close;
	private int								opType;
	private String							direction;
	private String							type;
	private Instrument 						instrument;
    private int 							pscale;
	private double							price;//open price
    private double 							closePrice;
	private double							slippage;
	private double							distance;
	private double							amount;//amount to buy/sell
	private double							amountClosed;//amount closed so far
	private boolean							isPartial;//partial close was applied to closing position
	private String							orderCommand="";//command to JalveLio client
	private double							takeProfitPrice;
	private double							stopLossPrice;
	private double							commission;
    private double 							profitLoss;
    private double 							profitLossPips;
	private String							orderFIXID="";//order ID for FIX interface
	private String							positionJForexID="";//Jforex position ID
	private String							orderJForexID="";//Jforex order ID
	private String							orderJForexLabel="";//Jforex order label
	/**
	 * Stays empty until setDirection runs, then becomes "BID" for buy directions and "ASK"
	 * otherwise; the constructor does not set it.
	 */
	private String							orderJForexAction="";
	private String							status="";
	private String							LastMessage="";
	private String							warningMessage="";
	private String							comment="";

    
	public JFOrder (Instrument instr, String ptime, double pprice, String pdirection, int porderype, double pamount , double ptakeProfitPrice, double pstopLossPrice) {
        // Precision used for every rounding in this object: one digit beyond the pip scale, so pip
        // scale 4 gives 5 decimals.
        pscale = instr.getPipScale()+1;
        instrument = instr;
        time = ptime;
        price = roundDecimal(pprice,pscale);
        direction = pdirection;
        opType = porderype;//1 - market, 2 - limit, 3 - stop
        // Suffix derived from opType: 1 gives an empty suffix, 2 gives " limit", and every other
        // value, not only 3, gives " stop". setOpType repeats this mapping so the two fields stay
        // consistent.
        type = porderype==1?"":(porderype==2?" limit":" stop");
        amount = roundDecimal(pamount,pscale);
        takeProfitPrice = roundDecimal(ptakeProfitPrice,pscale);
        stopLossPrice = roundDecimal(pstopLossPrice,pscale);
        isPartial = false;
    }
	
    synchronized public Instrument getInstrument() {
        return instrument;
    }
    synchronized public void setInstrument(Instrument newInstrument) {
        if(newInstrument!=instrument) {
            instrument = newInstrument;
        }
    }

	public String getDirection() {
		return direction;
	}

	synchronized public int getOpType() {
		return opType;
	}

	synchronized public String getType() {
		return type;
	}

	public void setDirection(String pdirection) {
		this.direction = pdirection;
		// Case-insensitive prefix test, so "BUY" and "Buy Limit" both map to BID, while any other
		// text, including "SELL", maps to ASK.
		this.orderJForexAction = pdirection.toLowerCase().startsWith("buy")?"BID":"ASK";
	}

	synchronized public void setOpType(int porderype) {
		this.opType = porderype;
		this.type = porderype==1?"":(porderype==2?" limit":" stop");
	}
	
	synchronized public void setPrice(double pprice) {
        // Distance is measured against the current close price before the open price is replaced,
        // e.g. close 1.1010 and new price 1.1000 give 0.0010.
        this.distance = Math.abs(closePrice - pprice);
		this.price = pprice;
	}

	synchronized public void setClosePrice(double closePrice) {
	    // Distance is the move from the previous close price to the new one, e.g. 1.1000 then
	    // 1.1005 gives 0.0005; before any close price is set the old value is 0, so the first call
	    // stores the price itself.
	    this.distance = Math.abs(this.closePrice - closePrice);
		this.closePrice = closePrice;
	}

	synchronized public void setSlippage(double pslippage) {
		this.slippage = pslippage;
	}

	synchronized public void setTimeOpen(long time_open) {
		this.time_open = time_open;
	}

	synchronized public void setTimeClose(long time_close) {
		this.time_close = time_close;
	}

	synchronized public void setStopLoss(double pstopLossPrice) {
		// Rounded to pscale as in the constructor, e.g. 1.234567 with pscale 5 becomes 1.23457.
		this.stopLossPrice = roundDecimal(pstopLossPrice,this.pscale);
	}

	synchronized public void setTakeProfit(double ptakeProfitPrice) {
		this.takeProfitPrice = roundDecimal(ptakeProfitPrice,this.pscale);
	}

	synchronized public void setCommission(double pcommission) {
		this.commission = pcommission;
	}

	synchronized public int getPscale() {
		return pscale;
	}

    synchronized public double getTakeProfitPrice() {
		return takeProfitPrice;
	}

    synchronized public double getStopLossPrice() {
		return stopLossPrice;
	}

    synchronized public double getCommission() {
		return commission;
	}

    synchronized public double getPrice() {
		return price;
	}

    synchronized public double getClosePrice() {
		return closePrice;
	}

    synchronized public double getSlippage() {
		return slippage;
	}

    synchronized public double getDistance() {
		return distance;
	}

    synchronized public String getTime() {
		return time;
	}

    synchronized public long getTimeOpen() {
		return time_open;
	}

    synchronized public long getTimeClose() {
		return time_close;
	}

    synchronized public String getComment() {
		return comment;
	}

    /**
     * Needs profitLossPips, amount, commission and, for a base-currency account, closePrice set
     * first; the result overwrites what setProfitLoss stored. Pips become a quote-currency value,
     * then basequote converts it and commission is subtracted. Example: EUR/USD, 10 pips, pip
     * value 0.0001, amount 0.01, USD account, commission 0.5 gives 10*0.0001*0.01*1000000 = 10,
     * minus 0.5 = 9.5.
     */
    synchronized public double computeProfitLoss(IHistory phistory, ICurrency paccount_currency ) {
	double pl = 0;
	// Classification is by the instrument's text: a slash without a dot counts as a currency pair,
	// ".CMD/" marks a commodity, and anything else gets a volume factor of 1.
	boolean is_currency = instrument.toString().contains("/") && !instrument.toString().contains(".");
	boolean is_commodity = instrument.toString().contains(".CMD/");
	double volume_coeff = is_currency? 1000*1000 : (is_commodity? 1/instrument.getPipValue():1);
	String instr;
	Instrument baseInstrument=null;
	Instrument baseInstrumentUSD=null;
	double basequote=1;
	double basequote_usd=1;
	ITick lastbasetick;
	ICurrency basecurrency=instrument.getPrimaryJFCurrency();
	ICurrency quotecurrency=instrument.getSecondaryJFCurrency();
	
	// When the account currency is the quote currency, basequote stays 1 and no lookup is made;
	// when it is the base currency, the quote-currency result is divided by the price.
	if(paccount_currency.equals(basecurrency)) {
		// closePrice must be non-zero here; e.g. EUR/USD closed at 1.25 with a EUR account gives
		// basequote 0.8, so 10 USD becomes 8 EUR.
		basequote = 1/closePrice;
	} else if(!paccount_currency.equals(quotecurrency)) {
		// Cross case: try quote/account, then its inverse, and fall back to two USD pairs when
		// neither exists. E.g. quote USD and account EUR: USD/EUR is not listed, so the inverted
		// lookup yields EUR/USD.
		instr = quotecurrency.toString()+"/"+paccount_currency.toString();
		if(Instrument.contains(instr)) {
			baseInstrument = Instrument.fromString(instr);
		} else {
			baseInstrument = Instrument.fromInvertedString(instr);
		}
		if(baseInstrument==null) {
			baseInstrument = Instrument.fromString("USD/"+quotecurrency.toString());
			baseInstrumentUSD = Instrument.fromString("USD/"+paccount_currency.toString());
		} 
		try { 
			if(baseInstrumentUSD!=null) {
				lastbasetick = phistory.getLastTick(baseInstrumentUSD);	
				// Buy positions take the bid and others the ask; without a tick the factor stays
				// 1.
				if(lastbasetick!=null) basequote_usd = (direction.toUpperCase().equals("BUY")? lastbasetick.getBid():lastbasetick.getAsk()); 
			} 
			if(baseInstrument!=null) {
				lastbasetick = phistory.getLastTick(baseInstrument);	
				if(lastbasetick!=null) {
					// With the account currency on the quote side the tick converts directly;
					// otherwise the rate is inverted, or, through USD, USD/account is divided by
					// USD/quote.
					if(paccount_currency.equals(baseInstrument.getSecondaryJFCurrency())) {
						basequote =  basequote_usd * (direction.toUpperCase().equals("BUY")? lastbasetick.getBid():lastbasetick.getAsk());
					} else {
						// E.g. EUR/USD at 1.25 for a EUR account: basequote_usd is 1, so basequote
						// is 1/1.25 = 0.8.
						basequote =  basequote_usd / (direction.toUpperCase().equals("BUY")? lastbasetick.getBid():lastbasetick.getAsk());
					}
				}
			}
		} catch (JFException e) {
			// A failed tick lookup is only printed, and basequote keeps the value it had at that
			// point, 1 if no tick was read.
			e.printStackTrace();
		}
	}
	pl = profitLossPips *  instrument.getPipValue() * amount * volume_coeff * basequote -  commission;
	profitLoss = roundDecimal(pl,2);
	return profitLoss;
}
    
    synchronized public double getProfitLoss() {
		return profitLoss;
	}
	
    synchronized public double getProfitLossPips() {
		return profitLossPips;
	}


    synchronized public String getLastMessage() {
		return LastMessage;
	}


    synchronized public String getWarningMessage() {
		return warningMessage;
	}

    synchronized public void setAmount(double pamount) {
    	// Stored as given, unlike the constructor, which rounds the amount to pscale.
    	this.amount = pamount;
    }
    
    public void setAmountClosed(double pamount) {
    	this.amountClosed = pamount;
    }
    
    synchronized public void setPartial(boolean pisPartial) {
    	this.isPartial = pisPartial;
    }
    
    synchronized public void setOrderCommand(String porderCommand) {
	this.orderCommand = porderCommand;    	
    }
  
    synchronized public void setTime(String ptime) {
	this.time = ptime;
    }
    
    synchronized public double getAmount() {
    	return this.amount;
    }
    
    synchronized public double getAmountClosed() {
    	return this.amountClosed;
    }
 
    synchronized public boolean isPartial() {
    	return this.isPartial;
    }
    
    synchronized public String getOrderCommand() {
    	return this.orderCommand;    	
    }
    
	synchronized public String toString() {
		String poststring = "Alert on " + instrument + " " + time + " " + price;
		return poststring;
	}

	
	
    synchronized public String getOrderFIXID() {
		return this.orderFIXID;
	}

    synchronized public void setOrderFIXID(String pid) {
		this.orderFIXID = pid;
	}
	
    synchronized public String getPositionJForexID() {
		return this.positionJForexID;
	}
	
    synchronized public String getOrderJForexID() {
		return this.orderJForexID;
	}

    synchronized public String getOrderJForexLabel() {
    	return orderJForexLabel;
	}

    synchronized public String getOrderJForexAction() {
    	return orderJForexAction;
	}
    
    synchronized public void setPositionJForexID(String pid) {
		this.positionJForexID = pid;
	}

    synchronized public void setOrderJForexID(String orderJForexID) {
    	this.orderJForexID = orderJForexID;
	}

    synchronized public void setOrderJForexLabel(String poid) {
    	this.orderJForexLabel = poid;
	}
    
    synchronized public String getStatus() {
		return status;
	}

    synchronized public void setStatus(String status) {
		this.status = status;
	}
	
	synchronized public void setLastMessage(String lastMessage) {
		this.LastMessage = lastMessage;
	}
	
	synchronized public void setWarningMessage(String warningMessage) {
		this.warningMessage = warningMessage;
	}
	
	synchronized public void setProfitLossPips(double pprofit_losspips) {
		this.profitLossPips = pprofit_losspips;
	}
	
	synchronized public void setProfitLoss(double pprofit_loss) {
		this.profitLoss = pprofit_loss;
	}
	
	public void setComment(String comment) {
		this.comment=comment;
	}
	/**
	 * Rounds half-up on the decimal string that BigDecimal.valueOf takes from Double.toString, so
	 * 1.23455 at precision 4 gives 1.2346; NaN or infinite input makes valueOf throw
	 * NumberFormatException.
	 */
	public static double roundDecimal(double value, int precision){
		 BigDecimal bd = BigDecimal.valueOf(value);
		   bd = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
		   return bd.doubleValue();
	}

}
