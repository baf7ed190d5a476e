/*
 * Covers the life cycle of user strategies and plugins. A source written to a temporary folder is
 * compiled through CompilerUtils into a .jfx pack beside it, a runnable bean is built from the
 * pack, and JFRunnables starts and stops it under a process id. The compiled probes report back by
 * setting system properties, which the test polls because they run on the platform's threads.
 * Compile errors reach the test through a platform console whose error stream is captured, and
 * presets are saved to an XML file beside the pack and read back.
 */
package com.dalralix.dds2.greed.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.api.impl.ServiceWrapper;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.api.impl.connect.StrategyListener;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableStatus;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.console.PlatformConsoleImpl;
import com.dalralix.dds2.greed.gui.component.strategy.tab.parameter.StrategyParametersPanel;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.util.CompilerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JFRunnablesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects everything the compiler prints as errors; the compile helper routes the console's
     * error stream into it.
     */
    private final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    /**
     * Compiles the source as a strategy; the overload below takes another wrapper, such as a
     * plugin's.
     */
    private boolean compile(String name, String source) throws Exception {
        return compile(name, source, new StrategyWrapper());
    }

    /** The sign-in sets the session's user and ticket. */
    @Before
    public void signIn() {
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "demo1");
        CommonContext.setConfig(CommonContext.TICKET, "ticket");
    }

    private boolean compile(String name, String source, ServiceWrapper wrapper) throws Exception {
        // A console whose getErr writes into the captured buffer is put in the context before each
        // compile, so its errors land there.
        GreedContext.put(GreedContext.PLATFORM_CONSOLE, new PlatformConsoleImpl() {
            private final PrintStream err = new PrintStream(errors, true);

            @Override
            public PrintStream getErr() {
                return err;
            }
        });
        // The file is named after the class, as the Java compiler requires for a public class.
        File file = folder.newFile(name + ".java");
        Files.write(file.toPath(), source.getBytes("UTF-8"));
        wrapper.setSourceFile(file);
        // Returns whether compilation succeeded; on success the pack is expected in the same
        // folder, named after the class with the .jfx extension.
        return CompilerUtils.getInstance().runCompilation(wrapper, false);
    }

    @Test
    public void compiledStrategyRunsWithItsPresetAndStops() throws Exception {
        // The probe subscribes to EUR/USD on start and records its label. It also records the
        // account's user name and a one-second bar whose first close exceeds the second's, with
        // that bar's time modulo the period, and records its label again on stop.
        String source = "import com.dalralix.api.*;\n"
                + "public class Probe implements IStrategy {\n"
                + "  @Configurable(\"Label\") public String label = \"a\";\n"
                + "  public void onStart(IContext c) {\n"
                + "    c.setSubscribedInstruments(java.util.Collections.singleton(Instrument.EURUSD), true);\n"
                + "    System.setProperty(\"probe.started\", label);\n"
                + "  }\n"
                + "  public void onTick(Instrument i, ITick t) {}\n"
                + "  public void onBar(Instrument i, Period p, IBar a, IBar b) {\n"
                + "    if (p == Period.ONE_SEC && a.getClose() > b.getClose()) System.setProperty(\"probe.bar\", p + \" at \" + a.getTime() % p.getInterval());\n"
                + "  }\n"
                + "  public void onMessage(IMessage m) {}\n"
                + "  public void onAccount(IAccount a) { System.setProperty(\"probe.user\", String.valueOf(a.getUserName())); }\n"
                + "  public void onStop() { System.setProperty(\"probe.stopped\", label); }\n"
                + "}\n";
        assertTrue(compile("Probe", source));
        File pack = new File(folder.getRoot(), "Probe.jfx");
        assertTrue(pack.isFile());

        StrategyNewBean bean = StrategyNewBean.createRunnableBean(pack);
        // The single configurable, label, is set to b in the active preset, overriding the default
        // a.
        bean.setConfigurablesAsActivePreset(new Object[] {"b"});
        final CountDownLatch stopped = new CountDownLatch(1);
        // The listener's stopped callback releases the latch on which the stop is awaited.
        long processId = JFRunnables.get().startStrategy(bean, new StrategyListener() {
            public void strategyStarted(long processId) {
            }

            public void strategyStopped(long processId) {
                stopped.countDown();
            }

            public void strategyStartingFailed() {
            }
        });
        // A positive process id means the start was accepted; the refused start below returns 0.
        assertTrue(processId > 0);
        // Started strategies are kept by process id, mapped to the bean that was started.
        assertEquals(bean, JFRunnables.get().getStartedStrategies().get(processId));
        // Up to 100 polls of 20 ms, 2 s in all.
        for (int i = 0; i < 100 && System.getProperty("probe.started") == null; i++) {
            Thread.sleep(20);
        }
        // The value b shows the preset was applied before onStart ran.
        assertEquals("b", System.getProperty("probe.started"));
        // it runs as the signed-in user and gets the ask and bid bars of the periods that close
        assertEquals("demo1", waitFor("probe.user"));
        // A remainder of 0 shows the one-second bar begins on a whole second.
        assertEquals("ONE_SEC at 0", waitFor("probe.bar"));

        // Stopping runs the probe's onStop and calls strategyStopped on the listener.
        JFRunnables.get().stopStrategy(processId);
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && System.getProperty("probe.stopped") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("b", System.getProperty("probe.stopped"));
        // A stopped strategy is removed from the map of started ones.
        assertFalse(JFRunnables.get().getStartedStrategies().containsKey(processId));
    }

    @Test
    public void aStrategyThatCannotSignInIsReportedAsNotStarted() throws Exception {
        assertTrue(compile("Idle", "public class Idle implements com.dalralix.api.IStrategy {\n"
                + "  public void onStart(com.dalralix.api.IContext c) {}\n"
                + "  public void onTick(com.dalralix.api.Instrument i, com.dalralix.api.ITick t) {}\n"
                + "  public void onBar(com.dalralix.api.Instrument i, com.dalralix.api.Period p, com.dalralix.api.IBar a, com.dalralix.api.IBar b) {}\n"
                + "  public void onMessage(com.dalralix.api.IMessage m) {}\n"
                + "  public void onAccount(com.dalralix.api.IAccount a) {}\n"
                + "  public void onStop() {}\n"
                + "}\n"));
        // Idle.jfx was written by the successful compile just above.
        StrategyNewBean bean = StrategyNewBean.createRunnableBean(new File(folder.getRoot(), "Idle.jfx"));
        // another user with no ticket cannot sign in to run it
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "demo2");
        // A different account with an empty ticket cannot sign in; the sign-in before each test
        // restores demo1 and its ticket.
        CommonContext.setConfig(CommonContext.TICKET, "");
        CountDownLatch failed = new CountDownLatch(1);
        long processId = JFRunnables.get().startStrategy(bean, new StrategyListener() {
            public void strategyStarted(long processId) {
            }

            public void strategyStopped(long processId) {
            }

            public void strategyStartingFailed() {
                failed.countDown();
            }
        });
        // A refused start returns 0 as the process id.
        assertEquals(0, processId);
        // The count is already 0 when startStrategy returns, so the failure callback runs before
        // the call ends.
        assertEquals(0, failed.getCount());
        // The bean is left in the stopped state.
        assertEquals(JFRunnableStatus.STOPPED, bean.getStatus());
    }

    @Test
    public void compileErrorIsReportedAndNoPackWritten() throws Exception {
        // A syntax error makes runCompilation return false.
        assertFalse(compile("Broken", "public class Broken implements com.dalralix.api.IStrategy { int x = ; }"));
        assertFalse(new File(folder.getRoot(), "Broken.jfx").exists());
        // The compiler's message, with file name and line, is in the captured stream; the buffer
        // also serves as the assertion's failure message.
        assertTrue(errors.toString(), errors.toString().contains("Broken.java:1: error"));
    }

    @Test
    public void sourceThatIsNoStrategyIsRefused() throws Exception {
        // The source compiles but implements no IStrategy, so compilation reports failure and
        // writes no pack.
        assertFalse(compile("Plain", "public class Plain { }"));
        assertFalse(new File(folder.getRoot(), "Plain.jfx").exists());
        assertTrue(errors.toString(), errors.toString().contains("does not implement IStrategy"));
    }

    @Test
    public void pluginRunsWithItsPresetHearsParameterChangesAndStops() throws Exception {
        String source = "import com.dalralix.api.*;\nimport com.dalralix.api.plugins.*;\n"
                + "public class Counter extends Plugin {\n"
                + "  @Configurable(\"Count\") public int count = 1;\n"
                + "  public void onStart(IPluginContext c) {\n"
                + "    c.addConfigurationChangeListener(\"count\", e -> System.setProperty(\"counter.changed\", String.valueOf(e.getNewValue())));\n"
                + "    System.setProperty(\"counter.started\", String.valueOf(count));\n"
                + "  }\n"
                + "  public void onStop() { System.setProperty(\"counter.stopped\", \"yes\"); }\n"
                + "}\n";
        // Passing a PluginWrapper makes the same helper compile the source as a plugin.
        PluginWrapper wrapper = new PluginWrapper();
        assertTrue(compile("Counter", source, wrapper));
        PluginBean bean = new PluginBean(wrapper);
        // The first user parameter is count; it is set to 5 and then applied to the bean.
        bean.getActivePreset().getUserParams().get(0).setValue(5);
        bean.updateFieldsFromActivePreset();

        // Plugins are started through JFRunnables and stopped through the same stopStrategy as
        // strategies.
        long processId = JFRunnables.get().startPlugin(bean, false, null);
        assertTrue(processId > 0);
        assertEquals("5", waitFor("counter.started"));
        bean.getActivePreset().getUserParams().get(0).setValue(7);
        bean.updateFieldsFromActivePreset();
        // Read without waiting, so applying the preset must call the plugin's change listener
        // before it returns.
        assertEquals("7", System.getProperty("counter.changed"));
        JFRunnables.get().stopStrategy(processId);
        assertEquals("yes", waitFor("counter.stopped"));
    }

    /**
     * Polls a system property every 20 ms up to 250 times, 5 s in all, and returns its value, or
     * null if it was never set. The properties stay set for the rest of the JVM, so each probe
     * uses its own names.
     */
    private static String waitFor(String property) throws InterruptedException {
        for (int i = 0; i < 250 && System.getProperty(property) == null; i++) {
            Thread.sleep(20);
        }
        return System.getProperty(property);
    }

    @Test
    public void presetsAreSavedBesideThePackAndLoadedAgain() throws Exception {
        assertTrue(compile("Preset", "public class Preset implements com.dalralix.api.IStrategy {\n"
                + "  @com.dalralix.api.Configurable(\"Period\") public int period = 10;\n"
                + "  @com.dalralix.api.Configurable(\"Side\") public com.dalralix.api.OfferSide side = com.dalralix.api.OfferSide.BID;\n"
                + "  @com.dalralix.api.Configurable(value = \"MA type\", options = {\"SMA\", \"EMA\"}) public String maType = \"SMA\";\n"
                + "  public void onStart(com.dalralix.api.IContext c) {}\n"
                + "  public void onTick(com.dalralix.api.Instrument i, com.dalralix.api.ITick t) {}\n"
                + "  public void onBar(com.dalralix.api.Instrument i, com.dalralix.api.Period p, com.dalralix.api.IBar a, com.dalralix.api.IBar b) {}\n"
                + "  public void onMessage(com.dalralix.api.IMessage m) {}\n"
                + "  public void onAccount(com.dalralix.api.IAccount a) {}\n"
                + "  public void onStop() {}\n"
                + "}\n"));
        File pack = new File(folder.getRoot(), "Preset.jfx");
        StrategyNewBean bean = StrategyNewBean.createRunnableBean(pack);
        // Values in the order the configurables are declared: period, side, MA type.
        bean.setConfigurablesAsActivePreset(new Object[] {25, com.dalralix.api.OfferSide.ASK, "EMA"});
        // Saving writes Preset.xml beside Preset.jfx.
        bean.savePresets();
        assertTrue(new File(folder.getRoot(), "Preset.xml").isFile());

        StrategyNewBean loaded = StrategyNewBean.createRunnableBean(pack);
        // A fresh bean from the same pack reads the saved file and has two presets; the second one
        // holds the saved values 25, ASK and EMA.
        assertEquals(2, loaded.getPresets().size());
        loaded.setActivePreset(loaded.getPresets().get(1));
        // A new strategy instance whose configurable fields the active preset then sets, as the
        // field reads below check.
        com.dalralix.api.IStrategy strategy = loaded.getJFRunnable(false);
        loaded.applyActivePreset(strategy);
        assertEquals(25, strategy.getClass().getField("period").get(strategy));
        assertEquals("ASK", String.valueOf(strategy.getClass().getField("side").get(strategy)));
        // the parameters dialog offers the annotation's options, with the preset's value chosen
        JComboBox<?> maType = (JComboBox<?>) new StrategyParametersPanel(loaded.getActivePreset().getParameters()).getComponent(5);
        assertEquals(2, maType.getItemCount());
        assertEquals("EMA", maType.getSelectedItem());
    }
}
