/*
 * Checks that extern inputs read from an MQL4 source come back with their edited values after
 * presets are saved for that source. A minimal strategy class, named like the .mq4 file, is
 * compiled first. The properties read from the MQL source then feed a ConnectorBean, and the
 * default preset is saved together with one edited copy. Finally the properties are read again
 * from the same source.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset.mq4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.converter.properties.ConnectorProperties;
import com.dalralix.converter.properties.IConnectorParam;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.util.CompilerUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectorPresetsControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the value of the first strategy parameter with exactly this name, or null when none
     * matches, so a missing input shows up as an assertion failure against null.
     */
    private static Object value(ConnectorProperties properties, String name) {
        for (IConnectorParam param : properties.getStrategyParams()) {
            if (param.getName().equals(name)) {
                return param.getValue();
            }
        }
        return null;
    }

    @Test
    public void aPresetSavedForAnMqlSourceGivesItsValuesBack() throws Exception {
        // the connector's pack beside its MQL source
        File java = folder.newFile("Trend.java");
        // Every callback of the strategy interface gets an empty body so the class compiles, and
        // the compilation result is asserted before the MQL file is written.
        Files.write(java.toPath(), ("public class Trend implements com.dalralix.api.IStrategy {\n"
                + "  public void onStart(com.dalralix.api.IContext c) {}\n"
                + "  public void onTick(com.dalralix.api.Instrument i, com.dalralix.api.ITick t) {}\n"
                + "  public void onBar(com.dalralix.api.Instrument i, com.dalralix.api.Period p, com.dalralix.api.IBar a, com.dalralix.api.IBar b) {}\n"
                + "  public void onMessage(com.dalralix.api.IMessage m) {}\n"
                + "  public void onAccount(com.dalralix.api.IAccount a) {}\n"
                + "  public void onStop() {}\n}\n").getBytes("UTF-8"));
        StrategyWrapper wrapper = new StrategyWrapper();
        wrapper.setSourceFile(java);
        assertTrue(CompilerUtils.getInstance().runCompilation(wrapper, false));
        File mql = folder.newFile("Trend.mq4");
        StringBuilder source = new StringBuilder("extern int Period = 14; // bars\nextern double Lots = 0.1;\nint start() { return(0); }\n");
        Files.write(mql.toPath(), source.toString().getBytes("UTF-8"));

        ConnectorProperties read = ConnectorPresetsController.getPresetProperties(mql, source, true);
        // The expected values are boxed for assertEquals(Object, Object), so the value read must
        // be an Integer 14 and a Double 0.1; a Long or a Float would not be equal.
        assertEquals(14, value(read, "Period"));
        assertEquals(0.1, value(read, "Lots"));

        ConnectorBean bean = new ConnectorBean(read, mql);
        List<ParameterLocal> edited = new ArrayList<>();
        for (ParameterLocal parameter : bean.getActivePreset().getParameters()) {
            // Copies each parameter of the active preset, changing only Period to 20 and keeping
            // every other value.
            edited.add(ParameterLocal.copyOf(parameter, "Period".equals(parameter.getName()) ? 20 : parameter.getValue()));
        }
        new ConnectorPresetsController().savePresets(bean,
                Arrays.asList(bean.getActivePreset(), new ConnectorPreset("mine", "Mine", edited)));

        ConnectorProperties again = ConnectorPresetsController.getPresetProperties(mql, source, true);
        assertEquals(20, value(again, "Period"));
        assertEquals(0.1, value(again, "Lots"));
    }
}
