/*
 * Bridges FIX socket peers and a JForex strategy. It keeps the bridge settings, opens the FIX
 * sockets, connects the trading client in init and starts a JalveLioStrategy bound back to this
 * controller. FIX requests (placeOrder, closeOrderByTag, modifyOrder, confirmOrderExecution)
 * become strategy tasks run through the context that setContext supplies, so these need init and
 * setContext done first. Their results return through replyOrderResult, which moves FIXOrder and
 * JFOrder objects between position and pending lists under this object's lock and answers the
 * matching trade handler. A once-per-second scheduled task sends heartbeat tests and rejects
 * orders left in an interim status.
 */
package jalvelio.javafx;

import com.dalralix.api.IContext;
import com.dalralix.api.IEngine;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.system.ClientFactory;
import com.dalralix.api.system.IClient;
import com.dalralix.api.system.ISystemListener;
import com.dalralix.api.system.JFAuthenticationException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;

public class TradeController {

	private JalveLioWidgetsController controller; 						//JavaFX UI
	private ScheduledExecutorService scheduledExecutorService;				//timer for cyclic jobs

	private ServerSocketRack serverSocketQuotes;   							// fix server socket ref for quotes
	private ServerSocketRack serverSocketTrades;   							// fix server socket ref for trades
	private IContext context;												// JForex context

	private ClientFactory clientFactory=new ClientFactory();					// JForex client factory
	private IClient client;													// JForex client
	private JalveLioStrategy strategy;									// IStrategy
	/**
	 * Process ID returned by startStrategy in init; stopBridge passes it back to stop that
	 * strategy.
	 */
	private long clientId;													// JForex client

	//Properties
	private int slippage=5;					// order slippage in pips
	private String mappingList="";   		// List of brokers instruments that correspondent to DUKAS instrument positions from DUKAS instrument table
	private String fIXIP="127.0.0.1";					// FIX broker IP
	private int portQuotes=0;						// FIX broker port for bid/ask
	private int portTrades=0;						// FIX broker port for trade activity

	private String loginFIX="user1";			            			// FIX protocol login field 554 for quotes server
	private String passwordFIX="password1";			            		// FIX protocol password field 554 for quotes server
	private String senderQID="Send1";									// FIX proxy id to send quotes to FIX tunnel (Client side in non-MS mode)
	private String targetQID="Targ1";									// FIX proxy id to send quotes to FIX tunnel
	private String senderTID="Send1";									// FIX proxy id to receive trades from FIX tunnel
	private String targetTID="Targ1";									// FIX proxy id to rceive trades from FIX tunnel
	private String isHedging="Yes";				            				// Is hedging enable or not

	/**
	 * The send methods and sendLogout loop over a copy of each handler list, so a handler added or
	 * removed during a pass does not disturb that pass.
	 */
	private ArrayList<ClientSocketHandler> quoteHandlers = new ArrayList<ClientSocketHandler>();		//array of quote user handlers
	private ArrayList<ClientSocketHandler> tradeHandlers = new ArrayList<ClientSocketHandler>();		//array of trade user handlers

	/**
	 * toggleJForexStrategy starts the bridge only for "ON"; any other value is treated as off.
	 */
	private String connectionState="OFF";

	private String registryKey = "";									// Key for registration
	private boolean jalvelioStarted = false;						// is JalveLio already started
	private HashMap<String, String> mappingTable; 						// table DUKASname=brokersname

	/**
	 * Seconds between time test requests sent to every handler by the scheduled task.
	 */
	private int heartbeatPeriod=30;
	/**
	 * Seconds between rejection scans. An order whose status keeps an Open or Close part is marked
	 * at one scan and rejected at the next. It is therefore rejected between one and two periods
	 * after it was listed, 10 to 20 s with the default.
	 */
	private int orderRejectionPeriod=10;
	private String historyReply="";										//queue ID and reply part for fix tunnel of trade history sending

	private long historyFromMS=0;			//msec time for historical request by RealtimeClient
	private long historyToMS=0;				//msec time for historical request by RealtimeClient
	/**
	 * Closed and partly closed orders per instrument, appended by addOrderToHistory and sent by
	 * sendHistoryOrders; nothing here clears it.
	 */
	private Map<Instrument, List<IOrder>> histOrdersMap = new HashMap<>();
	/**
	 * True only while sendHistoryOrders is sending the stored orders.
	 */
	private boolean historyInProcess=false;

	/**
	 * Shared and replaced by init, placeOrder and the scheduled task, each taking a fresh
	 * calendar; sendHistoryOrders passes its current value to the strategy.
	 */
	public Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

	//JForex connection properties
	private String jnlpUrl="https://www.dalralix.com/client/demo/jclient/jforex.jnlp";
	public String userName ="";
	private String password="";
	private String pin ="";
	private String noncurrency_instruments = "";
	/**
	 * The lot multipliers and lotSizePreset are only stored and returned here.
	 */
	private double lotMultiplierCurr = 10.;
	private double lotMultiplierCFD = 1000000.;
	private double lotSizePreset=0.;
	/**
	 * Set by init to the start of the current GMT month in tenths of a second since the epoch
	 * (millis / 100); getCurrentTime counts from it.
	 */
	private long seconds_0101;


	//Order List section
	ArrayList<FIXOrder> fIXpositionsList = new ArrayList<FIXOrder>();
	/**
	 * Positions lists hold orders with opType below 2 and the orders lists pending ones (2 or
	 * more). Only changes made through these observable wrappers reach listeners, so the backing
	 * ArrayLists must not be changed directly or the shown copies fall out of step.
	 */
	private ObservableList<FIXOrder> fIXpositionsObservableList= FXCollections.observableList(fIXpositionsList); // JavaFX list
	ArrayList<JFOrder> jFpositionsList = new ArrayList<JFOrder>();
	private ObservableList<JFOrder> jFpositionsObservableList= FXCollections.observableList(jFpositionsList); // JavaFX list
	ArrayList<FIXOrder> fIXordersList = new ArrayList<FIXOrder>();
	private ObservableList<FIXOrder> fIXordersObservableList= FXCollections.observableList(fIXordersList); // JavaFX list
	ArrayList<JFOrder> jFordersList = new ArrayList<JFOrder>();
	private ObservableList<JFOrder> jFordersObservableList= FXCollections.observableList(jFordersList); // JavaFX list
	// The tables show copies of these lists, changed on the JavaFX thread only; the lists above change at once,
	// under this controller's lock, so the strategy finds an order from the moment it is listed.
	private ObservableList<FIXOrder> fIXpositionsShown = shownOnFXThread(fIXpositionsObservableList);
	/**
	 * Each shown copy is built from its source once, at construction, when the sources are still
	 * empty.
	 */
	private ObservableList<JFOrder> jFpositionsShown = shownOnFXThread(jFpositionsObservableList);
	private ObservableList<FIXOrder> fIXordersShown = shownOnFXThread(fIXordersObservableList);
	private ObservableList<JFOrder> jFordersShown = shownOnFXThread(jFordersObservableList);

	/**
	 * Searched by getFIXorderInList after the two FIX lists; replyOrderResult removes a closed
	 * order with no secondary ID, or a cancelled one with one.
	 */
	private ArrayList<FIXOrder> sessionOpenedOrders=new ArrayList<FIXOrder>();

	public String getIsHedging() {
		return isHedging;
	}

	public double getLotMultiplierCurr() {
		return lotMultiplierCurr;
	}

	public double getLotMultiplierCFD() {
		return lotMultiplierCFD;
	}

	public double getLotSizePreset() {
		return lotSizePreset;
	}

	public int getSlippage() {
		return slippage;
	}

	public String getMappingList() {
		return mappingList;
	}

	public String getFIXIP() {
		return fIXIP;
	}

	public ServerSocketRack getServerSocketQuotes() {
		return serverSocketQuotes;
	}

	public ServerSocketRack getServerSocketTrades() {
		return serverSocketTrades;
	}

	public int getPortQuotes() {
		return portQuotes;
	}

	public int getPortTrades() {
		return portTrades;
	}

	public String getLoginFIX() {
		return loginFIX;
	}

	public String getPasswordFIX() {
		return passwordFIX;
	}

	public String getSenderQID() {
		return senderQID;
	}

	public String getTargetQID() {
		return targetQID;
	}

	public String getSenderTID() {
		return senderTID;
	}

	public String getTargetTID() {
		return targetTID;
	}

	public String getJnlpUrl() {
		return jnlpUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getPin() {
		return pin;
	}

	public String getNoncurrency_instruments() {
		return noncurrency_instruments;
	}

	public IClient getClient() {
		return client;
	}

	public int getHeartbeatPeriod() {
		return heartbeatPeriod;
	}

	public String getConnectionState() {
		return connectionState;
	}

	public String getRegistryKey() {
		return registryKey;
	}

	public boolean getJalveLioStarted() {
		return jalvelioStarted;
	}

	/**
	 * Returns the FX-thread copy, not the list this controller changes, so tables bound to it
	 * update only on the JavaFX thread.
	 */
	public ObservableList<FIXOrder> getFIXpositionsObservableList() {
		return fIXpositionsShown;
	}

	public ObservableList<JFOrder> getJFpositionsObservableList() {
		return jFpositionsShown;
	}

	public ObservableList<FIXOrder> getFIXordersObservableList() {
		return fIXordersShown;
	}

	public ObservableList<JFOrder> getJFordersObservableList() {
		return jFordersShown;
	}

	/** A copy of the list that follows each of its changes on the JavaFX thread. */
	private static <T> ObservableList<T> shownOnFXThread(ObservableList<T> orders) {
		// Starts empty; the source is empty when it is built at field initialisation, so the copy
		// only ever follows later changes.
		ObservableList<T> shown = FXCollections.observableArrayList();
		orders.addListener((ListChangeListener<T>) change -> {
			while (change.next()) {
				// Removed and added items are copied now because the lambda runs later, when the
				// change object no longer describes them.
				List<T> removed = new ArrayList<T>(change.getRemoved());
				List<T> added = new ArrayList<T>(change.getAddedSubList());
				Platform.runLater(() -> {
					// Removal goes by equals, first match; added items go to the end, not to their
					// source index, so the shown order can differ from the source's.
					removed.forEach(shown::remove);
					shown.addAll(added);
				});
			}
		});
		return shown;
	}

	public ArrayList<FIXOrder> getSessionOpenedOrders() {
		return sessionOpenedOrders;
	}

	public ArrayList<ClientSocketHandler> getQuoteHandlers() {
		return quoteHandlers;
	}

	public ArrayList<ClientSocketHandler> getTradeHandlers() {
		return tradeHandlers;
	}

	/**
	 * Returns the first handler whose sender and target IDs both equal the arguments, or null when
	 * none does.
	 */
	public ClientSocketHandler getClientSocketHandler(ArrayList<ClientSocketHandler> pClientHanlers, String pSender, String pTarget) {
		for(ClientSocketHandler clih : pClientHanlers){
			if (clih.getSenderID().equals(pSender) && clih.getTargetID().equals(pTarget)) {
				return clih;
			}
		}
		return null;
	}

	public String getHistoryReply() {
		return historyReply;
	}

	public long getHistoryFromMS() {
		return historyFromMS;
	}

	public long getHistoryToMS() {
		return historyToMS;
	}

	public Map<Instrument, List<IOrder>> getHistOrdersMap() {
		return histOrdersMap;
	}

	public boolean isHistoryInProcess(){
		return historyInProcess;
	}

	//Setters
	public void setIsHedging(String pisHedging) {
		this.isHedging = pisHedging;
	}

	public void setLotMultiplierCurr(double plotMultiplier) {
		this.lotMultiplierCurr = plotMultiplier;
	}

	public void setLotMultiplierCFD(double plotMultiplier) {
		this.lotMultiplierCFD = plotMultiplier;
	}

	public void setLotSizePreset(double plotSizePreset) {
		this.lotSizePreset = plotSizePreset;
	}

	public void setSlippage(int slippage) {
		this.slippage = slippage;
	}

	public void setMappingList(String pMappingList) {
		this.mappingList = pMappingList;
	}

	public void setFIXIP(String fIXIP) {
		this.fIXIP = fIXIP;
	}

	public void setPortQuotes(int pPortQuotes) {
		this.portQuotes = pPortQuotes;
	}

	public void setPortTrades(int pPortTrades) {
		this.portTrades = pPortTrades;
	}

	public void setLoginFIX(String pLoginFIX) {
		this.loginFIX = pLoginFIX;
	}

	public void setPasswordFIX(String pPasswordFIX) {
		this.passwordFIX = pPasswordFIX;
	}

	public void setSenderQID(String pSenderID) {
		this.senderQID = pSenderID;
	}

	public void setTargetQID(String pTargetID) {
		this.targetQID=pTargetID;
	}

	public void setSenderTID(String pSenderID) {
		this.senderTID = pSenderID;
	}

	public void setTargetTID(String pTargetID) {
		this.targetTID=pTargetID;
	}

	public void setJnlpUrl(String jnlpUrl) {
		this.jnlpUrl = jnlpUrl;
	}

	public void setHeartbeatPeriod(int heartbeatPeriod) {
		this.heartbeatPeriod=heartbeatPeriod;
	}

	public void setConnectionState(String connectionState) {
		this.connectionState=connectionState;
	}

	public void setRegistryKey(String registryKey) {
		this.registryKey=registryKey;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setNoncurrency_instruments(String noncurrency_instruments) {
		this.noncurrency_instruments = noncurrency_instruments;
	}

	public void setHistoryReply(String historyReply) {
		this.historyReply = historyReply;
	}

	public void setHistoryFromMS(long historyFromMS) {
		this.historyFromMS = historyFromMS;
	}

	public void setHistoryToMS(long historyToMS) {
		this.historyToMS = historyToMS;
	}

	public void setHistoryInProcess(boolean historyInProcess){
		this.historyInProcess=historyInProcess;
	}

	public void setContext(IContext context) {
		this.context = context;
	}

	public void setJalveLioStarted(boolean pJalveLioStarted){
		this.jalvelioStarted=pJalveLioStarted;
	}

	public void setJalveLioWidgetsController(JalveLioWidgetsController pcontroller) {
		this.controller = pcontroller;
	}

	public JalveLioWidgetsController getJalveLioWidgetsController() {
		return controller;
	}

	/**
	 * op_type 1 searches the JForex positions and any other value the pending orders. Only entries
	 * that already have a position ID take part. For each of them, a match on that ID or on the
	 * label returns it, so the first matching entry in list order wins.
	 */
	public synchronized JFOrder getJForderInList(String pOrderLabel, String OrderID, int op_type) {
		ObservableList<JFOrder> locJFObservableList = op_type==1 ? jFpositionsObservableList : jFordersObservableList;
		for(JFOrder jForder : locJFObservableList) {
			// only orders that already have a JForex position ID are matched
			if (!jForder.getPositionJForexID().isEmpty()) {
				if (jForder.getPositionJForexID().equals(OrderID)) {
					return jForder;
				}
				if (jForder.getOrderJForexLabel().equals(pOrderLabel)) {
					return jForder;
				}
			}
		}
		return null;
	}

	// The opType that picks an order's list: a pending order once filled is a position (replyOrderResult moved it
	// to the positions with opType 1), whatever its command; otherwise the given opType of its command.
	public synchronized int getListOpType(String pOrderLabel, String OrderID, int op_type) {
		return getJForderInList(pOrderLabel, OrderID, 1) != null ? 1 : op_type;
	}

	/**
	 * Searches the positions for op_type 1, otherwise the pending orders, then
	 * sessionOpenedOrders. Empty IDs and labels never match, so an empty OrderID can still find an
	 * order by label. Within each list the first entry matching either one is returned.
	 */
	public synchronized FIXOrder getFIXorderInList(String pOrderLabel, String OrderID, int op_type) {
		ObservableList<FIXOrder> locJFObservableList =op_type==1 ? fIXpositionsObservableList : fIXordersObservableList;
		for(FIXOrder fIXorder : locJFObservableList) {
			if (!fIXorder.getOrderID().isEmpty() && fIXorder.getOrderID().equals(OrderID)) {
				return fIXorder;
			}
			if (!fIXorder.getOrderLabel().isEmpty() && fIXorder.getOrderLabel().equals(pOrderLabel)) {
				return fIXorder;
			}
		}
		for(FIXOrder fIXorder : sessionOpenedOrders) {
			if (!fIXorder.getOrderID().isEmpty() && fIXorder.getOrderID().equals(OrderID)) {
				return fIXorder;
			}
			if (!fIXorder.getOrderLabel().isEmpty() && fIXorder.getOrderLabel().equals(pOrderLabel)) {
				return fIXorder;
			}
		}
		return null;
	}

	/**
	 * "ON" runs init on the calling thread, which can block for up to ten seconds while
	 * connecting. Any other state with URL, user and password set stops the bridge and ends the
	 * process. With one of them empty, only the state field changes.
	 */
	public void toggleJForexStrategy(String pstate) {
		this.connectionState = pstate;
		if (connectionState.equals("ON")) {
			init();
		} else if (!jnlpUrl.isEmpty() && !userName.isEmpty() && !password.isEmpty()) {
			stopBridge();
			System.exit(0);
		}
	}

	/**
	 * Server mode applies when bridgeSide is M or S. Any other side makes two new racks on every
	 * call, each connecting out as a client to portQuotes and portTrades.
	 */
	public void connectSockets() {
		int portQ=0;
		int portT=0;

		if("MS".contains(MainJalveLioMSCopier.bridgeSide)) {
			portQ=portQuotes;
			if (portQ==0) {
				portQ=29999;
			}
			// The first call starts only the quotes server. A later call while it is alive starts
			// the trades server on portTrades, or on 30000 when that is 0, unless that one is alive
			// too (a peer logging on again).
			if(serverSocketQuotes==null || !serverSocketQuotes.isAlive()){
				serverSocketQuotes = new  ServerSocketRack(portQ); // FIX server socket for quotes
				serverSocketQuotes.setTradeController(this);
				serverSocketQuotes.start();
			}else if(serverSocketTrades==null || !serverSocketTrades.isAlive()) {
				portQ = portTrades;
				if (portQ==0) {
					portQ=30000;
				}
				serverSocketTrades = new  ServerSocketRack(portQ); // FIX server socket for trades
				serverSocketTrades.setTradeController(this);
				serverSocketTrades.start();
			}
		}else{
			serverSocketQuotes = new  ServerSocketRack(0); // FIX client socket for quotes
			serverSocketQuotes.setTradeController(this);
			serverSocketQuotes.clientConnect(portQuotes);
			serverSocketTrades = new  ServerSocketRack(0); // FIX client socket for trades
			serverSocketTrades.setTradeController(this);
			serverSocketTrades.clientConnect(portTrades);
		}
	}

	/**
	 * Only racks whose thread is still alive are closed, their clients first and then their own
	 * socket. An IOException on the quotes rack is printed and the trades rack is still tried. The
	 * fields keep their references.
	 */
	public void disconnectSockets(){
		if (serverSocketQuotes!=null){
			if (serverSocketQuotes.isAlive()) {
				try {
					serverSocketQuotes.closeClients();
					serverSocketQuotes.getSocket().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (serverSocketTrades!=null){
			if (serverSocketTrades.isAlive()) {
				try {
					serverSocketTrades.closeClients();
					serverSocketTrades.getSocket().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Missing credentials show an error box and end the process with code 1 before anything
	 * connects.
	 */
	public void init() {
		if ("".equals(jnlpUrl) || "".equals(userName) || "".equals(password)) {
			FuncVars.messageBoxInfo("Fatal error","JForex account credentials are not defined","JForex resource URL, username or password are missed in the settings", Alert.AlertType.ERROR);
			System.exit(1);
		}

		try {
			// Marks the first day of the current GMT month at 00:00; getTimeInMillis / 100 turns
			// it into tenths of a second, so 1,700,000,000,000 ms becomes 17,000,000,000.
			cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			int year = cal.get(Calendar.YEAR);
			int month= cal.get(Calendar.MONTH);
			cal.clear();
			cal.set(year,month,1);
			seconds_0101=cal.getTimeInMillis()/100;

			// The client and its system listener are made only once, so a later init reuses them
			// and only connects and starts a new strategy.
			if(client == null) {
				client = clientFactory.getDefaultInstance();
				FuncVars.logEvent("New client " + client.toString() + ", factory " + clientFactory.toString());
				client.setSystemListener(new ISystemListener() {
					// Counts the quick reconnects left. It is never reset, so after three drops
					// every later drop waits 10 s and reconnects in full, asking for a PIN
					// whenever a pin is set.
					private int lightReconnects = 3;

					@Override
					public void onStart(long processId) {
						FuncVars.logEvent("Strategy started: " + processId);
					}

					@Override
					public void onStop(long processId) {
						FuncVars.logEvent("Strategy stopped: " + processId);
					}

					@Override
					public void onConnect() {
						FuncVars.logEvent("Connected");
					}

					@Override
					public void onDisconnect() {
						FuncVars.logEvent("Disconnected");
						if (lightReconnects > 0) {
							client.reconnect();
							lightReconnects--;
						} else {
							try {
								// Sleeps on the thread that delivered the disconnect event before
								// a full connect.
								Thread.sleep(10 * 1000);
							} catch (InterruptedException e1) {
							}
							try {
								if (pin != null && !pin.isEmpty()) {
									// The PIN typed in the dialog replaces pin before connecting,
									// so later reconnects also ask again.
									PinDialog test=new PinDialog(null,client,jnlpUrl,userName);
									pin=test.pinfield.getText();
									client.connect(jnlpUrl, userName, password,pin);
								} else {
									client.connect(jnlpUrl, userName, password);
								}
							} catch (Exception e) {
								FuncVars.logEvent(e.getMessage());
							}
						}
					}
				});
			}
			FuncVars.logEvent("Connecting...");
			//connect to the server using jnlp, user name and password

			if (pin != null && !pin.isEmpty()) {
				PinDialog test=new PinDialog(null,client,jnlpUrl,userName);
				pin=test.pinfield.getText();
				client.connect(jnlpUrl, userName, password,pin);
			} else {
				client.connect(jnlpUrl, userName, password);
			}

			//wait for it to connect
			int i = 10; //wait max ten seconds
			// Polls once a second, up to 10 times. If the client is still not connected, every FIX
			// peer is logged out and the process ends with code 1.
			while (i > 0 && !client.isConnected()) {
				Thread.sleep(1 * 1000);
				i--;
			}
			if (!client.isConnected()) {
				FuncVars.logEvent("Failed to connect Dalralix servers");
				sendLogout("Failed to connect Dalralix servers");
				System.exit(1);
			}

			//start the strategy
			FuncVars.logEvent("Starting strategy");

			// A new strategy is built on each init and given this controller before startStrategy,
			// so its callbacks can reach the lists and handlers.
			strategy = new JalveLioStrategy();
			strategy.setTradeController(this);

			clientId = client.startStrategy(strategy);

			//now it's running

			jalvelioStarted=true;
			// The title widget is changed on the JavaFX thread, because init may run on another
			// thread.
			Platform.runLater(() -> {
				controller.setTitleText("CONNECTED");
			});

		} catch (FileNotFoundException ef) {
			// The file and port errors show their box on the current thread, while the two JForex
			// errors below post theirs to the JavaFX thread. Each of them except
			// InterruptedException also logs out every FIX peer with the message.
			FuncVars.messageBoxInfo("Fatal error","Start is impossible",ef.getMessage(), Alert.AlertType.ERROR);
			sendLogout(ef.getMessage());
			ef.printStackTrace();
		} catch (NumberFormatException en) {
			FuncVars.messageBoxInfo("Fatal error","Start is impossible","Wrong portQuotes = "+String.valueOf(portQuotes)+" and/or portTrades = "+String.valueOf(portTrades)+" properties", Alert.AlertType.ERROR);
			sendLogout("Wrong portQuotes = "+String.valueOf(portQuotes)+" and/or portTrades = "+String.valueOf(portTrades)+" properties");
			en.printStackTrace();
		} catch (JFAuthenticationException ea) {
			Platform.runLater(() -> {
				FuncVars.messageBoxInfo("Fatal error","Start is impossible",ea.getMessage(), Alert.AlertType.ERROR);
				sendLogout(ea.getMessage());
			});
			ea.printStackTrace();
		} catch (JFException ea) {
			Platform.runLater(() -> {
				FuncVars.messageBoxInfo("Fatal error","Start is impossible",ea.getMessage(), Alert.AlertType.ERROR);
				sendLogout(ea.getMessage());
			});
			ea.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			sendLogout(e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			sendLogout(e.getMessage());
			e.printStackTrace();
		} catch (InstantiationException e) {
			sendLogout(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			sendLogout(e.getMessage());
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------
	//Stop the strategy and disconnect the JForex client
	public void stopBridge(){
		// Cleared first, so the flag reads false even when the client is already disconnected and
		// nothing else is done.
		jalvelioStarted=false;
		if (client!=null && client.isConnected()) {
			client.stopStrategy(clientId);
			client.disconnect();
			Platform.runLater(() -> {
				controller.setTitleText("DISCONNECTED");
			});
		}
	}

	// --------------------------------------------------------------------
	// Send Logout message to all client connections from jalvelio end

	public void sendLogout (String pmessage) {
		for( ClientSocketHandler clih : new ArrayList<ClientSocketHandler>(quoteHandlers)){
			clih.logoutRequest(pmessage);
		}
		for( ClientSocketHandler clih : new ArrayList<ClientSocketHandler>(tradeHandlers)){
			clih.logoutRequest(pmessage);
		}
	}

	// --------------------------------------------------------------------
	// Sending FIX quote message using all quote client sockets

	public synchronized void SendQuote(InstrumentFIX pinstrumentFIX) {
		String strFIX = "";
		if ("MS".contains(MainJalveLioMSCopier.bridgeSide)) {

			if (quoteHandlers.size() > 0) {
				// For Multicast Sender pre-build of message is only one
				for (ClientSocketHandler clih : new ArrayList<ClientSocketHandler>(quoteHandlers)) {
					strFIX = pinstrumentFIX.messageForFix;
					strFIX = strFIX.replaceAll("55=<INSTRNAME>", "55=" + pinstrumentFIX.instrName);
					strFIX = strFIX.replaceAll("<CURRENT TIME>", FuncVars.sdf.format(pinstrumentFIX.currentTime));
					strFIX = strFIX.replaceAll("<BID PRICE>", FuncVars.priceFormat.format(pinstrumentFIX.priceBid));
					strFIX = strFIX.replaceAll("<ASK PRICE>", FuncVars.priceFormat.format(pinstrumentFIX.priceAsk));
					strFIX = strFIX.replaceAll("<SENDER>", clih.getSenderID());
					strFIX = strFIX.replaceAll("<TARGET>", clih.getTargetID());
					strFIX = clih.SetControlTags(strFIX);

					clih.getOutWriter().write(strFIX);
					clih.getOutWriter().flush();
				}
			}
		}
	}

	// --------------------------------------------------------------------
	// Sending FIX response message using all trade client sockets
	public synchronized void SendTradeReply(String reply){
		String strFIX="";

		if (tradeHandlers.size() > 0) {
			for (ClientSocketHandler clih : new ArrayList<ClientSocketHandler>(tradeHandlers)){
				// Multicast Sender pre-build of message is only one
				strFIX=reply;
				strFIX=strFIX.replaceAll("<SENDER>",clih.getSenderID());
				strFIX=strFIX.replaceAll("<TARGET>",clih.getTargetID());
				strFIX=clih.SetControlTags(strFIX);

				clih.getOutWriter().write(strFIX);
				clih.getOutWriter().flush();
			}
		}
	}

	//Special case when orders exist at connection moment of DALRALIX session
	public synchronized void SendExistingOrderInfo(FIXOrder pfixorder) {

		if (tradeHandlers.size() > 0) {
			for (ClientSocketHandler clih : new ArrayList<ClientSocketHandler>(tradeHandlers)){
				// Multicast Sender pre-build of message is only one
				clih.orderTransmit (pfixorder);
			}
		}
	}

	//Getting result after JForex order command
	public synchronized void replyOrderResult(FIXOrder pFIXorder, JFOrder pJForder, IOrder pIOrder, String pstartwords) {

		// The answering handler is found by the order's sender and target IDs. Without one the
		// method returns before touching any list.
		ClientSocketHandler clih = getClientSocketHandler(tradeHandlers, pFIXorder.getOrderSender(), pFIXorder.getOrderTarget());
		if (clih == null || pFIXorder == null) {
			return;
		} else {
			// A rejected order leaves the FIX positions list for opType 0 or 1, otherwise the FIX
			// orders list, and is answered with a reject. This branch never uses pJForder or
			// pIOrder, so ordersRejectionInList can pass nulls.
			if (pFIXorder != null && pFIXorder.getStatus().equals("REJECTED")) {
				if(pFIXorder.getOpType()<2) {
					fIXpositionsObservableList.remove(pFIXorder);
					Platform.runLater(() -> {
						controller.tblFIXpositionsRefresh();
					});
				}else{
					fIXordersObservableList.remove(pFIXorder);
					Platform.runLater(() -> {
						controller.tblFIXordersRefresh();
					});
				}
				clih.orderRejectResponse(pFIXorder);
				return;
			} else {
				// Sides M and C track the order by the upper-case JForex statuses; every other
				// side uses the branch below, and so does a peer's own new order on M and C (its
				// interim status, FILLED, or a pending one OPENED), which is confirmed as on side S.
				if ("MC".contains(MainJalveLioMSCopier.bridgeSide) && !pFIXorder.getStatus().matches("Open.*|FILLED")
						&& !(pFIXorder.getStatus().equals("OPENED") && pFIXorder.getOpType() > 1)) {
					// The JForex list follows the status: OPENED joins the positions, OPENED
					// PENDING the orders, PENDING ACTIVATED moves from orders to positions, CLOSED
					// and CANCELLED leave, and MODIFIED only refreshes.
					if (pJForder != null) {
						if (pJForder.getStatus().equals("OPENED")) {
							jFpositionsObservableList.add(pJForder);
							Platform.runLater(() -> {
								controller.tblJFpositionsRefresh();
							});
						} else if (pJForder.getStatus().equals("OPENED PENDING")) {
							jFordersObservableList.add(pJForder);
							Platform.runLater(() -> {
								controller.tblJFordersRefresh();
							});
						} else if (pJForder.getStatus().equals("PENDING ACTIVATED")) {
							jFordersObservableList.remove(pJForder);
							Platform.runLater(() -> {
								controller.tblJFordersRefresh();
							});
							jFpositionsObservableList.add(pJForder);
							Platform.runLater(() -> {
								controller.tblJFpositionsRefresh();
							});
						} else if (pJForder.getStatus().equals("CLOSED")) {
							jFpositionsObservableList.remove(pJForder);
							Platform.runLater(() -> {
								controller.tblJFpositionsRefresh();
							});
						} else if (pJForder.getStatus().equals("CANCELLED")) {
							jFordersObservableList.remove(pJForder);
							Platform.runLater(() -> {
								controller.tblJFordersRefresh();
							});
						} else if (pJForder.getStatus().equals("MODIFIED")){
							if (pJForder.getOpType() < 2) {
								Platform.runLater(() -> {
									controller.tblJFpositionsRefresh();
								});
							} else {
								Platform.runLater(() -> {
									controller.tblJFordersRefresh();
								});
							}
						}
					}
					// The FIX lists follow the same status rules; a CLOSED order is also added to
					// the history when pIOrder is given.
					if (pFIXorder.getStatus().equals("OPENED")) {
						fIXpositionsObservableList.add(pFIXorder);
						Platform.runLater(() -> {
							controller.tblFIXpositionsRefresh();
						});
					} else if (pFIXorder.getStatus().equals("OPENED PENDING")) {
						fIXordersObservableList.add(pFIXorder);
						Platform.runLater(() -> {
							controller.tblFIXordersRefresh();
						});
					} else if (pFIXorder.getStatus().equals("PENDING ACTIVATED")) {
						fIXordersObservableList.remove(pFIXorder);
						Platform.runLater(() -> {
							controller.tblFIXordersRefresh();
						});
						fIXpositionsObservableList.add(pFIXorder);
						Platform.runLater(() -> {
							controller.tblFIXpositionsRefresh();
						});
					} else if (pFIXorder.getStatus().equals("CLOSED")) {
						fIXpositionsObservableList.remove(pFIXorder);
						if (pIOrder !=null) {
							addOrderToHistory(pIOrder);
						}
						Platform.runLater(() -> {
							controller.tblFIXpositionsRefresh();
						});
					} else if (pFIXorder.getStatus().equals("CANCELLED")) {
						fIXordersObservableList.remove(pFIXorder);
						Platform.runLater(() -> {
							controller.tblFIXordersRefresh();
						});
					} else if (pFIXorder.getStatus().equals("MODIFIED")){
						if (pFIXorder.getOpType() < 2) {
							Platform.runLater(() -> {
								controller.tblFIXpositionsRefresh();
							});
						} else {
							Platform.runLater(() -> {
								controller.tblFIXordersRefresh();
							});
						}
					}
					// Sent before the status fix-up below, so the peer receives PARTIALLY CLOSED
					// or PENDING ACTIVATED as it came.
					clih.orderTransmit(pFIXorder);

					// This runs after the result is transmitted with its original status. A
					// partial close shrinks the lot by the closed part, so 1.0 with 0.3 closed
					// leaves 0.7. An activated pending order becomes a market one (opType 1) at its
					// fill price. Both then return to OPENED so they stay in the positions table.
					if (pFIXorder.getStatus().equals("PARTIALLY CLOSED") || pFIXorder.getStatus().equals("PENDING ACTIVATED")) {
						if (pFIXorder.getStatus().equals("PARTIALLY CLOSED")) {
							pFIXorder.setLot(pFIXorder.getLot() - pFIXorder.getLotClosed());
							if (pIOrder !=null) {
								addOrderToHistory(pIOrder);
							}
						}
						if (pFIXorder.getStatus().equals("PENDING ACTIVATED")) {
							pFIXorder.setOpType(1);
							pFIXorder.setOpTypeAtCreation(1);
							// A PENDING ACTIVATED result takes its fill price from pIOrder, so
							// pIOrder must be given for that status.
							pFIXorder.setOpenPrice(pIOrder.getOpenPrice());
						}
						pFIXorder.setStatus("OPENED");
						Platform.runLater(() -> {
							controller.tblFIXpositionsRefresh();
						});
					}
					// The JForex order is reduced and moved the same way. This step reads
					// pJForder, and for a partial close pIOrder's commission, so both are expected
					// here.
					if (pJForder.getStatus().equals("PARTIALLY CLOSED") || pJForder.getStatus().equals("PENDING ACTIVATED")) {
						if (pJForder.getStatus().equals("PARTIALLY CLOSED")) {
							pJForder.setAmount(pJForder.getAmount() - pJForder.getAmountClosed());
							pJForder.setCommission(pIOrder.getCommission());
						}
						if (pJForder.getStatus().equals("PENDING ACTIVATED")) {
							pJForder.setOpType(1);
							pJForder.setPrice(pIOrder.getOpenPrice());
						}
						pJForder.setStatus("OPENED");
						Platform.runLater(() -> {
							controller.tblJFpositionsRefresh();
						});
					}
				} else {
					// The branch for sides other than M and C, and for a peer's own orders on M
					// and C. A SUBMITTED JForex order is dropped here, and nothing is listed.
					if (pJForder.getStatus().equals("SUBMITTED")) {
						pJForder = null;
					} else if (pFIXorder.getStatus().equals("FILLED") || pFIXorder.getStatus().equals("OPENED")) {
						if (pJForder.getOpType() < 2) {
							jFpositionsObservableList.add(pJForder);
							Platform.runLater(() -> {
								controller.tblJFpositionsRefresh();
							});
							Platform.runLater(() -> {
								controller.tblFIXpositionsRefresh();
							});
						} else {
							jFordersObservableList.add(pJForder);
							Platform.runLater(() -> {
								controller.tblJFordersRefresh();
							});
						}
					} else if (pFIXorder.getStatus().equals("MODIFIED")){
						if (pJForder.getOpType() < 2) {
							Platform.runLater(() -> {
								controller.tblFIXpositionsRefresh();
								controller.tblJFpositionsRefresh();
							});
						} else {
							Platform.runLater(() -> {
								controller.tblFIXordersRefresh();
								controller.tblJFordersRefresh();
							});
						}
					} else if (pFIXorder.getStatus().equals("Close")){
						pFIXorder.setOpenPrice(pFIXorder.getClosePrice());
					} else if (pFIXorder.getStatus().equals("CLOSED") || pFIXorder.getStatus().equals("PART CLOSED")) {
						if (pFIXorder.getStatus().equals("CLOSED")) {
							pFIXorder.setOpenPrice(pFIXorder.getClosePrice());
							fIXpositionsObservableList.remove(pFIXorder);
							if (pFIXorder.getOrderSecondaryID().isEmpty()) {
								sessionOpenedOrders.remove(pFIXorder);
							}
						}
						if (pJForder !=null) {
							if (pJForder.getStatus().equals("CLOSED")) {
								jFpositionsObservableList.remove(pJForder);
							}
						}
						if (pIOrder !=null) {
							addOrderToHistory(pIOrder);
						}
						Platform.runLater(() -> {
							controller.tblFIXpositionsRefresh();
							controller.tblJFpositionsRefresh();
						});
					} else if (pFIXorder.getStatus().equals("FILLED PENDING")) {
						// A filled pending order moves from orders to positions. The FIX order
						// moves only when it has no secondary ID, while the JForex order always
						// moves.
						if (pFIXorder.getOrderSecondaryID().isEmpty()) {
							fIXordersObservableList.remove(pFIXorder);
						}
						jFordersObservableList.remove(pJForder);
						Platform.runLater(() -> {
							controller.tblFIXordersRefresh();
							controller.tblJFordersRefresh();
						});
						if (pFIXorder.getOrderSecondaryID().isEmpty()) {
							fIXpositionsObservableList.add(pFIXorder);
						}
						jFpositionsObservableList.add(pJForder);
						Platform.runLater(() -> {
							controller.tblFIXpositionsRefresh();
							controller.tblJFpositionsRefresh();
						});
					} else if (pFIXorder.getStatus().equals("CANCELLED")) {
						// A cancelled FIX order leaves the orders list when it has no secondary
						// ID, otherwise sessionOpenedOrders; the JForex order leaves its orders
						// list.
						if (pFIXorder.getOrderSecondaryID().isEmpty()) {
							fIXordersObservableList.remove(pFIXorder);
						} else {
							sessionOpenedOrders.remove(pFIXorder);
						}
						jFordersObservableList.remove(pJForder);
						Platform.runLater(() -> {
							controller.tblFIXordersRefresh();
							controller.tblJFordersRefresh();
						});
					}
					// A confirmation goes to the peer for any opType 1 order, or for status
					// OPENED, MODIFIED, CANCELLED or one containing FILLED. A pending CLOSED gets
					// none. The warning is cleared once it is sent.
					if (pFIXorder.getOpType() == 1 || pFIXorder.getStatus().equals("OPENED") || pFIXorder.getStatus().equals("MODIFIED") || pFIXorder.getStatus().contains("FILLED") || pFIXorder.getStatus().equals("CANCELLED")) {
						clih.orderConfirm(pFIXorder);
						pFIXorder.setWarningMessage("");
					}
				}
			}
		}
	}

	/**
	 * Walks from the end so that removing an entry does not shift the ones still to be checked.
	 * Only stopped handlers are dropped.
	 */
	public void removeIdleHandlers(ArrayList<ClientSocketHandler> phandlers){
		for (int indl=phandlers.size()-1;indl>=0;indl--){
			ClientSocketHandler clih=phandlers.get(indl);
			if (!clih.getRunning()){
				phandlers.remove(indl);
			}
		}
	}

	/**
	 * Builds the FIX order with a GMT open time and lists it before execution, so the strategy can
	 * find it at once. The JForex twin then goes to DoOrderTask through the context. The return
	 * value is always 0.
	 */
	public synchronized Long placeOrder(String instrumentID, int orderDir, int orderType, String timeInForce, double lot, double price, double pSL, double pTP, String orderID, String ptag721, String pSender, String pTarget, String pFIXreply) {

		FIXOrder fixorder = new FIXOrder(ptag721, orderID, ptag721, pSender, pTarget, instrumentID, instrumentID, orderDir, orderType, timeInForce, lot, price);
		fixorder.setStopLoss(pSL);
		fixorder.setTakeProfit(pTP);
		cal= Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		fixorder.setOpenTime(FuncVars.sdf.format(cal.getTime()));
		fixorder.setfIXreply(pFIXreply);
		// FOK with a price becomes a market order. Direction 0 compares the price with the ask and
		// any other direction with the bid; the gap is kept as slippage. A buy at 1.1000 against
		// an ask of 1.1003 records 0.0003. The instrument must be in the quotes rack's table.
		if (timeInForce.equals("FOK") && price>0) {
			InstrumentFIX instrum = serverSocketQuotes.getInstrumentTable().get(instrumentID);
			double actualprice = orderDir==0 ? instrum.priceAsk : instrum.priceBid;
			fixorder.setSlippage(Math.abs(actualprice-price));
			fixorder.setOpenPrice(0.);
			fixorder.setOpType(1);
		}
		// Status follows opType: below 2 is "Open" and goes to the positions, otherwise "Open
		// pending" and the orders.
		fixorder.setStatus(fixorder.getOpType() < 2 ? "Open" : "Open pending");
		if (fixorder.getStatus().equals("Open")) {
			fIXpositionsObservableList.add(fixorder);
			Platform.runLater(() -> {
				controller.tblFIXpositionsRefresh();
			});
		} else {
			fIXordersObservableList.add(fixorder);
			Platform.runLater(() -> {
				controller.tblFIXordersRefresh();
			});
		}


		// Null when the instrument string is not recognised, and it is then handed to the task as
		// null.
		JFOrder jforder = getOrderBeforeExecution(fixorder);
		JalveLioStrategy.DoOrderTask task = strategy.new DoOrderTask(fixorder, jforder);
		context.executeTask(task);

		return 0L;
	}

	/**
	 * Does nothing when the strategy finds no order for the label and amount. A partial position
	 * close records the closed amount and the remaining lot as "Partial Close", a full one
	 * "Close", and a pending order "Cancel". The delete task runs even when no FIX order was
	 * found.
	 */
	public synchronized void closeOrderByTag(String porderID, String orderLabel, double amount, String pFIXreply) {
		try {
			JFOrder orderCurrent = strategy.getOrderBeforeClose("0", orderLabel, amount);
			if (orderCurrent != null) {
				FIXOrder fIXOrder = getFIXorderInList(orderCurrent.getOrderJForexLabel(), orderCurrent.getOrderFIXID(), orderCurrent.getOpType());
				if (fIXOrder!=null) {
					fIXOrder.setfIXreply(pFIXreply);
					if (orderCurrent.getOpType()<2) {
						if (orderCurrent.isPartial()) {
							fIXOrder.setLotClosed(amount);
							fIXOrder.setLot(orderCurrent.getAmount());
							fIXOrder.setStatus("Partial Close");
						} else {
							fIXOrder.setStatus("Close");
						}
					} else {
						fIXOrder.setStatus("Cancel");
					}
				}
				JalveLioStrategy.DoDeleteOrderTask task = strategy.new DoDeleteOrderTask(fIXOrder, orderCurrent);
				context.executeTask(task);
			}
		} catch (JFException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks the order up by label first and by ID when that fails. Only FILLED or OPENED orders
	 * are changed, and only when both twins are listed. Stop loss and take profit are always
	 * replaced, while the open price changes only when price is above 0.
	 */
	public synchronized void modifyOrder(String orderID, String orderLabel, double price, double stopLoss, double takeProfit, String pFIXreply) {
		IOrder loc_iorder=null;
		IEngine engine=context.getEngine();
		try {
			if (orderLabel.length() > 0) {
				loc_iorder = engine.getOrder(orderLabel);
			}
			if (loc_iorder == null) {
				if (orderID.length() > 0) {
					loc_iorder = engine.getOrderById(orderID);
				}
			}
		} catch (JFException e) {
			e.printStackTrace();
		}
		if (loc_iorder!=null && loc_iorder.getId()!=null){
			if( loc_iorder.getState() == IOrder.State.FILLED || loc_iorder.getState() == IOrder.State.OPENED ) {
				String orderCommand = loc_iorder.getOrderCommand().toString().toLowerCase();
				// Maps the JForex command name to opType. A name with "limit" gives 2, and since
				// it is tested first, a name holding both words also gives 2. A name with "stop"
				// gives 3 and anything else gives 1. For example BUYLIMIT is 2, SELLSTOP is 3 and
				// BUY is 1. A filled one listed among the positions is 1.
				int op_type=getListOpType(orderLabel, orderID, orderCommand.contains("limit") ? 2 : orderCommand.contains("stop") ? 3 : 1);
				FIXOrder fIXOrder = getFIXorderInList(orderLabel, orderID, op_type);
				JFOrder jFOrder = getJForderInList(orderLabel, orderID, op_type);
				if (fIXOrder!=null && jFOrder!=null) {
					fIXOrder.setfIXreply(pFIXreply);
					fIXOrder.setStatus("Modified");
					fIXOrder.setStopLoss(stopLoss);
					fIXOrder.setTakeProfit(takeProfit);
					if (price > 0) {
						fIXOrder.setOpenPrice(price);
					}
					JalveLioStrategy.DoChangeOrderTask task = strategy.new DoChangeOrderTask(fIXOrder, jFOrder, price, stopLoss, takeProfit);
					context.executeTask(task);
					FuncVars.logEvent("Order "+orderLabel+" was modified. Price: "+price+" stopLoss: "+stopLoss+ " takeProfit "+takeProfit);
				}
			}
		}
	}

	/**
	 * Sets both twins to the state found in the engine when execType and opType agree with it.
	 * FILLED or CLOSED need opType below 2 and "F"; OPENED or CANCELED need 2 or more and "0".
	 * orderType picks the lists directly.
	 */
	public synchronized void confirmOrderExecution(String orderID, String orderLabel, int orderType, String execType) {
		IOrder loc_iorder=null;
		IEngine engine=context.getEngine();
		try {
			if (orderLabel.length() > 0) {
				loc_iorder = engine.getOrder(orderLabel);
			}
			if (loc_iorder == null) {
				if (orderID.length() > 0) {
					loc_iorder = engine.getOrderById(orderID);
				}
			}
		} catch (JFException e) {
			e.printStackTrace();
		}
		if (loc_iorder!=null && loc_iorder.getId()!=null){
			FIXOrder fIXOrder = getFIXorderInList(orderLabel, orderID, orderType);
			JFOrder jFOrder = getJForderInList(orderLabel, orderID, orderType);
			if (fIXOrder!=null) {
				String newStatus="";
				if (loc_iorder.getState() == IOrder.State.FILLED && fIXOrder.getOpType()<2 && execType.equals("F")) {
					newStatus="FILLED";
				} else if (loc_iorder.getState() == IOrder.State.OPENED && fIXOrder.getOpType()>=2 && execType.equals("0")) {
					newStatus="OPENED";
				} else if (loc_iorder.getState() == IOrder.State.CLOSED && fIXOrder.getOpType()<2 && execType.equals("F")) {
					newStatus="CLOSED";
				} else if (loc_iorder.getState() == IOrder.State.CANCELED && fIXOrder.getOpType()>=2 && execType.equals("0")) {
					newStatus="CANCELED";
				}
				// Left empty when no rule above matched, and then neither order's status is
				// changed.
				if (!newStatus.isEmpty()) {
					// Sets the JForex twin too, so it expects one found in the same list.
					fIXOrder.setStatus(newStatus);
					jFOrder.setStatus(newStatus);
				}
				switch (newStatus) {
					// A fill or an opened pending order stays in its tables, which are refreshed; a
					// closed or cancelled one is removed. An empty status matches no case, so
					// nothing changes.
					case "FILLED":
						Platform.runLater(() -> {
							controller.tblFIXpositionsRefresh();
						});
						break;
					case "OPENED":
						Platform.runLater(() -> {
							controller.tblFIXordersRefresh();
						});
						break;
					case "CLOSED":
						this.fIXpositionsObservableList.remove(fIXOrder);
						this.jFpositionsObservableList.remove(jFOrder);
						Platform.runLater(() -> {
							controller.tblFIXpositionsRefresh();
						});
						break;
					case "CANCELED":
						this.fIXordersObservableList.remove(fIXOrder);
						this.jFordersObservableList.remove(jFOrder);
						Platform.runLater(() -> {
							controller.tblFIXordersRefresh();
						});
				}
			}
		}
	}

	/**
	 * Returns null when Instrument.fromString does not recognise the instrument. Otherwise the
	 * JForex order takes tag 721 as its label and starts as SUBMITTED, and the FIX order keeps the
	 * same label.
	 */
	public JFOrder getOrderBeforeExecution(FIXOrder order) {

		Instrument instrum = Instrument.fromString(order.getInstrumentCCY());
		if (instrum != null){
			JFOrder orderCurrent = new JFOrder(instrum,
					order.getOpenTime(), order.getOpenPrice() , order.getDirection().toLowerCase(),
					order.getOpType() ,order.getLot(),0,0);
			orderCurrent.setOrderJForexLabel(order.getOrderTag721());
			orderCurrent.setStopLoss(order.getStopLoss());
			orderCurrent.setTakeProfit(order.getTakeProfit());
			orderCurrent.setTimeOpen(order.getOpenTimeMillis());
			orderCurrent.setOrderFIXID(order.getOrderID());
			orderCurrent.setComment(order.getComment());
			orderCurrent.setStatus("SUBMITTED");
			order.setJFLabel(orderCurrent.getOrderJForexLabel());
			return orderCurrent;
		}
		return null;
	}

	// --------------------------------------------------------------------
	// Scheduled tasks for connection and heartbeat tests of all sessions
	public void connectionsScheduleStart(){
		if (scheduledExecutorService==null) {
			scheduledExecutorService= Executors.newSingleThreadScheduledExecutor();
			cal= Calendar.getInstance(TimeZone.getTimeZone("UTC"));

			Runnable task=new Runnable() {
				// Counts in whole UTC seconds. Sides M and S send the first heartbeat 3 s after
				// start, other sides after heartbeatPeriod. Starting at second 1000 on side S
				// gives heartbeats at 1003 and 1033 and rejection scans at 1003 and 1013 with the
				// defaults.
				int heartbeatTime = (int) (cal.getTimeInMillis()/1000) +  ("MS".contains(MainJalveLioMSCopier.bridgeSide) ? 3 : heartbeatPeriod);

				int currentTime=0;
				int prevTime = (int) (cal.getTimeInMillis()/1000);
				int rejectionTime = heartbeatTime;

				@Override
				public void run() {
					cal= Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					currentTime=(int) (cal.getTimeInMillis()/1000);

					// Acts only when the second has moved on, so a run early within the same
					// second does nothing.
					if (currentTime>prevTime) {
						prevTime=currentTime;
						if (currentTime>=heartbeatTime) {
							heartbeatTime=currentTime + heartbeatPeriod;

							for (ClientSocketHandler clih : new ArrayList<ClientSocketHandler>(quoteHandlers)) {
								clih.timeTestRequest();
							}
							for (ClientSocketHandler clih : new ArrayList<ClientSocketHandler>(tradeHandlers)) {
								clih.timeTestRequest();
							}
						}
						if (currentTime>=rejectionTime) {
							rejectionTime = currentTime + orderRejectionPeriod;
							ordersRejectionInList(fIXpositionsObservableList);
							ordersRejectionInList(fIXordersObservableList);
						}
					}
				}
			};
			long initialDelay = 0;
			long period = 1;
			TimeUnit timeUnit = TimeUnit.SECONDS;
			scheduledExecutorService.scheduleAtFixedRate(task, initialDelay, period, timeUnit);
		}
	}

	/**
	 * Waits up to 10 s for a running pass to finish, then clears the field so a later start makes
	 * a new executor.
	 */
	public synchronized void connectionsScheduleStop(){
		if (scheduledExecutorService!=null) {
			scheduledExecutorService.shutdown();
			try {
				scheduledExecutorService.awaitTermination(10,TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			scheduledExecutorService=null;
		}
	}

	public synchronized void ordersRejectionInList(ObservableList<FIXOrder> pList) {
		if (pList.size() > 0) {
			// Walks from the end because the rejection reply removes the order from this same
			// list. Matching is case-sensitive: "Open", "Open pending", "Close" and "Partial
			// Close" match, while OPENED, "Modified" and "Cancel" do not. An order without a trade
			// handler stays listed and is rejected again at each later scan.
			for (int indf = pList.size() - 1; indf >= 0; indf--) {
				FIXOrder fIXorder = pList.get(indf);
				if (fIXorder.getStatus().contains("Open") ||fIXorder.getStatus().contains("Close")){
					if (!fIXorder.getCommand().equals("REJECT")) {
						fIXorder.setCommand("REJECT");
					} else {
						fIXorder.setStatus("REJECTED");
						fIXorder.setWarningMessage("Rejected on timeout "+orderRejectionPeriod+" sec");
						replyOrderResult(fIXorder, null, null, "");
					}
				}
			}
		}
	}

	/**
	 * Works in two phases. Without ready it only stores the range: historyToMS takes the previous
	 * start if one is set, otherwise the given end. A first call with A..B stores B and A; a
	 * second call with C stores A and C. With ready it sends every stored order as a HISTORY
	 * order, then the reply.
	 */
	public void sendHistoryOrders(Date phistoryFrom, Date phistoryTo,String replyForFix, boolean ready) {
		historyReply = replyForFix;

		if (ready) {
			historyInProcess=true;
			for (Map.Entry<Instrument,List<IOrder>> entry : histOrdersMap.entrySet()) {
				for (IOrder locIOrder : entry.getValue()) {
					FIXOrder fIXOrder = strategy.createFIXOrderFromIOrder(locIOrder, cal, MainJalveLioMSCopier.bridgeSide, "HISTORY");
					SendExistingOrderInfo(fIXOrder);
				}
			}
			SendTradeReply(replyForFix);
			historyInProcess=false;
			historyReply = "";
		} else {
			historyToMS =  historyFromMS > 0 ? historyFromMS : phistoryTo.getTime();
			historyFromMS = phistoryFrom.getTime();
		}
	}

	public void addOrderToHistory(IOrder pIOrder){
		// An instrument with no list yet (side C subscribes none) gets one, as DoSendHistoryOrders does.
		List<IOrder> ordlist = histOrdersMap.computeIfAbsent(pIOrder.getInstrument(), instrument -> new ArrayList<IOrder>());
		// No duplicate check is made, so each call appends the order again.
		ordlist.add(pIOrder);
	}


	/**
	 * Joins "JFBridge_", the first five digits of getCurrentTime and FuncVars.generateRandom(999).
	 * For 01234567 that prefix is "01234".
	 */
	private String getLabel() {
		String time = getCurrentTime() + "";
		String label = "JFBridge_" + time.substring(0,5) + FuncVars.generateRandom(999);
		return label;
	}

	private String getCurrentTime() {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// Tenths of a second since seconds_0101, zero-padded to 8 digits. A 31-day month reaches
		// at most 26,784,000, which fits. Before init has set seconds_0101 the full epoch count is
		// used and is longer.
		return String.format("%08d", cal.getTimeInMillis() / 100 - seconds_0101);
	}

}
