package com.dalralix.dds2.greed.gui.component.widget.instant;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.dds2.greed.gui.component.ticker.DailyChangeUtils;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Panel which shows instrument name label, instrument desription label and daily change info.
 * 
 */
public class CurrencyPairPanel extends CommonPanel {

    /** Instrument */
    private Instrument instrument;
    /** Instrument name */
    private CommonLabel instrumentName;
    /** Instrument description */
    private CommonLabel instrumentDescription;
    /** Daily change info label */
    private CommonLabel dailyChange;

    /** Timer that 'retick' the dailyChange label */
    private Timer timer;

    /** Show instrument description? */
    private boolean showDescription;
    /** Show daily change? */
    private boolean showDailyChange;



    /**
     * Default constructor. Daily change and description shown
     */
    public CurrencyPairPanel() {
        this(true, true);
    }



    /**
     * Constructor.
     * @param showDailyChange show daily change?
     * @param showDescription show instrument description?
     */
    public CurrencyPairPanel(boolean showDailyChange, boolean showDescription) {
        // Both flags must be set before init(), which reads them to choose the layout and whether
        // to start the timer.
        this.showDailyChange = showDailyChange;
        this.showDescription = showDescription;
        // init() calls the overridable create methods, so overrides run before subclass fields are
        // initialised.
        init();
    }



    private void init() {
        setLayout(new BorderLayout());
        setLafPropertyBackground("CommonComboBox.background");
        setBorder(createBorder());

        instrumentName = createNameLabel();
        instrumentDescription = createDescriptionLabel();
        dailyChange = createDailyChangeLabel();

        JComponent bottomPanel = new TransparentPanel(new GridBagLayout());
        bottomPanel.setAlignmentX(LEFT_ALIGNMENT);
        GridBagConstraints gbc = new GridBagConstraints();

        if (showDescription) {
            gbc.anchor = GridBagConstraints.WEST;
            // Weight 1 lets the description take all spare width, which pushes the daily change to
            // the right edge. With the description hidden, no column has weight, so GridBagLayout
            // centres the daily change label instead.
            gbc.weightx = 1.0;
            bottomPanel.add(instrumentDescription, gbc);
        }

        if (showDailyChange) {
            gbc.anchor = GridBagConstraints.EAST;
            gbc.weightx = 0.0;
            gbc.gridx = 1;
            // Adds 5 px to the daily change label's width.
            gbc.ipadx = 5;
            bottomPanel.add(dailyChange, gbc);
        }

        add(instrumentName, BorderLayout.CENTER);

        // The bottom row is added only if it has something to show.
        if (showDescription || showDailyChange) {
            add(bottomPanel, BorderLayout.SOUTH);
        }

        // Runs with no instrument yet, so both labels start empty.
        updateText();
        startTimer();
    }



    /**
     * Creates name label.
     * 
     * @return name label instance.
     */
    protected CommonLabel createNameLabel() {
        CommonLabel instrumentName = new CommonLabel();
        instrumentName.setLafPropertyFont("CommonComboBox.bigCurrencyComboFont");
        instrumentName.setLafPropertyForeground("CommonLabel.defaultForeground");
        instrumentName.setAlignmentX(LEFT_ALIGNMENT);
        return instrumentName;
    }



    /**
     * Creates description label.
     * 
     * @return description label instance.
     */
    protected CommonLabel createDescriptionLabel() {
        CommonLabel instrumentDescription = new CommonLabel();
        instrumentDescription.setLafPropertyFont("CommonLabel.font");
        instrumentDescription.setLafPropertyForeground("CommonComboBox.listSelectionBackground");
        instrumentDescription.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        return instrumentDescription;
    }



    /**
     * Creates dailyChange CommonLabel.
     * 
     * @return dailyChange CommonLabel instance.
     */
    protected CommonLabel createDailyChangeLabel() {
        CommonLabel dailyChange = new CommonLabel("", SwingConstants.RIGHT);
        dailyChange.setLafPropertyFont("CommonLabel.font");
        dailyChange.setLafPropertyForeground("CommonComboBox.listSelectionBackground");
        return dailyChange;
    }



    /**
     * Creates border.
     * 
     * @return border
     */
    protected Border createBorder() {
        return BorderFactory.createEmptyBorder(2, 0, 0, 0);
    }



    /**
     * Sets font key for currency label.
     * 
     * @param fontKey key
     */
    public void setCurrencyFontKey(String fontKey) {
        instrumentName.setLafPropertyFont(fontKey);
    }



    /**
     * Sets font key for descritpion label.
     * 
     * @param fontKey key
     */
    public void setDescriptionFontKey(String fontKey) {
        instrumentDescription.setLafPropertyFont(fontKey);
    }



    /**
     * @return instrument name label font
     */
    public Font getCurrencyFont() {
        return instrumentName.getFont();
    }



    /**
     * @return instrument description label font
     */
    public Font getDescriptionFont() {
        return instrumentDescription.getFont();
    }



    /**
     * Updates name labels text
     */

    protected void updateText() {

        if (instrument == null) {
            instrumentName.setText("");
            instrumentDescription.setText("");
            return;
        }

        instrumentName.setText(instrument.toString());
        IFinancialInstrument financialInstrument = InstrumentUtils.getFinancialInstrument(instrument);

        if (financialInstrument == null) {
            return;
        }

        instrumentDescription.setText(financialInstrument.getDescription());
    }



    /**
     * Getter for instrument.
     * 
     * @return instrument
     */
    public Instrument getInstrument() {
        return instrument;
    }



    /**
     * Setter for instrument.
     * 
     * @param instrument instrument
     */
    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
        updateText();
    }



    /**
     * Stops the daily change timer.
     */
    public void dispose() {
        // Owners must call this; a running timer keeps firing every 500 ms and keeps this panel
        // referenced.
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
    }



    /**
     * Starts timer which shows daily change.
     */
    private void startTimer() {
        if (!showDailyChange) {
            return;
        }
        // The Swing timer fires on the event dispatch thread every 500 ms. Nothing happens until
        // an instrument is set; after setInstrument the new instrument is picked up within one
        // tick.
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (instrument != null) {
                    DailyChangeUtils.DailyChangeInfo info = DailyChangeUtils.getDailyChangeInfo(instrument);
                    dailyChange.setText(info.getText());
                    dailyChange.setIcon(info.getIcon());
                    dailyChange.setForeground(info.getColor());
                    // Text and icon width can change on each tick, so the layout is redone.
                    revalidate();
                    repaint();
                }
            }
        });
        timer.start();
    }

}/* CurrencyPairPanel */
