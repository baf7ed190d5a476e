/*
 * Integer spinner for a trailing step with a maximum of 10000. Its minimum is 4, raised to 10 in
 * demo or live mode.
 */
package com.dalralix.dds2.greed.gui.util.spinners;

import com.dalralix.dds2.greed.GreedContext;

public class TrailingStepJSpinner extends CommonJSpinner {
    private static final long serialVersionUID = 1L;
    private static final int MAX_TRAILING_STEP = 10000;
    /**
     * Not final, because the static block may overwrite it; the value is fixed once, when the
     * class loads.
     */
    private static int MIN_TRAILING_STEP = 4;
    
    static {
        if (GreedContext.isDemo() || GreedContext.isLive()) {
            MIN_TRAILING_STEP = 10;
        }
    }
    
    public TrailingStepJSpinner(double value) {
        super(value, MIN_TRAILING_STEP, MAX_TRAILING_STEP, 1.0, 1, false, false);
    }
}
