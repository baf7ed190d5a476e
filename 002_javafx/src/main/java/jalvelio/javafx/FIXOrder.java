/*
 * Holds one order's FIX-side state as a mutable bean whose accessors are all synchronized on the
 * instance. A single read or write is therefore consistent across threads, but a sequence of calls
 * is not atomic. The label, sender, target, both instrument fields, the direction and the time in
 * force have no setters, so they stay as constructed. Derived views, such as the numeric label and
 * tag, the direction and type words, and the log line, are computed from the current fields on
 * each call.
 */
package jalvelio.javafx;

import java.util.Date;

// @formatter:off

/**
* An order as the FIX peer sees it: symbol strings, direction 0 buy / 1 sell, lots, sender and target, tag 721, time in
* force and the stored FIX reply. It is the FIX-side twin of JFOrder, which keeps the platform's view of the same order.
*/
public class FIXOrder implements Cloneable {
	private String							orderLabel;
	private String							orderID;
	private String							orderTag721;
	private String							orderSender;
	private String							orderTarget;
	private String							instrumentCCY;
	private String							mappedCCY;
	private int								opDir;//0 - buy, 1 - sell
	private int								opType;//1 - market, 2 - limit, 3 - stop
	/**
	 * Set from the constructor's type and left untouched by setOpType, so the original type
	 * survives a change. For example, a limit (2) later set to market (1) still reads 2 here.
	 */
	private int								opTypeAtCreation;
	private String							timeInForce;
	private double							lot;
	private double							lotClosed;
	private double							openPrice;
	private double							closePrice;
	private double							stopLoss;
	private double							takeProfit;
	private double							slippage;
	private double							commission;
	private double							profitLoss;
	private double							profitLossPips;
	/**
	 * These text fields start as empty strings, so their getters return "" until a setter stores
	 * something else. A setter given null stores null; only the command, warning, FIX reply and
	 * secondary id getters turn null back into "".
	 */
	private String							status="";
	private String							command="";
	private String							warningMessage="";
	private String							comment="";
	private String							fIXreply="";
	private String							orderSecondaryID="";
	private String							JFLabel="";
	private String							JFOrderID="";
	private String							JFpositionID="";
	private String							openTime="";
	private String							closeTime="";
	/**
	 * The string and millisecond times are set independently and nothing here derives one from the
	 * other. The millisecond values stay 0 until set.
	 */
	private long							openTimeMillis;
	private long							closeTimeMillis;
	/**
	 * Defaults to the moment the object is built. The getter hands out this same mutable Date, not
	 * a copy.
	 */
	private Date							openDateTime = new Date();

	public FIXOrder(String porderLabel, String porderID, String porderTag721, String porderSender, String porderTarget,
			String pinstrumentCCY, String pmappedCCY, int popDir, int popType, String ptimeInForce, double plot, double popenPrice) {
		orderLabel = porderLabel;
		orderID = porderID;
		orderTag721 = porderTag721;
		orderSender = porderSender;
		orderTarget = porderTarget;
		instrumentCCY = pinstrumentCCY;
		mappedCCY = pmappedCCY;
		opDir = popDir;
		opType = popType;
		opTypeAtCreation = popType;
		timeInForce = ptimeInForce;
		lot = plot;
		openPrice = popenPrice;
	}

	@Override
	public FIXOrder clone() throws CloneNotSupportedException {
		return (FIXOrder) super.clone();
	}

	synchronized public String getOrderLabel() {
		return orderLabel;
	}

	/** The digits of the label, for numeric FIX tags; the label itself when it holds none. */
	synchronized public String getOrderLabelToNumeric() {
		return toNumeric(orderLabel);
	}

	synchronized public String getOrderID() {
		return orderID;
	}

	synchronized public void setOrderID(String porderID) {
		this.orderID = porderID;
	}

	synchronized public String getOrderTag721() {
		return orderTag721;
	}

	synchronized public void setOrderTag721(String porderTag721) {
		this.orderTag721 = porderTag721;
	}

	/** The digits of tag 721, for the numeric FIX tag; the tag itself when it holds none. */
	synchronized public String getOrderTag721ToNumeric() {
		return toNumeric(orderTag721);
	}

	/**
	 * Strips every non-digit: "ORD-12a3" becomes "123", "ABC" has no digits and comes back
	 * unchanged, and null gives "". The method is static, so the caller's instance lock covers the
	 * field read.
	 */
	private static String toNumeric(String text) {
		if (text == null) return "";
		String digits = text.replaceAll("\\D", "");
		return digits.isEmpty() ? text : digits;
	}

	synchronized public String getOrderSender() {
		return orderSender;
	}

	synchronized public String getOrderTarget() {
		return orderTarget;
	}

	synchronized public String getInstrumentCCY() {
		return instrumentCCY;
	}

	synchronized public String getMappedCCY() {
		return mappedCCY;
	}

	synchronized public int getOpDir() {
		return opDir;
	}

	/** "buy" or "sell", as the table shows it and JFOrder's direction reads it. */
	synchronized public String getDirection() {
		// Only 0 reads as buy; any other value, not just 1, gives "sell".
		return opDir == 0 ? "buy" : "sell";
	}

	synchronized public int getOpType() {
		return opType;
	}

	synchronized public void setOpType(int popType) {
		this.opType = popType;
	}

	synchronized public int getOpTypeAtCreation() {
		return opTypeAtCreation;
	}

	synchronized public void setOpTypeAtCreation(int popType) {
		this.opTypeAtCreation = popType;
	}

	/** The order type with its direction, as JFOrder writes it: "buy", "sell limit", "buy stop". */
	synchronized public String getType() {
		// Adds a suffix chosen by opType to getDirection: 1 adds nothing, 2 adds " limit", and any
		// other value adds " stop". For example, opDir 1 with opType 2 gives "sell limit". The
		// nested synchronized call re-enters the same monitor, which Java allows.
		return getDirection() + (opType==1?"":(opType==2?" limit":" stop"));
	}

	synchronized public String getTimeInForce() {
		return timeInForce;
	}

	synchronized public double getLot() {
		return lot;
	}

	synchronized public void setLot(double plot) {
		this.lot = plot;
	}

	synchronized public double getLotClosed() {
		return lotClosed;
	}

	synchronized public void setLotClosed(double plotClosed) {
		this.lotClosed = plotClosed;
	}

	synchronized public double getOpenPrice() {
		return openPrice;
	}

	synchronized public void setOpenPrice(double popenPrice) {
		this.openPrice = popenPrice;
	}

	synchronized public double getClosePrice() {
		return closePrice;
	}

	synchronized public void setClosePrice(double pclosePrice) {
		this.closePrice = pclosePrice;
	}

	synchronized public double getStopLoss() {
		return stopLoss;
	}

	synchronized public void setStopLoss(double pstopLoss) {
		this.stopLoss = pstopLoss;
	}

	synchronized public double getTakeProfit() {
		return takeProfit;
	}

	synchronized public void setTakeProfit(double ptakeProfit) {
		this.takeProfit = ptakeProfit;
	}

	synchronized public double getSlippage() {
		return slippage;
	}

	synchronized public void setSlippage(double pslippage) {
		this.slippage = pslippage;
	}

	synchronized public double getCommission() {
		return commission;
	}

	synchronized public void setCommission(double pcommission) {
		this.commission = pcommission;
	}

	synchronized public double getProfitLoss() {
		return profitLoss;
	}

	synchronized public double getProfitLossPips() {
		return profitLossPips;
	}

	synchronized public String getStatus() {
		return status;
	}

	synchronized public void setStatus(String pstatus) {
		this.status = pstatus;
	}

	synchronized public String getCommand() {
		return command == null ? "" : command;
	}

	synchronized public void setCommand(String pcommand) {
		this.command = pcommand;
	}

	synchronized public String getWarningMessage() {
		return warningMessage == null ? "" : warningMessage;
	}

	synchronized public void setWarningMessage(String pwarningMessage) {
		this.warningMessage = pwarningMessage;
	}

	synchronized public String getComment() {
		return comment;
	}

	synchronized public void setComment(String pcomment) {
		this.comment = pcomment;
	}

	synchronized public String getfIXreply() {
		return fIXreply == null ? "" : fIXreply;
	}

	synchronized public void setfIXreply(String pfIXreply) {
		this.fIXreply = pfIXreply;
	}

	synchronized public String getOrderSecondaryID() {
		return orderSecondaryID == null ? "" : orderSecondaryID;
	}

	synchronized public void setOrderSecondaryID(String porderSecondaryID) {
		this.orderSecondaryID = porderSecondaryID;
	}

	synchronized public String getJFLabel() {
		return JFLabel;
	}

	synchronized public void setJFLabel(String pJFLabel) {
		this.JFLabel = pJFLabel;
	}

	synchronized public String getJFOrderID() {
		return JFOrderID;
	}

	synchronized public void setJFOrderID(String pJFOrderID) {
		this.JFOrderID = pJFOrderID;
	}

	synchronized public String getJFpositionID() {
		return JFpositionID;
	}

	synchronized public void setJFpositionID(String pJFpositionID) {
		this.JFpositionID = pJFpositionID;
	}

	synchronized public String getOpenTime() {
		return openTime;
	}

	synchronized public void setOpenTime(String popenTime) {
		this.openTime = popenTime;
	}

	synchronized public String getCloseTime() {
		return closeTime;
	}

	synchronized public void setCloseTime(String pcloseTime) {
		this.closeTime = pcloseTime;
	}

	synchronized public long getOpenTimeMillis() {
		return openTimeMillis;
	}

	synchronized public void setOpenTimeMillis(long popenTimeMillis) {
		this.openTimeMillis = popenTimeMillis;
	}

	synchronized public long getCloseTimeMillis() {
		return closeTimeMillis;
	}

	synchronized public void setCloseTimeMillis(long pcloseTimeMillis) {
		this.closeTimeMillis = pcloseTimeMillis;
	}

	synchronized public Date getOpenDateTime() {
		return openDateTime;
	}

	synchronized public void setOpenDateTime(Date popenDateTime) {
		this.openDateTime = popenDateTime;
	}

	/** A one-line description for the log. */
	synchronized public String getString() {
		// Reads all fields under one lock, so the line is a consistent snapshot. For example,
		// label L1, id 5, tag 7, EUR/USD, opDir 0, opType 2, lot 0.1 and price 1.1 give "label=L1
		// id=5 tag721=7 EUR/USD buy limit lot=0.1 price=1.1 sl=0.0 tp=0.0 status= position=". A
		// null field prints as "null".
		return "label=" + orderLabel + " id=" + orderID + " tag721=" + orderTag721 + " " + instrumentCCY + " " + getType()
				+ " lot=" + lot + " price=" + openPrice + " sl=" + stopLoss + " tp=" + takeProfit + " status=" + status
				+ " position=" + JFpositionID;
	}
}
