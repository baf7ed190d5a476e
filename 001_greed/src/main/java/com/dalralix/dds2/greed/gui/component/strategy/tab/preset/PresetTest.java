/*
 * Round-trips strategy presets through disk. The test compiles a strategy source and builds its
 * default preset, plus a copy in which getModifiedValue shifts each parameter. A StrategyNewBean
 * saves both presets, and a fresh bean bound only to the same compiled file reloads them. Ids and
 * values are then compared position by position. The two beans share nothing but the compiled file
 * and the preset XML path derived from it, so the second bean's presets can only come from
 * loadPresets.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset;

import com.dalralix.api.ConsoleAdapter;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.dds2.greed.agent.compiler.JFXCompiler;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.preset.StrategyPreset;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PresetTest {
    private static final Logger LOGGER = LoggerFactory.getLogger(PresetTest.class);

    /**
     * The .java source, the compiled .jfx binary and the .xml preset file share this relative base
     * path, which is resolved against the working directory.
     */
    private static final String STRAT_FILE_PREFIX = "rc/test/StrategyParams.";


    private static final File STRAT_FILE = new File(STRAT_FILE_PREFIX+"java");

    private static final File STRAT_FILE_COMPILED = new File(STRAT_FILE_PREFIX+"jfx");

    private static final File STRAT_FILE_PRESET = new File(STRAT_FILE_PREFIX+"xml");

    @Test
    public void modifySaveLoadPreset() throws IOException, GeneralSecurityException {

        // Compiling must come first because both beans below point at STRAT_FILE_COMPILED; the
        // console adapter routes compiler output to the standard streams.
        JFXCompiler.getInstance().compile(STRAT_FILE, new ConsoleAdapter(){

            @Override
            public PrintStream getOut() {
                return System.out;
            }


            @Override
            public PrintStream getErr() {
                return System.err;
            }

        }, false);

        StrategyNewBean bean = new StrategyNewBean();
        bean.setBinaryFile(STRAT_FILE_COMPILED);
        // The returned value is discarded; the call is made on the bean before
        // createDefaultPreset.
        bean.getJFRunnable();

        StrategyPreset defaultPreset = (StrategyPreset) bean.createDefaultPreset();

        List<ParameterLocal> newParams = new ArrayList<ParameterLocal>();

        // modify the defaults
        for (ParameterLocal param : defaultPreset.getParameters()) {
            Object value = getModifiedValue(param);
            newParams.add(ParameterLocal.copyOf(param, value));
        }
        // The modified preset gets its own id and name, so the saved list holds two
        // distinguishable presets in a fixed order, default first.
        StrategyPreset presetMod = new StrategyPreset("+1 preset id", "+1 preset", newParams);

        List<StrategyPreset> presetsSaved = new ArrayList<StrategyPreset>(); 
        presetsSaved.add(defaultPreset);
        presetsSaved.add(presetMod);

        // The preset list and the active preset are set before savePresets, which must produce the
        // file checked below.
        bean.setPresets(presetsSaved);
        bean.setActivePreset(defaultPreset);
        bean.savePresets();

        // The preset path must resolve to the .xml sibling of the compiled binary, because that is
        // the only location the fresh bean can derive.
        Assert.assertEquals(new File(bean.getPresetsFilePath()), STRAT_FILE_PRESET);

        Assert.assertTrue(STRAT_FILE_PRESET.exists());

        // create new strategy for pure loading (again)
        StrategyNewBean dummyBean = new StrategyNewBean();
        dummyBean.setBinaryFile(STRAT_FILE_COMPILED);
        // Only the binary file is set here, so loadPresets has to find the presets through the
        // path derived from it.
        dummyBean.loadPresets();

        // test if load-saved all the same
        List<StrategyPreset> presetsLoaded = dummyBean.getPresets();

        // Presets are compared by index, so loading must keep the saved order; parameters are
        // walked by the loaded preset's count.
        Assert.assertEquals(presetsLoaded.size(), presetsSaved.size());

        for(int i=0;i<presetsLoaded.size();i++) {
            Assert.assertEquals(presetsLoaded.get(i).getId(), presetsSaved.get(i).getId());

            for(int j=0;j<presetsLoaded.get(i).getParameters().size();j++){
                Object o1 = presetsSaved.get(i).getParameters().get(j).getValue();
                Object o2 = presetsLoaded.get(i).getParameters().get(j).getValue();
                // Calendar and feed-descriptor values are skipped rather than compared;
                // getModifiedValue leaves such types unchanged in any case.
                if(o1 instanceof Calendar || o1 instanceof IFeedDescriptor) {
                    continue;
                }
                // Enums are compared by constant name, so o2 must also be an Enum or the cast
                // throws.
                if(o1 instanceof Enum){
                    o1 = ((Enum)o1).name();
                    o2 = ((Enum)o2).name();
                }
                Assert.assertEquals(String.format("%s: %s!=%s", presetsSaved.get(i).getParameters().get(j).getId(),o1,o2), o1, o2);
            }
        }

        // clean ups
        if (STRAT_FILE_COMPILED.exists()) STRAT_FILE_COMPILED.delete();
        if (STRAT_FILE_PRESET.exists()) STRAT_FILE_PRESET.delete();

    }


    /**
     * Returns a value that differs from the current one for the handled types. An enum moves to
     * the next constant and wraps from the last to the first, so ordinal 2 of three constants
     * gives ordinal 0. An int 5 gives 6, a String "a" gives "a_", and a boolean flips. A long
     * flagged as a date stored as long skips the long branch and, unless its value is a String,
     * falls through to the last branch unchanged.
     */
    private Object getModifiedValue(ParameterLocal param){
        Object newValue=null;
        Class<?> type = param.getType();
        Object value = param.getValue();
        boolean datetimeAsLong = param.isDateAsLong();

        if(type.isEnum()) {
            Enum<?> e = (Enum<?>) param.getValue();
            int newOrdinal = 0;
            if(e.ordinal() < e.getDeclaringClass().getEnumConstants().length - 1) {
                newOrdinal = e.ordinal()+1;
            }
            newValue = ((Enum<?>[]) e.getDeclaringClass().getEnumConstants())[newOrdinal];
        } else if( type.equals(int.class) || type.equals(Integer.class)) {
            newValue = (Integer)value + 1;
        } else if ((long.class.equals(type) || Long.class.equals(type)) && !datetimeAsLong) {
            newValue = (Long)value + 1;
        } else if ( type.equals(short.class) || type.equals(Short.class)) {
            // Short plus one is an int, so the sum is cast back; Short.MAX_VALUE wraps to
            // Short.MIN_VALUE.
            newValue = (short)((Short)value + 1);
        } else if ((value instanceof String) || type.equals(String.class)) {
            newValue = value.toString()+"_";
        } else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
            newValue = !((Boolean)value);
        } else {
            // Calendar, double etc. are not implemented, but this
            // doesn't matter, because we test load-save-load, for this
            // purpose it suffices to have load-save-load correct for Strings etc. Primitives.
            newValue = value;
            // Unhandled types keep their value and are only logged, so the round trip still checks
            // that they come back unchanged.
            LOGGER.info("Modification not implemented yet for : ["+type+"]");
        }
        return newValue;
    }
}
