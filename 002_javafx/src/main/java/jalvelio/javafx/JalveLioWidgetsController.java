/*
 * Drives the JavaFX panel of a bridge between FIX and JForex trading: four tables of positions and
 * orders, a connection title with a window icon, and a settings form. FXML loading runs initialize
 * first. It sets up the shared number formats, binds table columns to order properties, adds field
 * validators and may swap the vertical layout of the FIX and JForex tables. readPropsFromRegistry
 * must come next: it creates the TradeController, fills it from the Windows registry and from
 * MainJalveLioMSCopier, gives its observable lists to the tables, connects sockets and waits for
 * the bridge to start. The settings form then round-trips through that controller: btnRevokeClick
 * copies its values into the fields, and btnApplyClick copies them back and persists them with
 * writePropsToRegistry.
 */
package jalvelio.javafx;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

/**
 * Holds no settings of its own beyond the FXML controls and one TradeController; every setting
 * lives in that controller, and the settings-tab fields are only a view of it, refreshed on
 * demand.
 */
public class JalveLioWidgetsController implements Initializable {

    /**
     * Created by readPropsFromRegistry and null before that, so btnApplyClick, btnRevokeClick,
     * writePropsToRegistry, getTradeController and the settings-tab listener all depend on that
     * call having run.
     */
    private TradeController tradeController;

    /**
     * Calendar pinned to the UTC zone rather than the machine's local zone.
     */
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    /**
     * Collapsible title pane whose text and colour setTitleText changes to show the bridge
     * connection state.
     */
    @FXML
    private TitledPane tpaneJalveLio;

    // Bridge info tab
    @FXML
    private TabPane tabpaneBridgeInfo;

    // Bridge info - JForex positions tab
    @FXML
    private Label lblJFpositions;
    @FXML
    private TableView<JFOrder> tblJFpositions;
    @FXML
    private TableColumn<JFOrder, String> colJFlabel;
    @FXML
    private TableColumn<JFOrder, String> colJFpositionID;
    @FXML
    private TableColumn<JFOrder, String> colJFinstrument;
    @FXML
    private TableColumn<JFOrder, String> colJFdirection;
    @FXML
    private TableColumn<JFOrder, Double> colJFamount;
    @FXML
    private TableColumn<JFOrder, Double> colJFprice;
    @FXML
    private TableColumn<JFOrder, Double> colJFcurrent;
    @FXML
    private TableColumn<JFOrder, Double> colJFsl;
    @FXML
    private TableColumn<JFOrder, Double> colJFtp;
    @FXML
    private TableColumn<JFOrder, Double> colJFp_l_pips;
    @FXML
    private TableColumn<JFOrder, Double> colJFp_l;
    @FXML
    private TableColumn<JFOrder, String> colJFcomment;

    // Bridge info - FIX positions tab
    @FXML
    private Label lblFIXpositions;
    @FXML
    private TableView<FIXOrder> tblFIXpositions;
    @FXML
    private TableColumn<FIXOrder, String> colFIXlabel;
    @FXML
    private TableColumn<FIXOrder, String> colFIXpositionID;
    @FXML
    private TableColumn<FIXOrder, String> colFIXsymbol;
    @FXML
    private TableColumn<FIXOrder, String> colFIXdirection;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXlots;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXprice;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXcurrent;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXsl;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXtp;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXp_l_pips;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXp_l;
    @FXML
    private TableColumn<FIXOrder, String> colFIXcomment;

    // Bridge info - FIX orders tab
    @FXML
    private Label lblFIXorders;
    /**
     * Holds FIXOrder rows just like tblFIXpositions; which rows appear in each is decided by the
     * TradeController list bound to it in readPropsFromRegistry.
     */
    @FXML
    private TableView<FIXOrder> tblFIXorders;
    @FXML
    private TableColumn<FIXOrder, String> colFIXlabelOrd;
    @FXML
    private TableColumn<FIXOrder, String> colFIXorderIDOrd;
    @FXML
    private TableColumn<FIXOrder, String> colFIXsymbolOrd;
    @FXML
    private TableColumn<FIXOrder, String> colFIXdirectionOrd;
    @FXML
    private TableColumn<FIXOrder, String> colFIXtypeOrd;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXlotsOrd;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXpriceOrd;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXmaxSlippageOrd;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXslOrd;
    @FXML
    private TableColumn<FIXOrder, Double> colFIXtpOrd;
    @FXML
    private TableColumn<FIXOrder, String> colFIXcommentOrd;

    // Bridge info - JForex orders tab
    @FXML
    private Label lblJForders;
    @FXML
    private TableView<JFOrder> tblJForders;
    @FXML
    private TableColumn<JFOrder, String> colJFlabelOrd;
    @FXML
    private TableColumn<JFOrder, String> colJFpositionIDOrd;
    @FXML
    private TableColumn<JFOrder, String> colJForderIDOrd;
    @FXML
    private TableColumn<JFOrder, String> colJFinstrumentOrd;
    @FXML
    private TableColumn<JFOrder, String> colJFsideOrd;
    @FXML
    private TableColumn<JFOrder, Double> colJFamountOrd;
    @FXML
    private TableColumn<JFOrder, Double> colJFpriceOrd;
    @FXML
    private TableColumn<JFOrder, Double> colJFmaxSlippageOrd;
    @FXML
    private TableColumn<JFOrder, Double> colJFslOrd;
    @FXML
    private TableColumn<JFOrder, Double> colJFtpOrd;
    @FXML
    private TableColumn<JFOrder, Double> colJFdistanceOrd;
    @FXML
    private TableColumn<JFOrder, String> colJForderOrd;
    @FXML
    private TableColumn<JFOrder, String> colJFTypeOrd;
    @FXML
    private TableColumn<JFOrder, String> colJFstatusOrd;
    @FXML
    private TableColumn<JFOrder, String> colJFcommentOrd;

    // Settings tab
    @FXML
    private TextField txtFIXIP;
    @FXML
    private TextField txtPortQuotes;
    @FXML
    private TextField txtPortTrades;
    @FXML
    private TextField txtLoginFIX;
    @FXML
    private TextField txtPasswordFIX;
    @FXML
    private TextField txtSenderID;
    @FXML
    private TextField txtTargetID;
    /**
     * Maps to the controller's isHedging string: checked means "Yes", unchecked "No".
     */
    @FXML
    private CheckBox chbHedging;
    @FXML
    private TextField txtJnlpUrl;
    @FXML
    private TextField txtUserName;
    @FXML
    private TextField txtPassword;
    @FXML
    private TextField txtPin;
    @FXML
    private TextField txtNoncurrency_instruments;
    @FXML
    private TextField txtLotMultiplierCurr;
    @FXML
    private TextField txtLotMultiplierCFD;
    @FXML
    private Button btnApplySettings;
    @FXML
    private Button btnRevokeSettings;

    /**
     * Forces the table to rebuild its visible cells, so rows whose values changed in place are
     * redrawn; like any scene-graph change, it belongs on the JavaFX Application Thread.
     */
    public void tblFIXpositionsRefresh() {
        tblFIXpositions.refresh();
    }

    public void tblJFpositionsRefresh() {
        tblJFpositions.refresh();
    }

    /**
     * Same redraw for the FIX orders table. Rows added to or removed from the shared observable
     * list are tracked by the table without this call; only in-place edits to row objects need it.
     */
    public void tblFIXordersRefresh() {
        tblFIXorders.refresh();
    }
    
    public void tblJFordersRefresh() {
        tblJForders.refresh();
    }
    
    /**
     * Maps a connection state to title text, colour and window icon: "CONNECTED" gives green text
     * and the connected icon, "DISCONNECTED" gives red text and the disconnected icon, and any
     * other string gives black text. pconn must not be null, since equals is called on it.
     */
    public void setTitleText(String pconn) {
        // CONNECTED, DISCONNECTED
        if (pconn.equals("CONNECTED")) {
            tpaneJalveLio.setText("JForex bridge is connected");
            tpaneJalveLio.setTextFill(Color.GREEN);
            // Drops the current first icon before adding the new one, so repeated calls replace
            // the icon instead of piling icons up; the icon list must not be empty here or
            // remove(0) throws IndexOutOfBoundsException.
            MainJalveLioMSCopier.mainStage.getIcons().remove(0);
            // The image must be on the classpath at this path. A missing resource fails when the
            // icon is loaded.
            MainJalveLioMSCopier.mainStage.getIcons().add(new Image(getClass().getResource("/jalvelio/javafx/images/BridgeConnected.png").toExternalForm()));
        } else if (pconn.equals("DISCONNECTED")) {
            tpaneJalveLio.setText("JForex bridge is disconnected");
            tpaneJalveLio.setTextFill(Color.RED);
            MainJalveLioMSCopier.mainStage.getIcons().remove(0);
            MainJalveLioMSCopier.mainStage.getIcons().add(new Image(getClass().getResource("/jalvelio/javafx/images/BridgeDisconnected.png").toExternalForm()));
        } else {
            // Unknown states reset text and colour but leave the window icon as it was.
            tpaneJalveLio.setText("JForex bridge");
            tpaneJalveLio.setTextFill(Color.BLACK);
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Symbols start from the default locale and only the decimal separator is forced to '.',
        // so output does not depend on the machine's locale; for example, 1234.5 prints as
        // "1234.5" even where the locale uses a comma.
        FuncVars.decimalFormatSymbols = new DecimalFormatSymbols();
        FuncVars.decimalFormatSymbols.setDecimalSeparator('.');
        // 0.0#
        // One thread at a time formats with each: the socket handlers, the quotes and the platform's threads share them.
        FuncVars.decimalFormat = new DecimalFormat("0.0#", FuncVars.decimalFormatSymbols) {
            // Pattern 0.0# gives one or two fraction digits: 2 formats as "2.0" and 1.236 as
            // "1.24" under DecimalFormat's default half-even rounding. NumberFormat.format(double)
            // delegates to this overload, so plain format calls take the lock too.
            @Override
            public synchronized StringBuffer format(double number, StringBuffer result, FieldPosition position) {
                return super.format(number, result, position);
            }
        };
        // The price pattern keeps one to five fraction digits: 1.5 formats as "1.5" and 1.234567
        // as "1.23457".
        FuncVars.priceFormat = new DecimalFormat("0.0####", FuncVars.decimalFormatSymbols) {
            @Override
            public synchronized StringBuffer format(double number, StringBuffer result, FieldPosition position) {
                return super.format(number, result, position);
            }
        };

        // BRIDGE INFO
        // JForex positions
        colJFlabel.setCellValueFactory(new PropertyValueFactory<>("orderJForexLabel"));
        // Each PropertyValueFactory name is resolved by reflection on the row class, first as a
        // nameProperty() method and then as a getName() getter. A name with no match leaves that
        // column's cells empty instead of failing, so these strings must track JFOrder's member
        // names.
        colJFpositionID.setCellValueFactory(new PropertyValueFactory<>("positionJForexID"));
        colJFinstrument.setCellValueFactory(new PropertyValueFactory<>("instrument"));
        colJFdirection.setCellValueFactory(new PropertyValueFactory<>("direction"));
        colJFamount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        colJFprice.setCellValueFactory(new PropertyValueFactory<>("price"));
        colJFcurrent.setCellValueFactory(new PropertyValueFactory<>("closePrice"));
        colJFsl.setCellValueFactory(new PropertyValueFactory<>("stopLossPrice"));
        colJFtp.setCellValueFactory(new PropertyValueFactory<>("takeProfitPrice"));
        colJFp_l_pips.setCellValueFactory(new PropertyValueFactory<>("profitLossPips"));
        colJFp_l.setCellValueFactory(new PropertyValueFactory<>("profitLoss"));
        colJFcomment.setCellValueFactory(new PropertyValueFactory<>("comment"));

        // FIX positions
        colFIXlabel.setCellValueFactory(new PropertyValueFactory<>("orderLabel"));
        // FIX columns read FIXOrder members; "JFpositionID" resolves to JFpositionIDProperty() or
        // getJFpositionID(), because the lookup only capitalises the first letter.
        colFIXpositionID.setCellValueFactory(new PropertyValueFactory<>("JFpositionID"));
        colFIXsymbol.setCellValueFactory(new PropertyValueFactory<>("instrumentCCY"));
        colFIXdirection.setCellValueFactory(new PropertyValueFactory<>("direction"));
        colFIXlots.setCellValueFactory(new PropertyValueFactory<>("lot"));
        colFIXprice.setCellValueFactory(new PropertyValueFactory<>("openPrice"));
        colFIXcurrent.setCellValueFactory(new PropertyValueFactory<>("closePrice"));
        colFIXsl.setCellValueFactory(new PropertyValueFactory<>("stopLoss"));
        colFIXtp.setCellValueFactory(new PropertyValueFactory<>("takeProfit"));
        colFIXp_l_pips.setCellValueFactory(new PropertyValueFactory<>("profitLossPips"));
        colFIXp_l.setCellValueFactory(new PropertyValueFactory<>("profitLoss"));
        colFIXcomment.setCellValueFactory(new PropertyValueFactory<>("comment"));

        // JForex orders
        colJFlabelOrd.setCellValueFactory(new PropertyValueFactory<>("orderJForexLabel"));
        colJFpositionIDOrd.setCellValueFactory(new PropertyValueFactory<>("positionJForexID"));
        colJForderIDOrd.setCellValueFactory(new PropertyValueFactory<>("orderJForexID"));
        colJFinstrumentOrd.setCellValueFactory(new PropertyValueFactory<>("instrument"));
        colJFsideOrd.setCellValueFactory(new PropertyValueFactory<>("direction"));
        colJFamountOrd.setCellValueFactory(new PropertyValueFactory<>("amount"));
        colJFpriceOrd.setCellValueFactory(new PropertyValueFactory<>("price"));
        colJFmaxSlippageOrd.setCellValueFactory(new PropertyValueFactory<>("slippage"));
        colJFslOrd.setCellValueFactory(new PropertyValueFactory<>("stopLossPrice"));
        colJFtpOrd.setCellValueFactory(new PropertyValueFactory<>("takeProfitPrice"));
        colJFdistanceOrd.setCellValueFactory(new PropertyValueFactory<>("distance"));
        colJForderOrd.setCellValueFactory(new PropertyValueFactory<>("orderJForexAction"));
        colJFTypeOrd.setCellValueFactory(new PropertyValueFactory<>("type"));
        colJFstatusOrd.setCellValueFactory(new PropertyValueFactory<>("status"));
        colJFcommentOrd.setCellValueFactory(new PropertyValueFactory<>("comment"));

        // FIX orders
        colFIXlabelOrd.setCellValueFactory(new PropertyValueFactory<>("orderLabel"));
        colFIXorderIDOrd.setCellValueFactory(new PropertyValueFactory<>("orderID"));
        colFIXsymbolOrd.setCellValueFactory(new PropertyValueFactory<>("instrumentCCY"));
        colFIXdirectionOrd.setCellValueFactory(new PropertyValueFactory<>("direction"));
        colFIXtypeOrd.setCellValueFactory(new PropertyValueFactory<>("type"));
        colFIXlotsOrd.setCellValueFactory(new PropertyValueFactory<>("lot"));
        colFIXpriceOrd.setCellValueFactory(new PropertyValueFactory<>("openPrice"));
        colFIXmaxSlippageOrd.setCellValueFactory(new PropertyValueFactory<>("slippage"));
        colFIXslOrd.setCellValueFactory(new PropertyValueFactory<>("stopLoss"));
        colFIXtpOrd.setCellValueFactory(new PropertyValueFactory<>("takeProfit"));
        colFIXcommentOrd.setCellValueFactory(new PropertyValueFactory<>("comment"));

        // Settings tab - Properties verifiers
        FuncVars.setVerificationObserver(txtFIXIP, "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$"); // Digital IPv4 address as "xxx.xxx.xxx.xxx"
        // The port pattern fixes only the characters, one or more digits, not the numeric range:
        // "99999" passes, while "-1" or " 80" do not.
        FuncVars.setVerificationObserver(txtPortQuotes, "\\d+"); // Digital
        FuncVars.setVerificationObserver(txtPortTrades, "\\d+"); // Digital
        FuncVars.setVerificationObserver(txtLotMultiplierCurr, FuncVars.doubleRegex); // Double
        FuncVars.setVerificationObserver(txtLotMultiplierCFD, FuncVars.doubleRegex); // Double

        // Reload settings when the settings tab is selected
        tabpaneBridgeInfo.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends Tab> observable, Tab oldTab, Tab newTab) -> {
            if (tabpaneBridgeInfo.getSelectionModel().getSelectedIndex() == 2) {
                btnRevokeClick(null);
            }
        });
        
        // Swap FIX and JForex tables and labels for these bridge sides
        if ("MC".contains(MainJalveLioMSCopier.bridgeSide)) {
            double posFIXY = tblFIXpositions.getLayoutY();
            double posJFY = tblJFpositions.getLayoutY();
            tblFIXpositions.setLayoutY(posJFY);
            tblJFpositions.setLayoutY(posFIXY);
            //labels
            posFIXY = lblFIXpositions.getLayoutY();
            posJFY = lblJFpositions.getLayoutY();
            lblFIXpositions.setLayoutY(posJFY);
            lblJFpositions.setLayoutY(posFIXY);
            //orders
            posFIXY = tblFIXorders.getLayoutY();
            posJFY = tblJForders.getLayoutY();
            tblFIXorders.setLayoutY(posJFY);
            tblJForders.setLayoutY(posFIXY);
            //labels
            posFIXY = lblFIXorders.getLayoutY();
            posJFY = lblJForders.getLayoutY();
            lblFIXorders.setLayoutY(posJFY);
            lblJForders.setLayoutY(posFIXY);
        }
    }

    /**
     * Must be called once, after initialize and before any settings action. It builds a fresh
     * TradeController, overlays any stored registry values onto the values that controller starts
     * with, binds the four tables to its lists, copies the FIX identity, connects sockets, waits
     * for the bridge and then shows the settings. Calling it again replaces the controller and its
     * lists.
     */
    public void readPropsFromRegistry(WinReg.HKEY pregistryRootKey, String pjforexBridgeTradeControllerKey) {
        tradeController = new TradeController();
        tradeController.setJalveLioWidgetsController(this);
        // The key carries both ports, so runs with different port pairs keep separate settings;
        // e.g. base key "Bridge" with ports 5001 and 5002 gives "Bridge_5001_5002".
        // MainJalveLioMSCopier's ports must be set before this call.
        tradeController.setRegistryKey(pjforexBridgeTradeControllerKey + "_" + MainJalveLioMSCopier.portQuotes + "_" + MainJalveLioMSCopier.portTrades);
        String strValue = "";

        // With no key at all, every setting keeps the new controller's own value; inside the key,
        // each value is read only if present, so a partly filled key still loads.
        if (Advapi32Util.registryKeyExists(pregistryRootKey, tradeController.getRegistryKey())) {
            if (Advapi32Util.registryValueExists(pregistryRootKey, tradeController.getRegistryKey(), "isHedging")) {
                tradeController.setIsHedging(Advapi32Util.registryGetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "isHedging"));
            }
            if (Advapi32Util.registryValueExists(pregistryRootKey, tradeController.getRegistryKey(), "lotMultiplierCurr")) {
                // Numbers are stored as strings and parsed with Double.valueOf; a stored value
                // that is not a number throws NumberFormatException out of this method, before the
                // tables are bound or the sockets connected.
                tradeController.setLotMultiplierCurr(Double.valueOf(Advapi32Util.registryGetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "lotMultiplierCurr")));
            }
            if (Advapi32Util.registryValueExists(pregistryRootKey, tradeController.getRegistryKey(), "lotMultiplierCFD")) {
                tradeController.setLotMultiplierCFD(Double.valueOf(Advapi32Util.registryGetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "lotMultiplierCFD")));
            }
            if (Advapi32Util.registryValueExists(pregistryRootKey, tradeController.getRegistryKey(), "lotSizePreset")) {
                tradeController.setLotSizePreset(Double.valueOf(Advapi32Util.registryGetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "lotSizePreset")));
            }
            if (Advapi32Util.registryValueExists(pregistryRootKey, tradeController.getRegistryKey(), "mappingList")) {
                tradeController.setMappingList(Advapi32Util.registryGetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "mappingList"));
            }
            if (Advapi32Util.registryValueExists(pregistryRootKey, tradeController.getRegistryKey(), "FIXIP")) {
                tradeController.setFIXIP(Advapi32Util.registryGetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "FIXIP"));
            }
            if (!tradeController.getFIXIP().matches("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$")) {
                tradeController.setFIXIP("127.0.0.1");
            }
            strValue = "";
            if (Advapi32Util.registryValueExists(pregistryRootKey, tradeController.getRegistryKey(), "jnlpUrl")) {
                strValue = Advapi32Util.registryGetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "jnlpUrl");
            }
            // An empty stored jnlpUrl is ignored, so the controller keeps the URL it started with
            // instead of being blanked.
            if (!strValue.isEmpty()) {
                tradeController.setJnlpUrl(strValue);
            }
            if (Advapi32Util.registryValueExists(pregistryRootKey, tradeController.getRegistryKey(), "userName")) {
                tradeController.setUserName(Advapi32Util.registryGetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "userName"));
            }
            if (Advapi32Util.registryValueExists(pregistryRootKey, tradeController.getRegistryKey(), "password")) {
                tradeController.setPassword(Advapi32Util.registryGetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "password"));
            }
            if (Advapi32Util.registryValueExists(pregistryRootKey, tradeController.getRegistryKey(), "pin")) {
                tradeController.setPin(Advapi32Util.registryGetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "pin"));
            }
            if (Advapi32Util.registryValueExists(pregistryRootKey, tradeController.getRegistryKey(), "noncurrency_instruments")) {
                tradeController.setNoncurrency_instruments(Advapi32Util.registryGetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "noncurrency_instruments"));
            }
        }

        // Binding the tables to the controller's own observable lists means rows added or removed
        // there show up without further calls; only in-place row edits need the refresh methods
        // above.
        tblJFpositions.setItems(tradeController.getJFpositionsObservableList());
        tblFIXpositions.setItems(tradeController.getFIXpositionsObservableList());

        tblJForders.setItems(tradeController.getJFordersObservableList());
        tblFIXorders.setItems(tradeController.getFIXordersObservableList());

        // FIX login, IDs and ports always come from MainJalveLioMSCopier, never from the
        // registry. btnApplyClick does not read their settings fields back, so those fields only
        // display values.
        tradeController.setLoginFIX(MainJalveLioMSCopier.FIXUser);
        tradeController.setPasswordFIX(MainJalveLioMSCopier.FIXPassword);
        tradeController.setSenderQID(MainJalveLioMSCopier.FIXSenderQ);
        tradeController.setTargetQID(MainJalveLioMSCopier.FIXTargetQ);
        tradeController.setSenderTID(MainJalveLioMSCopier.FIXSenderT);
        tradeController.setTargetTID(MainJalveLioMSCopier.FIXTargetT);
        tradeController.setPortQuotes(MainJalveLioMSCopier.portQuotes);
        tradeController.setPortTrades(MainJalveLioMSCopier.portTrades);
        
        // Set connections
        tradeController.connectSockets();
        
        // Wait bridge started for 10 sec.
        for (int i = 10; (i > 0) && (!tradeController.getJalveLioStarted()); i--) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
                        
        // Load properties
        btnRevokeClick(null);
    }
    
    /**
     * Writes all eleven persisted settings as REG_SZ strings under the controller's key, creating
     * the key first if missing, so a later readPropsFromRegistry restores them. Doubles go through
     * String.valueOf, e.g. 1.0 becomes "1.0", which Double.valueOf reads back exactly. FIX login,
     * IDs and ports are not written.
     */
    public void writePropsToRegistry(WinReg.HKEY pregistryRootKey, String pjforexBridgeTradeControllerKey) {
        if (!Advapi32Util.registryKeyExists(pregistryRootKey, tradeController.getRegistryKey())) {
            Advapi32Util.registryCreateKey(pregistryRootKey, tradeController.getRegistryKey());
        }
        Advapi32Util.registrySetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "isHedging", tradeController.getIsHedging());
        Advapi32Util.registrySetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "lotMultiplierCurr", String.valueOf(tradeController.getLotMultiplierCurr()));
        Advapi32Util.registrySetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "lotMultiplierCFD", String.valueOf(tradeController.getLotMultiplierCFD()));
        Advapi32Util.registrySetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "lotSizePreset", String.valueOf(tradeController.getLotSizePreset()));
        Advapi32Util.registrySetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "mappingList", tradeController.getMappingList());
        Advapi32Util.registrySetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "FIXIP", tradeController.getFIXIP());
        Advapi32Util.registrySetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "jnlpUrl", tradeController.getJnlpUrl());
        Advapi32Util.registrySetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "userName", tradeController.getUserName());
        Advapi32Util.registrySetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "password", tradeController.getPassword());
        Advapi32Util.registrySetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "pin", tradeController.getPin());
        Advapi32Util.registrySetStringValue(pregistryRootKey, tradeController.getRegistryKey(), "noncurrency_instruments", tradeController.getNoncurrency_instruments());
    }

    /**
     * Returns null until readPropsFromRegistry has run.
     */
    public TradeController getTradeController() {
        return tradeController;
    }

    /**
     * Copies every editable settings field into tradeController, then persists it and, when
     * possible, starts the JForex strategy. A lot multiplier is accepted only if greater than
     * zero: "0" or "-1" shows an error and focuses the field while the previous multiplier stays,
     * and the other fields and the registry write still go ahead. Text that is not a number makes
     * Double.parseDouble throw NumberFormatException before the registry write.
     */
    public void btnApplyClick(ActionEvent event) {
        tradeController.setFIXIP(txtFIXIP.getText());
        tradeController.setIsHedging(chbHedging.isSelected() ? "Yes" : "No");
        tradeController.setJnlpUrl(txtJnlpUrl.getText());
        tradeController.setUserName(txtUserName.getText());
        tradeController.setPassword(txtPassword.getText());
        tradeController.setPin(txtPin.getText());
        tradeController.setNoncurrency_instruments(txtNoncurrency_instruments.getText());
        if (Double.parseDouble(txtLotMultiplierCurr.getText()) > 0) {
            tradeController.setLotMultiplierCurr(Double.parseDouble(txtLotMultiplierCurr.getText()));
        } else {
            FuncVars.messageBoxInfo("Illegal value", "LotMultiplierCurr is 0", "LotMultiplierCurr must be more then 0.1", Alert.AlertType.ERROR);
            txtLotMultiplierCurr.requestFocus();
        }
        if (Double.parseDouble(txtLotMultiplierCFD.getText()) > 0) {
            tradeController.setLotMultiplierCFD(Double.parseDouble(txtLotMultiplierCFD.getText()));
        } else {
            FuncVars.messageBoxInfo("Illegal value", "LotMultiplierCFD is 0", "LotMultiplierCFD must be more then 0.1", Alert.AlertType.ERROR);
            txtLotMultiplierCFD.requestFocus();
        }
        // Saves the whole controller state, including values this click did not change, so after a
        // completed apply the registry mirrors tradeController.
        writePropsToRegistry(FuncVars.registryRootKey, tradeController.getRegistryKey());
        // Starts the strategy only when it is not yet started and jnlpUrl, userName and password
        // are all non-empty; the pin may be blank. A bridge that is already started is not
        // restarted by new settings.
        if (!tradeController.getJalveLioStarted() && !tradeController.getJnlpUrl().isEmpty() && !tradeController.getUserName().isEmpty() && !tradeController.getPassword().isEmpty()) {
            tradeController.toggleJForexStrategy("ON");
        }
    }

    /**
     * Overwrites every settings field with the controller's current values and drops unapplied
     * edits; the event argument is not read, which lets the tab listener and readPropsFromRegistry
     * pass null. The FIX ID fields show the quote-session sender and target IDs.
     */
    public void btnRevokeClick(ActionEvent event) {
        txtFIXIP.setText(tradeController.getFIXIP());
        txtPortQuotes.setText(String.valueOf(tradeController.getPortQuotes()));
        txtPortTrades.setText(String.valueOf(tradeController.getPortTrades()));
        txtLoginFIX.setText(tradeController.getLoginFIX());
        txtPasswordFIX.setText(tradeController.getPasswordFIX());
        txtSenderID.setText(tradeController.getSenderQID());
        txtTargetID.setText(tradeController.getTargetQID());
        // Only the exact string "Yes", the value btnApplyClick writes, checks the box; "yes" or
        // any other value leaves it unchecked. getIsHedging must not return null here.
        chbHedging.setSelected(tradeController.getIsHedging().equals("Yes"));
        txtJnlpUrl.setText(tradeController.getJnlpUrl());
        txtUserName.setText(tradeController.getUserName());
        txtPassword.setText(tradeController.getPassword());
        txtPin.setText(tradeController.getPin());
        txtNoncurrency_instruments.setText(tradeController.getNoncurrency_instruments());
        // Doubles appear through String.valueOf, e.g. 2.0 as "2.0", so applying without edits
        // parses back to the same value.
        txtLotMultiplierCurr.setText(String.valueOf(tradeController.getLotMultiplierCurr()));
        txtLotMultiplierCFD.setText(String.valueOf(tradeController.getLotMultiplierCFD()));
    }
}
