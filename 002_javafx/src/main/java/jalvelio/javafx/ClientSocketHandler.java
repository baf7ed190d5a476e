package jalvelio.javafx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClientSocketHandler implements Runnable {
	// FIX 4.4 marker and message types
	public final String FIX_MARKER = "FIX.4.4";

	// list of all the 35 required identifiers
	final String HEARTBEAT = "0";
	final String TEST_REQUEST = "1";
	public final String LOGON = "A";
	public final String LOGOUT = "5";
	final String RESEND_REQUEST = "2";
	final String REJECT = "3";
	final String SEQUENCE_RESET = "4";
	// target sends to sender
	public final String MARKET_DATA_REQUEST = "V";
	final String MARKET_DATA = "W"; // if snapshot
	final String MARKET_DATA_INCREMENTAL_REFRESH = "X"; // if incremental
	final String NEW_ORDER_SINGLE = "D";
	final String ORDER_CANCEL_REPLACE_REQUEST = "G";
	final String POSITION_MAINTENANCE_REQUEST = "AL";
	final String POSITION_MAINTENANCE_REPORT = "AM";
	final String ORDER_CANCEL = "F";
	final String ORDER_STATUS_REQUEST = "H";
	final String LIST_STATUS_REQUEST = "M";
	final String LIST_STATUS = "N";

	// sender sends to target
	final String EXECUTION_REPORT = "8";
	final String SECONDARY_ORDER_ID = "198";

	private ServerSocketRack serverSocket;
	private Socket clientSocket;
	private AtomicBoolean running = new AtomicBoolean(false); // Flag to know if
																// the "run"
																// method (in a
																// thread) is
																// running.

	private int port = 0;
	private String senderID = "";
	private String targetID = "";
	private String orderID = "";
	PrintWriter out;
	private long SeqNum;
	private TradeController tradeController;
	private boolean isConnectedToFIX;

	private List<String> valid35 = Arrays.asList("0", "1", "A", "5", "2", "3", "4", "V", "W", "X", "D", "G", "F",
			"H", "M", "8");

	Queue<String> messageQueue = new LinkedList<String>();
	Long heartbeatTime = 0L;
	Long currentTime = 0L;
	Long heartbeatPeriod = 30000L; // 30 sec;
	Long checkrejectedTime = 0L;
	Long checkrejectedPeriod = 10000L; // 10 sec;
	long orderQueueDelay = 0;

	boolean jalveLioStartFlag = false;
	Long jalveLioStartTime = 0L;
	Long jalveLioStartDelay = 1000L; // 1 sec;
	public Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	DecimalFormat decimalFormat;
	DecimalFormat priceFormat;
	DecimalFormatSymbols decimalFormatSymbols;
	boolean isHedging;
	boolean slowFeederData;

	static DecimalFormat tag10format = new DecimalFormat("000");

	public ClientSocketHandler(Socket socket, TradeController ptradeController, ServerSocketRack pserver) {
		clientSocket = socket;
		serverSocket = pserver;
		tradeController = ptradeController;

		if ("MS".contains(MainJalveLioMSCopier.bridgeSide))
			port = clientSocket.getLocalPort();
		else
			port = clientSocket.getPort();

		if ((port & 1) == 1) {
			// quotes
			senderID = ptradeController.getSenderQID();
			targetID = ptradeController.getTargetQID();
		} else {
			// trades
			senderID = ptradeController.getSenderTID();
			targetID = ptradeController.getTargetTID();
		}
		SeqNum = 0;

		decimalFormat = FuncVars.decimalFormat;
		priceFormat = FuncVars.priceFormat;

		isHedging = tradeController.getIsHedging().equals("Yes");

		if ("MS".contains(MainJalveLioMSCopier.bridgeSide) && (port & 1) == 1) {
			tradeController.connectSockets();
		}

		try {
			out = new PrintWriter(clientSocket.getOutputStream(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void run() {

		running.set(true);

		try {
			char[] readarr = new char[1024]; // INPUT BUFFER SIZE
			String remainder = "";
			Matcher m;
			Pattern fix44pattern = Pattern.compile("10=\\d{3}\u0001");

			BufferedReader in_text = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			int readBufLen = 0;
			String inputLine = "";
			String messageLine = "";

			checkrejectedTime = heartbeatTime;

			while (running.get() && clientSocket.isConnected() && !clientSocket.isClosed()) {
				Arrays.fill(readarr, (char) 0);
				if (in_text != null && !clientSocket.isClosed()) {
					try {
						readBufLen = in_text.read(readarr);
					} catch (IOException e) {
						// a reset connection ends the session like a closed one
						e.printStackTrace();
						readBufLen = -1;
					}
					if (readBufLen > 0) {
						inputLine = String.valueOf(readarr, 0, readBufLen);
					} else if (readBufLen < 0) {
						running.set(false);
					}

					inputLine = remainder + inputLine;
					remainder = "";
					// split the buffer into complete messages, keep the incomplete tail
					while (inputLine != null && !inputLine.isEmpty()) {
						m = fix44pattern.matcher(inputLine);
						if (m.find()) {
							messageLine = inputLine.substring(0, m.start()) + m.group(0);
							messageQueue.offer(messageLine);
							inputLine = inputLine.substring(messageLine.length());
						} else {
							remainder = inputLine;
							inputLine = "";
						}
					}
					this.readMessage(messageQueue, port);
				}

			}
			in_text.close();
			out.close();
			if (tradeController != null) {
				if ((port & 1) == 0)
					tradeController.getTradeHandlers().remove(this);
				else
					tradeController.getQuoteHandlers().remove(this);
			}
			clientSocket.close();

		} catch (IOException | IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		running.set(false);
	}

	public boolean getRunning() {
		return running.get();
	}

	public Socket getClientSocket() {
		return clientSocket;
	}

	public PrintWriter getOutWriter() {
		return out;
	}

	public void readMessage(Queue<String> pmessageQueue, int pport) {
		while (!pmessageQueue.isEmpty()) {
			String pmessage = pmessageQueue.poll();
			if(pmessage == null)
				continue;
			String[] line;
			String[] tagParts;
			String command = "";
			String reply = "";
			String tag35 = "MISSED";
			Hashtable<Integer, String> tagsHashTableIN = new Hashtable<Integer, String>();

			if (pmessage.startsWith("8" + "=" + FIX_MARKER)) {
				line = pmessage.split("\u0001");
				for (int index = 0; index < line.length; index++) {
					tagParts = line[index].split("=");
					try {
						tagsHashTableIN.put(Integer.valueOf(tagParts[0]), tagParts[1]);
					} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
						FuncVars.logEvent("Hashtable row fault  line[inda] = " + line[index]);
					}
				}
				if (senderID.equals(tagsHashTableIN.getOrDefault(56, ""))
						&& targetID.equals(tagsHashTableIN.getOrDefault(49, ""))) {
					tag35 = tagsHashTableIN.getOrDefault(35, "MISSED");
					if (pmessage.contains(""))
						FuncVars.printEvent("port" + "=" + pport + " " + pmessage);

					// only a logon is taken before the session is logged on
					if (valid35.indexOf(tag35) >= 0 && (isConnectedToFIX || tag35.equals(LOGON))) {
						command = tag35;

						try {
							reply = this.replyCommand(tagsHashTableIN, command, pport);
						} catch (NumberFormatException e) {
							FuncVars.logEvent("Message with a wrong number skipped: " + e.getMessage());
							continue;
						}

						if (reply.length() > 10) {
							out.write(reply);
							out.flush();
						}

						if (command.equals(LOGON) && isConnectedToFIX && (port & 1) == 0) {
							tradeController.connectionsScheduleStart();
							if (!tradeController.getJalveLioStarted() && !tradeController.getJnlpUrl().isEmpty() && !tradeController.getUserName().isEmpty()
									&& !tradeController.getPassword().isEmpty()) {
								tradeController.toggleJForexStrategy("ON");
							}
						}

					}
				}
			}
		}
	}

	public synchronized String replyCommand(Hashtable<Integer, String> tagsHashTable, String pcommand, int pport) {
		InstrumentFIX instrum = null;

		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		if (tagsHashTable.containsKey(11))
			orderID = tagsHashTable.getOrDefault(11, "");

		if (tagsHashTable.containsKey(108))
			heartbeatPeriod = Long.parseLong(tagsHashTable.getOrDefault(108, "30")) * 1000;

		String instrName = getInputTag(tagsHashTable, 55, "");
		String orderLabel = getInputTag(tagsHashTable, 37, "");
		String orderForCloseID = getInputTag(tagsHashTable, 721, "");
		String execType = getInputTag(tagsHashTable, 150, "");
		int orderDir = Integer.parseInt(getInputTag(tagsHashTable, 54, "0")) - 1;
		int orderType = Integer.parseInt(getInputTag(tagsHashTable, 40, "0"));
		double orderLot = Double.parseDouble(getInputTag(tagsHashTable, 38, "0"));
		orderLot = orderLot / (FuncVars.isCurrency(instrName) ? tradeController.getLotMultiplierCurr() : 1);
		double price = Double.parseDouble(getInputTag(tagsHashTable, 44, "0"));
		double stopPrice = Double.parseDouble(getInputTag(tagsHashTable, 99, "0"));
		double dSL = 0;
		double dTP = 0;

		String reply = "8=FIX.4.4\u0001";
		String commandText = pcommand;
		if (commandText.equals(LOGON)) {
			isConnectedToFIX = checkCredentials(getInputTag(tagsHashTable, 49, ""), getInputTag(tagsHashTable, 56, ""),
					getInputTag(tagsHashTable, 554, ""));
			if (isConnectedToFIX) {
				reply += "9=" + "<LENGTH>" + "\u0001" + "35=" + LOGON + "\u0001" + "34=" + "<SEQNUM>" + "\u0001" + "49=" + senderID + "\u0001"
						+ "56=" + targetID + "\u0001" + "52=" + "<CURRENT TIME>" + "\u0001" + "98=0" + "\u0001" + "108=" + 30 + "\u0001"
						+ "10=" + "<CHECKSUM>" + "\u0001";
			} else {
				reply += "9=" + "<LENGTH>" + "\u0001" + "35=" + LOGOUT + "\u0001" + "34=" + 1 + "\u0001" + "49=" + senderID + "\u0001"
						+ "56=" + targetID + "\u0001" + "52=" + FuncVars.sdf.format(cal.getTime()) + "\u0001" + "58="
						+ "Sender and/or Target and/or Password mismatch" + "\u0001" + "10=" + "<CHECKSUM>" + "\u0001";
				reply = SetControlTags(reply);
			}

		} else if (commandText.equals(TEST_REQUEST)) {
			reply += "9=" + "<LENGTH>" + "\u0001" + "35=" + HEARTBEAT + "\u0001" + "34=" + "<SEQNUM>" + "\u0001" + "49=" + senderID
					+ "\u0001" + "56=" + targetID + "\u0001" + "52=" + FuncVars.sdf.format(cal.getTime()) + "\u0001" + "10="
					+ "<CHECKSUM>" + "\u0001";
			reply = SetControlTags(reply);

		} else if (commandText.equals(LOGOUT)) {
			running.set(false);
			reply += "9=" + "<LENGTH>" + "\u0001" + "35=" + LOGOUT + "\u0001" + "34=" + "<SEQNUM>" + "\u0001" + "49=" + senderID
					+ "\u0001" + "56=" + targetID + "\u0001" + "52=" + FuncVars.sdf.format(cal.getTime()) + "\u0001" + "58="
					+ "User logout" + "\u0001" + "10=" + "<CHECKSUM>" + "\u0001";
			reply = SetControlTags(reply);

		} else if (commandText.equals(MARKET_DATA_REQUEST)) {

			Hashtable<String, InstrumentFIX> instrumentTable = serverSocket.getInstrumentTable();
			instrName = getInputTag(tagsHashTable, 55, "");
			instrum = instrumentTable.get(instrName);
			if (instrum == null && instrumentTable != null && !instrName.isEmpty()) {
				instrum = new InstrumentFIX(instrName, Integer.valueOf(getInputTag(tagsHashTable, 262, "0")), 1, 5);
				instrumentTable.put(instrName, instrum);
				FuncVars.logEvent(instrName + " added to instrumentTable");
			}

			reply += "9=" + "<LENGTH>" + "\u0001" + "35=" + MARKET_DATA + "\u0001" + "34=" + "<SEQNUM>" + "\u0001" + "49="
					+ "<SENDER>" + "\u0001" + "56=" + "<TARGET>" + "\u0001" + "52=" + "<CURRENT TIME>" + "\u0001" + "55="
					+ "<INSTRNAME>" + "\u0001" + "268=2" + "\u0001" + "269=0" + "\u0001" + "270=" + "<BID PRICE>" + "\u0001" + "269=1"
					+ "\u0001" + "270=" + "<ASK PRICE>" + "\u0001" + "10=" + "<CHECKSUM>" + "\u0001";

			if (instrum != null)
				instrum.messageForFix = reply;

			reply = "";

		} else if (commandText.equals(NEW_ORDER_SINGLE)) {
			orderForCloseID = "";
			if (isHedging)
				orderForCloseID = getInputTag(tagsHashTable, 721, "");
			String timeInForce = getInputTag(tagsHashTable, 59, "4");
			timeInForce = FuncVars.timeInForceMap.get(timeInForce);
			String tag_721 = instrName + "~" + FuncVars.sdf.format(cal.getTime()) + "~" + senderID;
			tag_721 = tag_721.replaceAll("[^a-zA-Z0-9_]", "_");
			dSL = Double.valueOf(getInputTag(tagsHashTable, 730, "0"));
			dTP = Double.valueOf(getInputTag(tagsHashTable, 732, "0"));

			reply += "9=" + "<LENGTH>" + "\u0001" + "35=" + EXECUTION_REPORT + "\u0001" + "34=" + "<SEQNUM>" + "\u0001" + "49="
					+ senderID + "\u0001" + "56=" + targetID + "\u0001" + "52=" + FuncVars.sdf.format(cal.getTime()) + "\u0001"
					+ "11=" + orderID + "\u0001" + "37=" + tag_721 + "\u0001" + "55=" + instrName + "\u0001" + "38="
					+ getInputTag(tagsHashTable, 38, "0") + "\u0001";

			if (orderType == 2)
				reply += "44=" + priceFormat.format(price).replaceAll(",", ".") + "\u0001";
			else if (orderType == 3)
				reply += "99=" + priceFormat.format(stopPrice).replaceAll(",", ".") + "\u0001";

			reply += "54=" + Integer.valueOf(orderDir + 1) + "\u0001" + "40=" + Integer.valueOf(orderType) + "\u0001";

			if (tagsHashTable.containsKey(730))
				reply += "730=" + Double.valueOf(dSL) + "\u0001";
			if (tagsHashTable.containsKey(732))
				reply += "732=" + Double.valueOf(dTP) + "\u0001";

			reply += "39=0" + "\u0001" + "150=0" + "\u0001" + "10=" + "<CHECKSUM>" + "\u0001";

			if (!orderForCloseID.isEmpty()) {
				FuncVars.logEvent(
						"Close " + "orderID = " + orderID + ", orderForCloseID = " + orderForCloseID + "");
				FuncVars.logEvent(reply);
				tradeController.closeOrderByTag(orderID, orderForCloseID, orderLot, reply);
			} else {
				FuncVars.logEvent("Open " + instrName + ", " + orderDir + ", " + orderLot + ", " + orderID + ", " + tradeController.toString());
				FuncVars.logEvent(reply);
				if (!isHedging)
					tag_721 = "";
				tradeController.placeOrder(instrName, orderDir, orderType, timeInForce, orderLot,
						orderType > 1 ? orderType == 2 ? price : stopPrice : 0, dSL, dTP, orderID, tag_721, senderID,
						targetID, reply);
			}

			reply = "";

		} else if (commandText.equals(ORDER_CANCEL_REPLACE_REQUEST)) {
			dSL = Double.valueOf(getInputTag(tagsHashTable, 730, "0"));
			dTP = Double.valueOf(getInputTag(tagsHashTable, 732, "0"));

			reply += "9=" + "<LENGTH>" + "\u0001" + "35=" + "8" + "\u0001" + "34=" + "<SEQNUM>" + "\u0001" + "49=" + senderID + "\u0001"
					+ "56=" + targetID + "\u0001" + "52=" + FuncVars.sdf.format(cal.getTime()) + "\u0001" + "11=" + orderID
					+ "\u0001" + "37=" + orderLabel + "\u0001" + "55=" + instrName + "\u0001" + "38="
					+ getInputTag(tagsHashTable, 38, "0") + "\u0001";

			if (price > 0)
				reply += "44=" + priceFormat.format(price).replaceAll(",", ".") + "\u0001";

			reply += "54=" + Integer.valueOf(orderDir + 1) + "\u0001" + "40=" + Integer.valueOf(orderType) + "\u0001";

			if (tagsHashTable.containsKey(730))
				reply += "730=" + Double.valueOf(dSL) + "\u0001";
			if (tagsHashTable.containsKey(732))
				reply += "732=" + Double.valueOf(dTP) + "\u0001";

			reply += "39=0" + "\u0001" + "150=0" + "\u0001" + "10=" + "<CHECKSUM>" + "\u0001";

			tradeController.modifyOrder(orderID, orderLabel, price, dSL, dTP, reply);
			reply = "";
		} else if (commandText.equals(ORDER_CANCEL)) {
			orderForCloseID = "";
			if (isHedging) {
				orderForCloseID = getInputTag(tagsHashTable, 37, "");
				if (orderForCloseID.isEmpty())
					orderForCloseID = getInputTag(tagsHashTable, 721, "");
			}

			reply += "9=" + "<LENGTH>" + "\u0001" + "35=" + EXECUTION_REPORT + "\u0001" + "34=" + "<SEQNUM>" + "\u0001" + "49="
					+ senderID + "\u0001" + "56=" + targetID + "\u0001" + "52=" + FuncVars.sdf.format(cal.getTime()) + "\u0001"
					+ "11=" + orderID + "\u0001" + "37=" + orderForCloseID + "\u0001" + "55=" + instrName + "\u0001" + "38="
					+ getInputTag(tagsHashTable, 38, "0") + "\u0001" + "54=" + Integer.valueOf(orderDir + 1) + "\u0001" + "40="
					+ Integer.valueOf(orderType) + "\u0001" + "39=0" + "\u0001" + "150=0" + "\u0001" + "10=" + "<CHECKSUM>" + "\u0001";

			if (!orderForCloseID.isEmpty()) {
				FuncVars.logEvent(
						"Cancel " + "orderID = " + orderID + ", orderForCloseID = " + orderForCloseID + "");
				FuncVars.logEvent(reply);
				tradeController.closeOrderByTag(orderID, orderForCloseID, orderLot, reply);

				reply = "";
			} else {
				reply = SetControlTags(reply);
			}
		} else if (commandText.equals(LIST_STATUS_REQUEST)) {
			Date historyTo = cal.getTime();
			Date historyFrom = historyTo;
			// historyFrom defaults to now when tag 168 is missing

			try {
				historyFrom = FuncVars.sdf.parse(getInputTag(tagsHashTable, 168, FuncVars.sdf.format(historyTo)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			reply += "9=" + "<LENGTH>" + "\u0001" + "35=" + LIST_STATUS + "\u0001" + "34=" + "<SEQNUM>" + "\u0001" + "49="
					+ "<SENDER>" + "\u0001" + "56=" + "<TARGET>" + "\u0001" + "52=" + FuncVars.sdf.format(historyTo) + "\u0001"
					+ "168=" + FuncVars.sdf.format(historyFrom) + "\u0001" + "10=" + "<CHECKSUM>" + "\u0001";

			tradeController.sendHistoryOrders(historyFrom, historyTo, reply,
					(historyFrom.getTime() - tradeController.getHistoryFromMS()) > 1000);
			reply = "";

		} else if (commandText.equals(EXECUTION_REPORT)) {

			if ((orderType < 2 && execType.equals("F")) || (orderType >= 2 && execType.equals("0")))
				tradeController.confirmOrderExecution(orderID, orderLabel, orderType, execType);

			reply = "";
		}

		if (!reply.isEmpty()) {

			if (pcommand.equals(LOGON) && isConnectedToFIX) {

				if (running.get()) {
					if ((port & 1) == 0) {
						tradeController.removeIdleHandlers(tradeController.getTradeHandlers());
						if (tradeController.getTradeHandlers().isEmpty())
							tradeController.getTradeHandlers().add(this);
						else
							tradeController.getTradeHandlers().set(0, this);

						System.out.println("TradeController "+" port " + port + " "+getSenderID() + " " + getTargetID());
					} else {
						tradeController.removeIdleHandlers(tradeController.getQuoteHandlers());
						if (tradeController.getQuoteHandlers().isEmpty())
							tradeController.getQuoteHandlers().add(this);
						else
							tradeController.getQuoteHandlers().set(0, this);
						System.out.println("TradeController "+" port " + port + " "+getSenderID() + " " + getTargetID());
					}

					if ("MS".contains(MainJalveLioMSCopier.bridgeSide) && !tradeController.getJalveLioStarted()) {
						cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						reply = reply.replaceAll("<CURRENT TIME>", FuncVars.sdf.format(cal.getTime()));
						reply = SetControlTags(reply);
					} else {
						reply = "";
					}

				} else {
					reply = SetControlTags(reply);
				}

			} else if (pcommand.equals(LOGOUT)) {
				tradeController.toggleJForexStrategy("OFF");
				tradeController.connectionsScheduleStop();
			}

		} else {
			reply = "Reply";
		}

		return reply;
	}

	public String getInputTag(Hashtable<Integer, String> tagsHashTable, int ptag, String defval) {
		return tagsHashTable.getOrDefault(ptag, defval);
	}

	public String getSenderID() {
		return senderID;
	}

	public String getTargetID() {
		return targetID;
	}

	public int getPort() {
		return port;
	}

	public long getSeqNum() {
		return SeqNum;
	}

	public void setSeqNum(long SeqNum) {
		this.SeqNum = SeqNum;
	}

	public boolean checkCredentials(String pSender, String pTarget, String pPassword) {
		// the peer's own logon carries the password where the copier accepts (sides M and S); the answer to the
		// copier's logon carries none
		boolean passes = (tradeController != null)
				&& (!"MS".contains(MainJalveLioMSCopier.bridgeSide) || tradeController.getPasswordFIX().equals(pPassword));
		return passes;
	}
	// the length is the string from tag 35 to tag 10 exclusive

	public static int GetLengthFIX(String replyString) {
		int lengthPos, checksumPos;
		// placeholder tag plus the following separator
		lengthPos = replyString.indexOf("9=<LENGTH>") + 11;
		checksumPos = replyString.indexOf("10=<CHECKSUM>");

		return checksumPos - lengthPos;
	}

	public static String GetCRCStr(String replyString) {
		int messLength = 0;
		int checksumPos = replyString.indexOf("10=<CHECKSUM>");

		for (char ch : replyString.substring(0, checksumPos).toCharArray()) {
			messLength += ch;
		}
		messLength = messLength % 256;
		return tag10format.format(messLength);
	}

	public String SetControlTags(String replyString) {
		String replyRet = replyString;

		if (replyRet.indexOf("34=<SEQNUM>") > 0)
			replyRet = replyRet.replaceAll("34=<SEQNUM>", "34=" + String.valueOf(++SeqNum));

		replyRet = replyRet.replaceAll("9=<LENGTH>", "9=" + String.valueOf(GetLengthFIX(replyRet)));
		replyRet = replyRet.replaceAll("10=<CHECKSUM>", "10=" + GetCRCStr(replyRet));

		return replyRet;
	}

	public void timeTestRequest() {
		// simulated incoming test request, answered through readMessage
		// incoming, so it takes no number of the outgoing sequence
		String heartBeatMess = "8=FIX.4.4\u00019=<LENGTH>\u000135=1\u000134=" + SeqNum + "\u000149=" + targetID + "\u0001" + "56=" + senderID + "\u0001" + "52="
				+ FuncVars.sdf.format(cal.getTime()) + "\u0001" + "10=" + "<CHECKSUM>" + "\u0001";

		messageQueue.offer(SetControlTags(heartBeatMess));
		this.readMessage(messageQueue, port);

	}

	public void logoutRequest(String pmessage) {
		String logoutMesage = "8=FIX.4.4\u00019=<LENGTH>\u000135=5\u000134=<SEQNUM>\u000149=" + senderID + "\u0001" + "56=" + targetID + "\u0001" + "52="
				+ FuncVars.sdf.format(cal.getTime()) + "\u0001" + "58=" + pmessage + "\u0001" + "10=" + "<CHECKSUM>" + "\u0001";

		logoutMesage = SetControlTags(logoutMesage);

		getOutWriter().write(logoutMesage);
		getOutWriter().flush();
	}

	public boolean orderRejectResponse(FIXOrder trorder) {
		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		double orderLot = trorder.getLot() * (FuncVars.isCurrency(trorder.getInstrumentCCY().toString())
				? tradeController.getLotMultiplierCurr() : (FuncVars.isCommodity(trorder.getInstrumentCCY().toString()) ? 1 : 1));

		String rejectMess = "8=FIX.4.4\u00019=<LENGTH>\u000135=8\u000134=<SEQNUM>\u000160=" + FuncVars.sdf.format(trorder.getOpenDateTime()) + "\u0001" + "49="
				+ trorder.getOrderSender() + "\u0001" + "56=" + trorder.getOrderTarget() + "\u0001" + "52="
				+ FuncVars.sdf.format(cal.getTime()) + "\u0001" + "11=" + trorder.getOrderID() + "\u0001" + "55="
				+ trorder.getMappedCCY() + "\u0001" + "38=" + decimalFormat.format(orderLot) + "\u0001" + "54="
				+ (Integer) (trorder.getOpDir() + 1) + "\u0001" + "40=" + (Integer) (trorder.getOpTypeAtCreation()) + "\u0001"
				+ "39=8" + "\u0001" + "150=8" + "\u0001" + "58=" + trorder.getWarningMessage() + "\u0001" + "10=" + "<CHECKSUM>"
				+ "\u0001";

		rejectMess = SetControlTags(rejectMess);

		getOutWriter().write(rejectMess);
		getOutWriter().flush();
		return true;
	}

	public FIXOrder orderConfirm(FIXOrder porder) {
		int ordDir = -1;

		if (isHedging && !porder.getStatus().equals("CANCELLED") && porder.getOpType() == 1) {
			if (porder.getStatus().contains("FILLED") || porder.getStatus().equals("OPENED")
					|| porder.getStatus().contains("Open")) {
				ordDir = porder.getOpDir() + 1;
			} else {
				if (porder.getOpDir() == 0)
					ordDir = 2;
				else if (porder.getOpDir() == 1)
					ordDir = 1;
			}
		} else {
			ordDir = porder.getOpDir() + 1;
		}

		double lot_amount = (porder.getStatus().toUpperCase().contains("PART") ? porder.getLotClosed()
				: porder.getLot())
				* (FuncVars.isCurrency(porder.getInstrumentCCY().toString()) ? tradeController.getLotMultiplierCurr()
						: (FuncVars.isCommodity(porder.getInstrumentCCY().toString()) ? 1 : 1));

		FIXOrder orderConfirmed = new FIXOrder(porder.getOrderLabel(), porder.getOrderID(), porder.getOrderTag721(),
				porder.getOrderSender(), porder.getOrderTarget(), porder.getInstrumentCCY(), porder.getMappedCCY(),
				porder.getOpDir(), porder.getOpTypeAtCreation(), porder.getTimeInForce(), lot_amount,
				porder.getOpenPrice());

		String mappedName = porder.getMappedCCY();

		orderConfirmed.setStopLoss(porder.getStopLoss());
		orderConfirmed.setTakeProfit(porder.getTakeProfit());
		orderConfirmed.setOpenTime(porder.getOpenTime());
		orderConfirmed.setOpenDateTime(porder.getOpenDateTime());
		orderConfirmed.setOpenTimeMillis(porder.getOpenTimeMillis());
		orderConfirmed.setStatus(porder.getStatus());
		orderConfirmed.setOrderSecondaryID(porder.getOrderSecondaryID());
		orderConfirmed.setOpType(porder.getOpType());
		orderConfirmed.setfIXreply(porder.getfIXreply());
		orderConfirmed.setWarningMessage(porder.getWarningMessage());

		String ordid = FuncVars.BeforeSlash(FuncVars.AfterSlash(orderConfirmed.getfIXreply(), "11="), "\u0001");
		String ordConfirm = "";

		if (!orderConfirmed.getStatus().contains("Open") && !orderConfirmed.getStatus().contains("MODIFIED")) {

			String replcomm = FuncVars.BeforeSlash(FuncVars.AfterSlash(orderConfirmed.getfIXreply(), "35="), "\u0001");

			ordConfirm = "8=FIX.4.4\u00019=<LENGTH>\u000135=" + replcomm + "\u0001" + "34=<SEQNUM>" + "\u0001" + "49=" + orderConfirmed.getOrderSender() + "\u0001"
					+ "56=" + orderConfirmed.getOrderTarget() + "\u0001" + "52="
					+ FuncVars.sdf.format(orderConfirmed.getOpenDateTime()) + "\u0001" + "11=" + ordid + "\u0001" + "37="
					+ orderConfirmed.getOrderLabel() + "\u0001" + "55=" + mappedName + "\u0001" + "38="
					+ decimalFormat.format(orderConfirmed.getLot()) + "\u0001";

			if (orderConfirmed.getOpType() == 1)
				ordConfirm += "6=" + priceFormat.format(porder.getStatus().toUpperCase().contains("PART") ? porder.getClosePrice()
						: orderConfirmed.getOpenPrice()).replaceAll(",", ".") + "\u0001";
			else
				ordConfirm += "44=" + priceFormat.format(orderConfirmed.getOpenPrice()).replaceAll(",", ".") + "\u0001";

			ordConfirm += "54=" + ordDir + "\u0001" + "40=" + orderConfirmed.getOpTypeAtCreation() + "\u0001" + "39="
					+ (porder.getStatus().contains("Close") ? "0"
							: (orderConfirmed.getOpType() == 1 ? "2"
									: ((porder.getStatus().equals("OPENED")) ? "0" : "4")) ) + "\u0001"
					+ "150=" + (porder.getStatus().contains("Close") ? "0"
							: (orderConfirmed.getOpType() == 1) ? "F"
									: (porder.getStatus().equals("OPENED") ? "0" : "4")) + "\u0001";

			if (!orderConfirmed.getWarningMessage().isEmpty())
				ordConfirm += "58=" + orderConfirmed.getWarningMessage() + "\u0001";

			if (isHedging)
				ordConfirm += "721=" + orderConfirmed.getOrderTag721() + "\u0001";

			if (orderConfirmed.getfIXreply().contains("730="))
				ordConfirm += "730=" + Double.valueOf(orderConfirmed.getStopLoss()) + "\u0001";
			if (orderConfirmed.getfIXreply().contains("732="))
				ordConfirm += "732=" + Double.valueOf(orderConfirmed.getTakeProfit()) + "\u0001";

			if (!orderConfirmed.getOrderSecondaryID().isEmpty())
				ordConfirm += "198=" + orderConfirmed.getOrderSecondaryID() + "\u0001";

			ordConfirm += "10=" + "<CHECKSUM>" + "\u0001";
		} else {
			ordConfirm = orderConfirmed.getfIXreply();
			if (orderConfirmed.getStatus().contains("MODIFIED"))
				ordConfirm = ordConfirm.replaceAll(ordid, orderConfirmed.getOrderID());
		}
		ordConfirm = SetControlTags(ordConfirm);

		out.write(ordConfirm);
		out.flush();

		FuncVars.logEvent("Confirm " + porder.getStatus() + " " + porder.getString());
		FuncVars.logEvent("Confirm " + porder.getStatus() + " " + ordConfirm);

		return orderConfirmed;
	}

	public FIXOrder orderTransmit(FIXOrder porder) {
		int ordDir = -1;

		if (isHedging && !porder.getStatus().equals("CANCELLED") && porder.getOpType() == 1) {
			if (porder.getStatus().contains("OPEN") || porder.getStatus().contains("FILLED") || porder.getStatus().contains("MODIFIED")) {
				ordDir = porder.getOpDir() + 1;
			} else {
				if (porder.getOpDir() == 0)
					ordDir = 2;
				else if (porder.getOpDir() == 1)
					ordDir = 1;
			}
		} else {
			ordDir = porder.getOpDir() + 1;
		}

		double lot_amount = (porder.getStatus().contains("PARTIALLY") ? porder.getLotClosed() : porder.getLot())
				* (FuncVars.isCurrency(porder.getInstrumentCCY().toString()) ? tradeController.getLotMultiplierCurr()
						: (FuncVars.isCommodity(porder.getInstrumentCCY().toString()) ? 1 : 1));

		double leavesQty = -1;

		if (porder.getStatus().equals("OPENED PENDING")) {
			leavesQty = lot_amount;
		} else if (porder.getStatus().equals("CANCELLED")) {
			leavesQty = 0;
		}

		FIXOrder orderTransmitted = new FIXOrder(porder.getOrderLabel(), porder.getOrderID(), porder.getOrderTag721(),
				porder.getOrderSender(), porder.getOrderTarget(), porder.getInstrumentCCY(), porder.getMappedCCY(),
				porder.getOpDir(), porder.getOpTypeAtCreation(), porder.getTimeInForce(), lot_amount,
				porder.getOpenPrice());

		String mappedName = porder.getMappedCCY();

		orderTransmitted.setStopLoss(porder.getStopLoss());
		orderTransmitted.setTakeProfit(porder.getTakeProfit());
		orderTransmitted.setOpenTime(porder.getOpenTime());
		orderTransmitted.setOpenDateTime(porder.getOpenDateTime());
		orderTransmitted.setOpenTimeMillis(porder.getOpenTimeMillis());
		orderTransmitted.setCloseTimeMillis(porder.getCloseTimeMillis());
		orderTransmitted.setStatus(porder.getStatus());
		orderTransmitted.setOrderSecondaryID(porder.getOrderSecondaryID());
		orderTransmitted.setOpType(porder.getOpType());
		orderTransmitted.setfIXreply(porder.getfIXreply());
		orderTransmitted.setWarningMessage(porder.getWarningMessage());
		orderTransmitted.setJFOrderID(porder.getJFOrderID());

		if (orderTransmitted.getStatus().contains("CLOSE"))
			orderTransmitted.setOrderTag721(orderTransmitted.getOrderLabel());

		String ordid = orderTransmitted.getOrderID();
		if (porder.getStatus().equals("MODIFIED"))
			ordid += "0";
		String ordTransmit = "";
		String replcomm = "";

		if ("MS".contains(MainJalveLioMSCopier.bridgeSide)) {
			if (orderTransmitted.getStatus().contains("OPEN") || orderTransmitted.getStatus().contains("CLOSE")
					|| orderTransmitted.getStatus().contains("ACCEPTED") || orderTransmitted.getStatus().contains("FILLED")
					|| orderTransmitted.getStatus().contains("PENDING ACTIVATED")
					|| orderTransmitted.getStatus().contains("CANCEL"))
				replcomm = EXECUTION_REPORT;
			else if (orderTransmitted.getStatus().contains("MODIFIED"))
				replcomm = "8";
			else
				replcomm = "ERROR";
		} else {
			if (orderTransmitted.getStatus().contains("OPENED")
					|| orderTransmitted.getStatus().contains("CLOSED")
					|| (orderTransmitted.getStatus().contains("ACCEPTED") && orderTransmitted.getOpTypeAtCreation() > 1)
					|| orderTransmitted.getStatus().contains("PENDING ACTIVATED"))
				replcomm = "D";
			else {
				if (orderTransmitted.getStatus().contains("CANCEL")) {
					replcomm = "F";
				} else if (orderTransmitted.getStatus().contains("MODIFIED")) {
					replcomm = "G";
				} else
					replcomm = "ERROR";
			}
		}

		if (!replcomm.equals("ERROR")) {
			ordTransmit = "8=FIX.4.4\u00019=<LENGTH>\u000135=" + replcomm + "\u0001" + "34=<SEQNUM>" + "\u0001" + "49=" + orderTransmitted.getOrderSender() + "\u0001"
					+ "56=" + orderTransmitted.getOrderTarget() + "\u0001" + "52="
					+ FuncVars.sdf.format(orderTransmitted.getOpenDateTime()) + "\u0001" + "11=" + ordid + "\u0001" + "37="
					+ orderTransmitted.getOrderLabelToNumeric() + "\u0001" + "55=" + mappedName + "\u0001" + "38="
					+ decimalFormat.format(orderTransmitted.getLot()) + "\u0001" + "21=1" + "\u0001";

			if (orderTransmitted.getOpType() == 2) {
				ordTransmit += "44=" + priceFormat.format(orderTransmitted.getOpenPrice()).replaceAll(",", ".") + "\u0001";
			} else if (orderTransmitted.getOpType() == 3) {
				ordTransmit += "99=" + priceFormat.format(orderTransmitted.getOpenPrice()).replaceAll(",", ".") + "\u0001";
			}

			ordTransmit += "54=" + ordDir + "\u0001";

			if (orderTransmitted.getCloseTimeMillis() == 0)
				ordTransmit += "60=" + FuncVars.sdf.format(orderTransmitted.getOpenTimeMillis()) + "\u0001";
			else
				ordTransmit += "60=" + FuncVars.sdf.format(orderTransmitted.getCloseTimeMillis()) + "\u0001";

			ordTransmit += "59=" + FuncVars.timeInForceNumbers.get(orderTransmitted.getTimeInForce()) + "\u0001" + "40="
					+ (Integer) (orderTransmitted.getOpTypeAtCreation()) + "\u0001";

			if (replcomm.equals(EXECUTION_REPORT)) {
				ordTransmit += "39=" + (porder.getStatus().contains("ACCEPTED") || porder.getStatus().contains("MODIFIED") ? "0"
						: (orderTransmitted.getOpType() == 1 || porder.getStatus().contains("PENDING ACTIVATED") ? "2"
								: (porder.getStatus().contains("OPENED") ? "0" : "4"))) + "\u0001"
						+ "150=" + (porder.getStatus().contains("ACCEPTED") || porder.getStatus().contains("MODIFIED") ? "0"
								: (orderTransmitted.getOpType() == 1 || porder.getStatus().contains("PENDING ACTIVATED") ? "F"
										: (porder.getStatus().contains("OPENED") ? "0" : "4")))
						+ "\u0001";

				if (leavesQty >= 0) {
					ordTransmit += "151=" + decimalFormat.format(leavesQty) + "\u0001";
				}
			}

			if (porder.getStatus().equals("CANCELLED")
					|| (porder.getStatus().contains("MODIFIED") && orderTransmitted.getOpType() > 1)) {
				ordTransmit += "41=" + orderTransmitted.getJFOrderID() + "\u0001";
			}

			if (!orderTransmitted.getWarningMessage().isEmpty())
				ordTransmit += "58=" + orderTransmitted.getWarningMessage() + "\u0001";

			if (isHedging && !orderTransmitted.getOrderTag721().isEmpty())
				ordTransmit += "721=" + orderTransmitted.getOrderTag721ToNumeric() + "\u0001";

			if (orderTransmitted.getStopLoss() > 0 || orderTransmitted.getStatus().contains("MODIFIED"))
				ordTransmit += "730=" + Double.valueOf(orderTransmitted.getStopLoss()) + "\u0001";

			if (orderTransmitted.getTakeProfit() > 0 || orderTransmitted.getStatus().contains("MODIFIED"))
				ordTransmit += "732=" + Double.valueOf(orderTransmitted.getTakeProfit()) + "\u0001";

			if (!orderTransmitted.getOrderSecondaryID().isEmpty())
				ordTransmit += "198=" + orderTransmitted.getOrderSecondaryID() + "\u0001";

			ordTransmit += "10=" + "<CHECKSUM>" + "\u0001";

			ordTransmit = SetControlTags(ordTransmit);

			out.write(ordTransmit);
			out.flush();

			FuncVars.logEvent("Confirm transmission " + porder.getStatus() + " " + porder.getString());
			FuncVars.logEvent("Confirm transmission " + porder.getStatus() + " " + ordTransmit);
		}

		return orderTransmitted;
	}

	public TradeController getTradeController() {
		return tradeController;
	}

	public void setTradeController(TradeController tradeController) {
		this.tradeController = tradeController;
	}

}
