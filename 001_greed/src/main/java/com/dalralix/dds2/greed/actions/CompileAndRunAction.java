/*
 * Compiles the wrapper's source in doAction and keeps the outcome in success, which updateGuiAfter
 * reads afterwards, so the two steps must run in that order. On success the wrapper, and for a
 * runnable tree node its bean, is pointed at the pack beside the source. A custom indicator is
 * then enabled, and a strategy is started only when run is set.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.api.impl.ServiceWrapper;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.api.impl.connect.StrategyListener;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableBean;
import com.dalralix.dds2.greed.gui.component.tree.nodes.AbstractServiceTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.JFRunnableTreeNode;
import com.dalralix.dds2.greed.util.CompilerUtils;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

import java.awt.Frame;
import java.io.File;

/**
 * Compiles the source of a tree node off the event thread and, when asked and the compile
 * succeeded, starts the strategy from the new pack. A failed compile tells the listener that the
 * start failed.
 */
public class CompileAndRunAction extends AppActionEvent {

    private static final long serialVersionUID = 1L;

    private final ServiceWrapper serviceWrapper;
    private final AbstractServiceTreeNode<?> node;
    private final boolean run;
    private final StrategyListener listener;
    private final String presetName;
    /**
     * Written by doAction and read by updateGuiAfter. It stays false if updateGuiAfter runs
     * without a compile before it.
     */
    private boolean success;

    /**
     * Leaves presetName null, and startStrategy receives it as is.
     */
    public CompileAndRunAction(Object source, ServiceWrapper serviceWrapper, AbstractServiceTreeNode<?> node, boolean run,
            StrategyListener listener) {
        this(source, serviceWrapper, node, run, listener, null);
    }

    public CompileAndRunAction(Object source, ServiceWrapper serviceWrapper, AbstractServiceTreeNode<?> node, boolean run,
            StrategyListener listener, String presetName) {
        // There is no GUI step before the compile, and updateGuiAfter must run so the outcome is
        // reported.
        super(source, false, true);
        this.serviceWrapper = serviceWrapper;
        this.node = node;
        this.run = run;
        this.listener = listener;
        this.presetName = presetName;
    }

    @Override
    public void doAction() {
        success = CompilerUtils.getInstance().runCompilation(serviceWrapper, false);
    }

    @Override
    public void updateGuiAfter() {
        // A failed compile changes neither the wrapper nor the bean, so whatever binary they held
        // stays set.
        if (!success) {
            if (listener != null) {
                listener.strategyStartingFailed();
            }
            return;
        }
        File binaryFile = compiledFile(serviceWrapper.getSourceFile());
        serviceWrapper.setBinaryFile(binaryFile);
        if (node instanceof JFRunnableTreeNode) {
            JFRunnableBean<?, ?> bean = ((JFRunnableTreeNode<?, ?>) node).getBean();
            if (bean != null) {
                bean.setBinaryFile(binaryFile);
                // File.lastModified gives 0 when the pack does not exist.
                bean.setLastModifiedDate(binaryFile.lastModified());
            }
        }
        if (serviceWrapper instanceof CustIndicatorWrapper) {
            IndicatorsProvider.getInstance().enableIndicator((CustIndicatorWrapper) serviceWrapper,
                    NotificationUtilsProvider.getNotificationUtils());
        }
        // Indicators are never started here, and a strategy wrapper with run false is only
        // compiled.
        if (run && serviceWrapper instanceof StrategyWrapper) {
            JFRunnables.get().startStrategy((Frame) GreedContext.get(GreedContext.CLIENT_GUI), binaryFile, listener, presetName);
        }
    }

    /** The pack the compiler writes beside the source. */
    static File compiledFile(File sourceFile) {
        String name = sourceFile.getName();
        // Only the last extension is replaced, so a.b.java gives a.b.jfx. A dot at index 0 is
        // kept, so .hidden gives .hidden.jfx, and a name without a dot just gets .jfx added.
        int dot = name.lastIndexOf('.');
        return new File(sourceFile.getAbsoluteFile().getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".jfx");
    }
}
