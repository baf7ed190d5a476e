package com.dalralix.dds2.greed.gui;

import com.dalralix.ui.l10n.format.INumberFormatLocalizable;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * A unit that order amounts are entered in (millions, thousands, ounces, contracts ...): its lot
 * in base units, limits, step, precision and formats.
 */
public interface IAmountUnits extends INumberFormatLocalizable {

    String getName();

    String getTitle();

    String getLabelKey();

    String getTotalLabelKey();

    /** How many base units one entered unit stands for. */
    BigDecimal getLot();

    BigDecimal getDefaultAmount();

    BigDecimal getDefaultMaxAmount();

    BigDecimal[] getDefaultAmounts();

    BigDecimal getMinAmountLimit();

    BigDecimal getMaxAmountLimit();

    BigDecimal getAmountStepSize();

    /** The number of fraction digits an amount may have. */
    BigDecimal getAmountPrecision();

    BigDecimal getLotAmount(BigDecimal amount);

    DecimalFormat getFormat();

    DecimalFormat getShortFormat();

    String getDescription(String amount);

    String getDescription(String amount, DecimalFormat format);

    String getFormatedAmount(BigDecimal amount);

    String getFormatedVersatileAmount(BigDecimal amount);

    String getExtendedFormatedAmount(BigDecimal amount);

    String getExtendedVersatileAmount(BigDecimal amount);

    String getFormatedLotAmount(BigDecimal amount);

    String getExtendedFormatedLotAmount(BigDecimal amount);
}
