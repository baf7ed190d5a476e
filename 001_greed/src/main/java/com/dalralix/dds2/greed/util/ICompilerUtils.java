package com.dalralix.dds2.greed.util;

import com.dalralix.api.impl.ServiceWrapper;

/**
 * Compiles the source of a strategy, indicator or plugin to its pack.
 */
public interface ICompilerUtils {

    boolean runCompilation(ServiceWrapper serviceWrapper, boolean obfuscate);
}
