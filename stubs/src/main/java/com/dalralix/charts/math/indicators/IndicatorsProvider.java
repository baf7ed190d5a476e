// Stand-in for the charts library's indicator registry (outside code): which indicators the charts offer.
package com.dalralix.charts.math.indicators;

import com.dalralix.api.Period;
import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.api.impl.History;
import com.dalralix.api.impl.IndicatorContext;
import com.dalralix.api.impl.IndicatorHolder;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in computes no indicators, so it offers none of its own: its list holds the custom indicators that are
 * enabled, by the upper-case name of their compiled file.
 */
public class IndicatorsProvider {
    private static final IndicatorsProvider INSTANCE = new IndicatorsProvider();

    private final Map<File, String> customIndicators = new ConcurrentHashMap<>();
    /** The wrapper that each listed custom indicator was enabled from, by its name. */
    private final Map<String, CustIndicatorWrapper> customIndicatorWrappers = new ConcurrentHashMap<>();

    public static IndicatorsProvider getInstance() {
        return INSTANCE;
    }

    /** No indicator of the stand-in is deprecated. */
    public static boolean isIndicatorDeprecated(String name) {
        return false;
    }

    /** The period an indicator is fixed to, or null when it follows its chart; none is fixed here. */
    public static Period getIndicatorCustomPeriod(String name) {
        return null;
    }

    public Collection<String> getAllNames() {
        return new ArrayList<>(customIndicators.values());
    }

    /** The names of the custom indicators, in upper case. */
    public Collection<String> getCustomIndicatorNames() {
        return getAllNames();
    }

    /** The description of a listed indicator, or null. */
    public IndicatorInfo getRegisteredIndicatorInfo(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        return customIndicators.containsValue(upper) ? new IndicatorInfo(upper, upper, "") : null;
    }

    /** An indicator object; the stand-in computes none, so there is none to load. */
    public IIndicator getIndicator(String name) {
        return null;
    }

    /**
     * A holder for the listed indicator of that name in the given context, or null when no such indicator is listed.
     */
    public IndicatorHolder getIndicatorHolder(String name, History history, Object notificationUtils,
                                              IndicatorContext indicatorContext) {
        IndicatorInfo info = getRegisteredIndicatorInfo(name);
        return info == null ? null : new IndicatorHolder(() -> info, indicatorContext);
    }

    /** The class of a built-in indicator; the stand-in has no built-in indicators. */
    public Class<? extends IIndicator> getBuiltInIndicatorClass(String name) {
        return null;
    }

    public boolean isEnabledOnCharts(String name) {
        return customIndicators.containsValue(name.toUpperCase(Locale.ROOT));
    }

    public boolean isCustomIndicatorEnabled(File binaryFile) {
        return customIndicators.containsKey(binaryFile);
    }

    public String getCustomIndicatorName(File binaryFile) {
        return customIndicators.get(binaryFile);
    }

    /** The wrapper of the listed custom indicator of that name, or null. */
    public CustIndicatorWrapper getCustomIndicatorWrapperByName(String name) {
        return customIndicatorWrappers.get(name.toUpperCase(Locale.ROOT));
    }

    /**
     * Lists the custom indicator of the wrapper's compiled file under the upper-case name of that file; answers the
     * name, or null when the wrapper has no compiled file.
     */
    public String enableIndicator(CustIndicatorWrapper wrapper, Object notificationUtils) {
        File binaryFile = wrapper.getBinaryFile();
        if (binaryFile == null) {
            return null;
        }
        String fileName = binaryFile.getName();
        String name = (fileName.lastIndexOf('.') > 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName)
                .toUpperCase(Locale.ROOT);
        customIndicators.put(binaryFile, name);
        customIndicatorWrappers.put(name, wrapper);
        return name;
    }

    /** Takes the custom indicator out of the list; answers its name, or null when it was not there. */
    public String disableIndicator(File binaryFile) {
        String name = binaryFile == null ? null : customIndicators.remove(binaryFile);
        if (name != null) {
            customIndicatorWrappers.remove(name);
        }
        return name;
    }
}
