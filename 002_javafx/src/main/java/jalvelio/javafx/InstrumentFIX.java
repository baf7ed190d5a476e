package jalvelio.javafx;

// @formatter:off

/**
* The quote slot of one FIX symbol: the request id (tag 262) it was asked with, the 35=W message template and the
* last bid, ask and tick time.
*/
public class InstrumentFIX {
	public String	instrName;
	public int		mdReqId;
	public double	lotSize;
	public String	messageForFix = "";
	public double	priceBid;
	public double	priceAsk;
	public long		currentTime;
	public int		digits;

	public InstrumentFIX(String pinstrName, int pmdReqId, double plotSize, int pdigits) {
		instrName = pinstrName;
		mdReqId = pmdReqId;
		lotSize = plotSize;
		digits = pdigits;
	}
}
