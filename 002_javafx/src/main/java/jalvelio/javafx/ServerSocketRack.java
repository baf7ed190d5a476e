package jalvelio.javafx;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.scene.control.Alert;

public class ServerSocketRack extends Thread {
	
	private ServerSocket server = null;
	private boolean listening = true;
	private Hashtable<String, InstrumentFIX> instrumentTable = new Hashtable<String, InstrumentFIX>();
	
	private static ExecutorService executeIt = Executors.newFixedThreadPool(8);
	private ArrayList<ClientSocketHandler> anyHandlers = new ArrayList<ClientSocketHandler>();
	private TradeController tradeController;

	public ServerSocketRack(int pport) {
		try {
			if (pport > 0) 
				server = new ServerSocket(pport);
			else
				server = new ServerSocket();	
		} catch (IOException e) {
			Platform.runLater(() -> {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Fatal error");
			alert.setContentText("Communication port creation failed on port num. " + Integer.toString(pport) + ". " +
					e.getMessage());
			alert.showAndWait();
			System.exit(1);
			});
		}	
	}

	public void run() {
		
		
		while(!server.isClosed()) {
			try {
				if (listening) {
					Socket clientDialog = server.accept();
					ClientSocketHandler clih = new ClientSocketHandler(clientDialog, tradeController, this);
					
					anyHandlers.add(clih);
					executeIt.execute(clih);
				}
				else
					server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		executeIt.shutdown();
	}

	public void clientConnect(int pport) {
		if(tradeController != null) {
			try {
				Socket clientSocket = new Socket(tradeController.getFIXIP(), pport);
				ClientSocketHandler clih = new ClientSocketHandler(clientSocket, tradeController, this);
				
				anyHandlers.add(clih);
				executeIt.execute(clih);
				
				clih.cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// odd ports carry quotes, even ports carry trades
				String senderID = ((pport & 1) == 1) ? tradeController.getSenderQID() : tradeController.getSenderTID();
				String targetID = ((pport & 1) == 1) ? tradeController.getTargetQID() : tradeController.getTargetTID();
				String messSend = "8=" + "FIX.4.4" + "\u0001" 
						+ "9=<LENGTH>" + "\u0001" 
						+ "35=" + "A" + "\u0001" 
						+ "34=<SEQNUM>" + "\u0001"
						+ "49=" + senderID + "\u0001" 
						+ "56=" + targetID + "\u0001" 
						+ "52=" + FuncVars.sdf.format(clih.cal.getTime()) + "\u0001" 
						+ "98=0" + "\u0001" 
						+ "108=30" + "\u0001"
						+ "554=" + tradeController.getPasswordFIX() + "\u0001"
						+ "141=Y" + "\u0001"
						+ "10=<CHECKSUM>" + "\u0001";
				
				messSend = clih.SetControlTags(messSend);
				clih.out.write(messSend);
				clih.out.flush();
				FuncVars.printEvent("port=" + clih.getPort() + " " + messSend.replaceAll("\u0001554=[^\u0001]*", "\u0001554=***"));
				
				if((pport & 1) == 1) {
					for (int i = 10; (i > 0) && tradeController.getQuoteHandlers().isEmpty(); i--) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}						
					}
					if(tradeController.getQuoteHandlers().isEmpty()) {
						FuncVars.logEvent("Failed to connect FIX Quotes channel");
						tradeController.sendLogout("Failed to connect FIX Quotes channel");
						System.exit(0);
					}
											
					Path symPath = Paths.get(System.getProperty("user.dir"));
					symPath = Paths.get((symPath.getParent() + "\\Fix symbols\\BJF_FIX.sym").replace('\\', File.separatorChar));
					if (Files.exists(symPath)) {
						List<String> symbLines = Files.readAllLines(symPath);
						for(String symbName : symbLines) {
							clih.cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
							String[] symbString = symbName.split(",");
							if(symbString[0].matches("\\d+")) {
								InstrumentFIX instrum = instrumentTable.get(symbString[1]);
								if(instrum == null)
									if(instrumentTable != null)
										if(!symbString[1].isEmpty()) {
											instrum = new InstrumentFIX(symbString[1], Integer.valueOf(symbString[0]), 1.0, 5);
											instrumentTable.put(symbString[1], instrum);
											FuncVars.logEvent(symbString[1] + " added to instrumentTable");
										}
								
								messSend = "8=" + "FIX.4.4" + "\u0001" 
										+ "9=<LENGTH>" + "\u0001" 
										+ "35=" + "V" + "\u0001" 
										+ "34=<SEQNUM>" + "\u0001"
										+ "49=" + senderID + "\u0001" 
										+ "52=" + FuncVars.sdf.format(clih.cal.getTime()) + "\u0001"
										+ "56=" + targetID + "\u0001"
										+ "262=" + symbString[0] + "\u0001"
										+ "263=" + 1+ "\u0001"
										+ "264=" + 1 + "\u0001"
										+ "265=" + 0 + "\u0001"
										+ "267=" + 2 + "\u0001"
										+ "269=" + "0" + "\u0001"
										+ "269=" + "1" + "\u0001"
										+ "146=" + 1 + "\u0001"
										+ "55=" + symbString[1] + "\u0001"
										+ "10=<CHECKSUM>" + "\u0001";
								
								messSend = clih.SetControlTags(messSend);
								clih.out.write(messSend);
								clih.out.flush();
								FuncVars.printEvent("port=" + clih.getPort() + " " + messSend);
							}
						}
					}
						
				}	
				else {
					for (int i = 10; (i > 0) && tradeController.getTradeHandlers().isEmpty(); i--) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}						
					}
					if(tradeController.getTradeHandlers().isEmpty()) {
						FuncVars.logEvent("Failed to connect FIX Trades channel");
						tradeController.sendLogout("Failed to connect FIX Trades channel");
						System.exit(0);
					}
				}
				
				} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public TradeController getTradeController() {
		return tradeController;
	}

	public void setTradeController(TradeController controller) {
		this.tradeController = controller;
	}

	public boolean getListening() {
		return listening;
	}

	public void setListening(boolean plistening) {
		listening = plistening;
	}

	public ServerSocket getSocket() {
		return server;
	} 

	public ExecutorService getExecutor() {
		return executeIt;
	} 

	public Hashtable<String, InstrumentFIX> getInstrumentTable() {
		return instrumentTable;
	}
	
	public void closeClients() {
		for (ClientSocketHandler clih : anyHandlers)
			if (clih != null)
				clih.stop();
	}
	
	public ArrayList<ClientSocketHandler> getAnyHandlers() {
		return anyHandlers;
	} 

}
