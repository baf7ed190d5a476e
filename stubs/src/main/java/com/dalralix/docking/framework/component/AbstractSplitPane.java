// Stand-in for the docking library's split pane: a JSplitPane that opens at a given share of its size.
package com.dalralix.docking.framework.component;

import javax.swing.JSplitPane;

public abstract class AbstractSplitPane extends JSplitPane {

    private static final long serialVersionUID = 1L;

    /** Share of the first component still to be applied at the first layout, or -1. */
    private double proportion = -1;

    public void setProportion(double proportion) {
        this.proportion = proportion;
        setResizeWeight(proportion);
    }

    /** The share of the first component: the one asked for until the pane is laid out, then the one shown. */
    public double getProportion() {
        int size = (getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight()) - getDividerSize();
        if (proportion >= 0 || size <= 0) {
            return proportion;
        }
        return Math.max(0, Math.min(1, getDividerLocation() / (double) size));
    }

    @Override
    public void doLayout() {
        if (proportion >= 0 && getWidth() > 0 && getHeight() > 0) {
            double share = proportion;
            proportion = -1;
            setDividerLocation(share);
        }
        super.doLayout();
    }
}
