/*
 * Strategy node for a VJFStrategyBean that reports the STRATEGY source type, adds the download
 * date to its tooltip, and allows a name five characters shorter than its superclass does.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.dds2.greed.agent.strategy.bean.VJFStrategyBean;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;

import java.text.SimpleDateFormat;

public class VJFStrategyNode extends StrategyTreeNode {
    
    VJFStrategyNode(VJFStrategyBean strategyBean, WorkspaceTreeNode parent) {
        super(strategyBean, parent);
    }
    
    /**
     * One formatter is shared by every instance and gives day, month and four-digit year separated
     * by dots.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    
    @Override
    public ServiceSourceType getServiceSourceType() {
        return ServiceSourceType.STRATEGY;
    }
    
    @Override
    public String getToolTipText() {
        return getName() + " - " + DATE_FORMAT.format(((VJFStrategyBean)getBean()).getDownloadDate());
    }
    
    @Override
    protected int getMaxNameLength() {
        return super.getMaxNameLength() - 5;
    }

}
