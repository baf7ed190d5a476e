package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.impl.JFRunnableWrapper;
import com.dalralix.dds2.greed.agent.strategy.StrategyRunParameter;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableBean;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;

import java.io.File;
import java.util.List;

/**
 * Node of a strategy or plugin: its wrapper (files), its bean and its run state, locally by
 * process id or on the strategy server by remote process id.
 */
public abstract class JFRunnableTreeNode<B extends JFRunnableBean<?, ?>, W extends JFRunnableWrapper<?>>
        extends AbstractServiceTreeNode<W> {

    private final B bean;
    private volatile boolean starting;
    private volatile boolean running;
    private long runningStrategyId;
    private String remoteProcessId;
    private List<StrategyRunParameter> remoteParameters;
    private boolean removeOnTerminate;

    @SuppressWarnings("unchecked")
    protected JFRunnableTreeNode(JFRunnableWrapper<?> wrapper, B bean, WorkspaceTreeNode parent) {
        super((W) wrapper, parent);
        this.bean = bean;
    }

    public B getBean() {
        return bean;
    }

    @Override
    public int getId() {
        return bean.getId();
    }

    public ServiceSourceType getServiceSourceType() {
        return ServiceSourceType.STRATEGY;
    }

    public boolean isStarting() {
        return starting;
    }

    public void setStarting(boolean starting) {
        this.starting = starting;
    }

    /** Shown as initializing while the start is under way. */
    public boolean isInitializing() {
        return starting;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public long getRunningStrategyId() {
        return runningStrategyId;
    }

    public void setRunningStrategyId(long runningStrategyId) {
        this.runningStrategyId = runningStrategyId;
    }

    public boolean isRunningRemotely() {
        return remoteProcessId != null;
    }

    public String getRemoteProcessId() {
        return remoteProcessId;
    }

    /** Marks the node as running on the strategy server under that process id, or not (null). */
    public void setRemoteProcessId(String remoteProcessId, List<StrategyRunParameter> remoteParameters) {
        this.remoteProcessId = remoteProcessId;
        this.remoteParameters = remoteParameters;
    }

    public List<StrategyRunParameter> getRemoteParameters() {
        return remoteParameters;
    }

    public boolean isRemoveOnTerminate() {
        return removeOnTerminate;
    }

    public void setRemoveOnTerminate(boolean removeOnTerminate) {
        this.removeOnTerminate = removeOnTerminate;
    }

    /** A node with a Java source can be opened in the editor; one with only a pack cannot. */
    public boolean isEditable() {
        File source = wrapper != null ? wrapper.getSourceFile() : bean.getSourceFile();
        return source != null && source.getName().endsWith(".java");
    }
}
