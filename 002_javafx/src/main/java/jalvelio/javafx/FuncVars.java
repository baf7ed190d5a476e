package jalvelio.javafx;

import com.sun.jna.platform.win32.WinReg;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;

import stubs.LicenceServer;

// @formatter:off

/**
* Values and helpers shared by the whole bridge: the FIX time format, number formats, the registry root, the
* time-in-force codes of FIX tag 59, logging to the log file and the console, and the message box.
*/
public class FuncVars {
	/** FIX UTCTimestamp of tags 52, 60 and 168; main sets it to UTC. */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS") {
		/** One thread at a time: the socket handlers, the heartbeat timer and the platform's threads share it. */
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}
	};
	/** Date part of the log file name: one file a day. */
	public static SimpleDateFormat filesdf = new SimpleDateFormat("yyyyMMdd");
	public static WinReg.HKEY registryRootKey = WinReg.HKEY_CURRENT_USER;
	public static DecimalFormatSymbols decimalFormatSymbols;
	public static DecimalFormat decimalFormat;
	public static DecimalFormat priceFormat;
	public static String doubleRegex = "[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?";
	/** FIX tag 59 code -> name. */
	public static Map<String, String> timeInForceMap = new HashMap<String, String>();
	/** Name -> FIX tag 59 code. */
	public static Map<String, String> timeInForceNumbers = new HashMap<String, String>();
	private static final Random random = new Random();

	static {
		String[] names = {"DAY", "GTC", "OPG", "IOC", "FOK", "GTX", "GTD"};
		for (int i = 0; i < names.length; i++) {
			timeInForceMap.put(String.valueOf(i), names[i]);
			timeInForceNumbers.put(names[i], String.valueOf(i));
		}
	}

	/** "" when this installation may run, otherwise the reason why not. */
	public static String authenticationPass() {
		return LicenceServer.check("JalveLio MS Copier", System.getProperty("user.name"));
	}

	/** Marks the field red while its text does not match the regex. */
	public static void setVerificationObserver(TextField field, String regex) {
		field.textProperty().addListener((observable, oldValue, newValue) ->
			field.setStyle(newValue == null || newValue.matches(regex) ? "" : "-fx-text-fill: red; -fx-border-color: red;"));
	}

	/** Shows an alert on the JavaFX thread, from whichever thread calls it. */
	public static void messageBoxInfo(String title, String header, String content, Alert.AlertType type) {
		Runnable show = () -> {
			Alert alert = new Alert(type);
			alert.setTitle(title);
			alert.setHeaderText(header);
			alert.setContentText(content);
			alert.show();
		};
		if (Platform.isFxApplicationThread()) show.run(); else Platform.runLater(show);
	}

	/** A timestamped line to the log file and the console. */
	public static void logEvent(String event) {
		String line = sdf.format(Calendar.getInstance().getTime()) + " " + event;
		System.out.println(line);
		logEventOnly(event);
	}

	/** A timestamped line to the log file only. */
	public static void logEventOnly(String event) {
		if (MainJalveLioMSCopier.logWriter != null) {
			MainJalveLioMSCopier.logWriter.println(sdf.format(Calendar.getInstance().getTime()) + " " + event);
		}
	}

	/** FIX traffic, with the separators shown as '|', to the console and the log file. */
	public static void printEvent(String event) {
		logEvent(event.replace('\u0001', '|'));
	}

	public static boolean isCurrency(String name) {
		return name.contains("/") && !name.contains(".");
	}

	public static boolean isCommodity(String name) {
		return name.contains(".CMD");
	}

	/** Rounds half up, e.g. roundDecimal(1.23456, 4) gives 1.2346. */
	public static double roundDecimal(double value, int precision) {
		return BigDecimal.valueOf(value).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** A random number from 0 to max. */
	public static int generateRandom(int max) {
		return random.nextInt(max + 1);
	}

	/** The text after the first marker, or "" when there is none. */
	public static String AfterSlash(String s, String marker) {
		int pos = s.indexOf(marker);
		return pos < 0 ? "" : s.substring(pos + marker.length());
	}

	/** The text before the first separator, or the whole text when there is none. */
	public static String BeforeSlash(String s, String sep) {
		int pos = s.indexOf(sep);
		return pos < 0 ? s : s.substring(0, pos);
	}
}
