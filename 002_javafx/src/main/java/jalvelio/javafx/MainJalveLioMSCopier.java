/*
 * Starts the copier. main checks authentication, prepares the log file and validates nine
 * command-line arguments into static fields, then launch hands control to start on the JavaFX
 * thread. start loads the FXML scene and keeps its controller in a static field for other classes.
 * It also restores settings from the registry and creates a marker file while the program runs. On
 * window close, closeOperations saves settings, logs out, closes sockets and the log, deletes the
 * marker and ends the process with status 1.
 */
package jalvelio.javafx;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.TimeZone;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.math.NumberUtils;

// @formatter:off

public class MainJalveLioMSCopier extends Application {
	public static JalveLioWidgetsController controller;
    public static Stage mainStage;
    public static File jalvelioLog;
    public static File signalFile;
    public static PrintWriter logWriter;
	public static String bridgeLogin;
	public static String bridgeSide = "";
	public static int portQuotes;
	public static int portTrades;
	public static String FIXUser;
	public static String FIXPassword;
	public static String FIXSenderQ;
	public static String FIXTargetQ;
	public static String FIXSenderT;
	public static String FIXTargetT;
	

    @Override
    public void start(Stage primaryStage) 
    {
	try 
	{ 
		mainStage=primaryStage;
	    FXMLLoader loader = new FXMLLoader();
	    loader.setLocation(getClass().getResource("/jalvelio/javafx/fxml/JalveLio4CopierScene.fxml"));
	    Parent root = (Parent) loader.load();
	    primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/jalvelio/javafx/images/BridgeDisconnected.png")));
	    // getController returns the instance created by load(), so this must follow it; other
	    // classes reach it through the static field.
	    controller = (JalveLioWidgetsController) loader.getController();
	    Scene primaryScene = new Scene(root);
	    primaryScene.getStylesheets().add(this.getClass().getResource("application.css").toExternalForm());
	    primaryStage.setScene(primaryScene);
	    primaryStage.show();
	    
		controller.readPropsFromRegistry(FuncVars.registryRootKey, "Software\\BJF Trading Group\\JForexBridge\\TradeController");
	    // Paths are written with backslashes and converted to the platform separator; this marker
	    // file is deleted again in closeOperations.
	    signalFile = new File ((System.getenv("APPDATA") + "\\" + "BJF\\JForexBridge\\" + "JalveLioStarted.txt").replace('\\', File.separatorChar));
	    if(!signalFile.exists()) {
	    	if(signalFile.createNewFile()) System.out.println("Signal file created: " + signalFile);
	    }
	    primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
		    public void handle(WindowEvent we) {
		    	closeOperations();
		      }
		    });

	} 
	catch(Exception e) 
	{
	    // A failure while building the window is only printed, and the close handler stays unset
	    // if the failure comes before it.
	    e.printStackTrace();
	}
    }
    
	public static void closeOperations() {
    	// Settings are saved first, then the logout is sent before the sockets are closed.
    	controller.writePropsToRegistry(FuncVars.registryRootKey, "Software\\BJF Trading Group\\JForexBridge\\TradeController");
    	controller.getTradeController().sendLogout("Bridge was closed with interface");
    	controller.getTradeController().disconnectSockets();
    	if(logWriter != null) logWriter.close();
    	if(signalFile.exists()) signalFile.delete();
    	System.exit(1);
	}

    public static void main(String[] args) 
    {
    	String errmess;
		// The shared formatter is switched to UTC before anything else uses it.
		FuncVars.sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    errmess = FuncVars.authenticationPass();
	    if(!errmess.isEmpty()) {
	    	JOptionPane.showMessageDialog(null, errmess , "Authentication error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
	    }
       Calendar cal = Calendar.getInstance();
        File forexbridgePath = new File ((System.getenv("APPDATA") + "\\" + "BJF\\JForexBridge\\").replace('\\', File.separatorChar));
        if(!forexbridgePath.exists()) forexbridgePath.mkdirs(); 
        // Log file name carries the current time formatted by FuncVars.filesdf, in the same folder
        // as the marker file.
        jalvelioLog = new File ((System.getenv("APPDATA") + "\\" + "BJF\\JForexBridge\\" + "jalvelioLog_" + FuncVars.filesdf.format(cal.getTime())+ ".txt").replace('\\', File.separatorChar));
        System.out.println("Path to log file: " + jalvelioLog);
        errmess = "";
        // the FIX password (5th argument) is masked in the printed list
      	for(int i = 0; i < args.length; i++) errmess += (i == 4 ? "****" : args[i]) + " ";
        System.out.println("args: " + errmess);

		  
    	try {
			jalvelioLog.createNewFile();
        	// Opened in append mode with auto-flush; if creation fails the writer stays null,
        	// which closeOperations checks for.
        	logWriter = new PrintWriter(new BufferedWriter(new FileWriter(jalvelioLog,  true)), true );
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    	errmess = "Arguments error";
    	// Nine or more arguments are required; extras beyond the ninth are ignored here and are
    	// still passed to launch.
    	if (args.length >= 9) {
    		bridgeSide = args[0];
    		// Parity rules: quotes port odd, trades port even. toInt falls back to 1 and 2 for
    		// unparsable text, so a non-numeric port passes the check, e.g. "abc" for quotes
    		// becomes 1.
    		portQuotes = NumberUtils.toInt(args[1], 1);
			if ((portQuotes & 1) == 1) {
	    		portTrades = NumberUtils.toInt(args[2], 2);
				if ((portTrades & 1) == 0) {
					FIXUser = args[3];
					FIXPassword = args[4];
					FIXSenderQ = args[5];
					FIXTargetQ = args[6];
					FIXSenderT = args[7];
					FIXTargetT = args[8];
				} else {
					JOptionPane.showMessageDialog(null,"Port for trades must be an even number, it is " +  portTrades  + " now", errmess, JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}	    		
			} else {
				JOptionPane.showMessageDialog(null,"Port for quotes must be an odd number, it is " +  portQuotes  + " now", errmess, JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
    	} else {
			JOptionPane.showMessageDialog(null,"Wrong arguments number (" +  args.length  + " instead of 9)", errmess, JOptionPane.ERROR_MESSAGE);
			System.exit(1);
        }
               
        // Blocks until the JavaFX application exits, with start running on the JavaFX thread.
        launch(args);
        
    }
}
