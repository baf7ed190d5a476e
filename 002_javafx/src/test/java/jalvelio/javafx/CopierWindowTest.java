/*
 * Holds the helpers that the other copier tests use: running work on the JavaFX thread, finding
 * free ports, starting the copier and reaching a controller's private controls. Its own tests
 * check the opened window. They also check that applied settings are read back from the registry
 * by a second controller loaded from the same FXML, and that a bad multiplier writes nothing.
 */
package jalvelio.javafx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the copier as main does once its licence check has passed: the static fields set, then the window. */
public class CopierWindowTest {
    /**
     * Runs the work on the JavaFX thread and waits up to 60 s. An assertion error thrown inside
     * comes back wrapped in an ExecutionException, which fails the calling test. Tasks run in the
     * order they are posted, so onFx(() -> null) waits for all work posted before it.
     */
    static <T> T onFx(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        return task.get(60, TimeUnit.SECONDS);
    }

    static int freeOddPort() {
        // The search starts at an odd port from 20001 to 29999, since 20001 + 2 × [0, 4999] is
        // always odd. Steps of 2 keep it odd.
        for (int port = 20001 + 2 * new java.util.Random().nextInt(5000); ; port += 2) {
            // Both the port and port + 1 must bind. try-with-resources closes both sockets before
            // the port is returned.
            try (ServerSocket odd = new ServerSocket(port); ServerSocket even = new ServerSocket(port + 1)) {
                return port;
            } catch (Exception busy) {
                // try the next pair
            }
        }
    }

    static void startCopier(String side) throws Exception {
        // The FIX timestamps are set to UTC, as main sets them.
        FuncVars.sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        MainJalveLioMSCopier.bridgeSide = side;
        // A quotes port set earlier is kept, as CopierInitiatorTest sets it before starting the
        // copier.
        if (MainJalveLioMSCopier.portQuotes == 0) {
            MainJalveLioMSCopier.portQuotes = freeOddPort();
        }
        MainJalveLioMSCopier.portTrades = MainJalveLioMSCopier.portQuotes + 1;
        MainJalveLioMSCopier.FIXUser = "user1";
        MainJalveLioMSCopier.FIXPassword = "password1";
        MainJalveLioMSCopier.FIXSenderQ = "BRQ";
        MainJalveLioMSCopier.FIXTargetQ = "PEERQ";
        MainJalveLioMSCopier.FIXSenderT = "BRT";
        MainJalveLioMSCopier.FIXTargetT = "PEERT";
        // The log goes to standard output, so logEventOnly writes too.
        MainJalveLioMSCopier.logWriter = new PrintWriter(System.out, true);
        Platform.startup(() -> { });
        // Keeps the JavaFX runtime running when the window is closed.
        Platform.setImplicitExit(false);
        onFx(() -> {
            new MainJalveLioMSCopier().start(new Stage());
            return null;
        });
    }

    @BeforeClass
    public static void start() throws Exception {
        new File(System.getProperty("registry.file")).delete();
        startCopier("S");
    }

    /** The control that the scene binds to the controller under this fx:id. */
    static <T> T field(JalveLioWidgetsController controller, String id) throws Exception {
        // The controls are private fields filled by the FXML loader, so they are read by
        // reflection.
        java.lang.reflect.Field field = JalveLioWidgetsController.class.getDeclaredField(id);
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        T node = (T) field.get(controller);
        return node;
    }

    @Test
    public void windowOpensWithItsThreeTabsAndTheArguments() throws Exception {
        assertTrue(MainJalveLioMSCopier.mainStage.isShowing());
        assertEquals(3, this.<TabPane>field(MainJalveLioMSCopier.controller, "tabpaneBridgeInfo").getTabs().size());
        assertEquals(String.valueOf(MainJalveLioMSCopier.portQuotes), this.<TextField>field(MainJalveLioMSCopier.controller, "txtPortQuotes").getText());
        // The signal file must lie in the APPDATA folder.
        assertTrue(MainJalveLioMSCopier.signalFile.getPath().startsWith(System.getenv("APPDATA") + File.separator));
    }

    @Test
    public void appliedSettingsAreReadBackAtTheNextStartAndABadMultiplierIsRefused() throws Exception {
        onFx(() -> {
            // The applied values are written to the registry, where the second controller reads
            // them.
            this.<TextField>field(MainJalveLioMSCopier.controller, "txtLotMultiplierCurr").setText("25.0");
            this.<TextField>field(MainJalveLioMSCopier.controller, "txtNoncurrency_instruments").setText("XAU/USD");
            this.<CheckBox>field(MainJalveLioMSCopier.controller, "chbHedging").setSelected(true);
            MainJalveLioMSCopier.controller.btnApplyClick(null);
            TextField bad = field(MainJalveLioMSCopier.controller, "txtLotMultiplierCFD");
            bad.setText("1x");
            // The text "1x" turns the field red as soon as it is entered.
            assertTrue(bad.getStyle().contains("red"));
            try {
                MainJalveLioMSCopier.controller.btnApplyClick(null);
            } catch (NumberFormatException refused) {
                // Apply stops at the bad multiplier, before anything is written
            }
            // Closing the sockets frees the ports.
            MainJalveLioMSCopier.controller.getTradeController().disconnectSockets();
            return null;
        });
        String key = MainJalveLioMSCopier.controller.getTradeController().getRegistryKey();
        // Cuts the last two '_'-separated parts from the registry key. For example, "Root_S_12"
        // gives "Root".
        String base = key.substring(0, key.lastIndexOf('_', key.lastIndexOf('_') - 1));
        JalveLioWidgetsController restarted = onFx(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/jalvelio/javafx/fxml/JalveLio4CopierScene.fxml"));
            loader.load();
            JalveLioWidgetsController again = loader.getController();
            again.readPropsFromRegistry(FuncVars.registryRootKey, base);
            return again;
        });
        onFx(() -> {
            assertEquals("25.0", this.<TextField>field(restarted, "txtLotMultiplierCurr").getText());
            assertEquals("XAU/USD", this.<TextField>field(restarted, "txtNoncurrency_instruments").getText());
            // The refused "1x" was never stored, so the field reads back 1000000.0.
            assertEquals("1000000.0", this.<TextField>field(restarted, "txtLotMultiplierCFD").getText());
            assertTrue(this.<CheckBox>field(restarted, "chbHedging").isSelected());
            assertFalse(this.<TextField>field(restarted, "txtLotMultiplierCFD").getStyle().contains("red"));
            return null;
        });
    }
}
