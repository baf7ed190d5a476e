// Stand-in for the UI library's pie chart slice: its id, name, value (sizes the slice), value shown and share.
package com.dalralix.ui.components.piechart;

import java.math.BigDecimal;

public interface IPieChartData {

    String getID();

    String getName();

    BigDecimal getValue();

    BigDecimal getValueToShow();

    void setPercentage(BigDecimal percentage);

    BigDecimal getPercentage();

    /** Builds the slice's text again (after a change of value, share or number format). */
    void reinitString();
}
