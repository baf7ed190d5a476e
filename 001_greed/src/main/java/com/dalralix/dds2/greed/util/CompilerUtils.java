/*
 * Compiles user service sources. runCompilation maps a service wrapper to a source type and hands
 * its source file to the shared JFXCompiler, together with the platform console from GreedContext.
 * A static helper copies parameter values into connector properties by name. Instances come from a
 * lazily created singleton.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.api.impl.JStoreRemoteStrategyWrapper;
import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.api.impl.ServiceWrapper;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.api.impl.VJFStrategyWrapper;
import com.dalralix.converter.properties.ConnectorProperties;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.compiler.JFXCompiler;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.console.PlatformConsoleImpl;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompilerUtils implements ICompilerUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(CompilerUtils.class);

    /**
     * Created on the first getInstance call and then reused; the private constructor keeps other
     * classes from making their own instances.
     */
    private static CompilerUtils instance = null;

    private CompilerUtils() {
    }

    public static CompilerUtils getInstance() {
        if (instance == null) {
            instance = new CompilerUtils();
        }
        return instance;
    }

    /**
     * The connector's properties with the values of the given parameters, matched by name.
     */
    public static ConnectorProperties getUpdatedConnectorProperties(ConnectorProperties properties,
            List<ParameterLocal> parameters) {
        // Each parameter is written into the same properties object in list order, and that same
        // object is returned rather than a new one.
        for (ParameterLocal parameter : parameters) {
            properties.setParamValue(parameter.getName(), parameter.getValue());
        }
        return properties;
    }

    /**
     * Runs compilation for java source files. For VJForex and JStore remote
     * strategies it is always successful.
     *
     * @param serviceWrapper the service to compile
     * @param obfuscate passed on to the compiler
     * @return true if compilation succeeded or it is not required
     */
    public boolean runCompilation(final ServiceWrapper serviceWrapper, final boolean obfuscate) {
        // These two wrapper kinds are tested before the type dispatch, so they return true without
        // reading a source file or calling the compiler.
        if ((serviceWrapper instanceof VJFStrategyWrapper) || (serviceWrapper instanceof JStoreRemoteStrategyWrapper)) {
            return true;
        }

        ServiceSourceType sourceType = null;
        if (serviceWrapper instanceof StrategyWrapper) {
            sourceType = ServiceSourceType.STRATEGY;
        } else if (serviceWrapper instanceof PluginWrapper) {
            sourceType = ServiceSourceType.PLUGIN;
        } else if (serviceWrapper instanceof CustIndicatorWrapper) {
            sourceType = ServiceSourceType.INDICATOR;
        }
        // Any other wrapper type is rejected with an error log and false, so the compiler is never
        // called without a known source type.
        if (sourceType == null) {
            LOGGER.error("Unknown service source type");
            return false;
        }

        // The console is taken from the shared context and cast to the concrete implementation the
        // compiler is given; the compiler's result is returned unchanged.
        final PlatformConsoleImpl console = (PlatformConsoleImpl) GreedContext.get(GreedContext.PLATFORM_CONSOLE);
        return JFXCompiler.getInstance().compile(serviceWrapper.getSourceFile(),
                sourceType,
                console,
                obfuscate,
                null,
                false);
    }

}
