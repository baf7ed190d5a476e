/*
 * A modal confirmation dialog that shows a live ticker of the instrument's best bid and ask above
 * a data component supplied by a subclass, followed by submit and cancel buttons. Subclasses
 * provide that component and both button label keys, and must call build before showDialog,
 * because build creates tickerLabel and registers the dialog as a market watcher. Market updates
 * reach the ticker through onMarketState until the window closes, when the watcher is removed.
 * showDialog blocks while the dialog is visible and then returns whether submit was pressed.
 */
package com.dalralix.dds2.greed.gui.component.dialog;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketStateWrapperListener;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.CommonRoundedBorder;
import com.dalralix.ui.l10n.components.JLocalizableButton;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractConfirmationDialog extends CommonDialog implements MarketStateWrapperListener {
    private static final long serialVersionUID = 6447905861535368911L;

    /**
     * The raw instrument string is kept to match incoming market states by equality, while the
     * parsed Instrument supplies the pip scale for price rendering.
     */
    protected final String instrumentString;
    protected final Instrument instrument;
    protected JLocalizableLabel tickerLabel;
    /**
     * Set only by the submit button, so cancelling or closing the window leaves it false.
     */
    protected boolean submit;

    public AbstractConfirmationDialog(Frame owner, String key, String instrument) {
        super(owner, key);
        // Modality makes setVisible in showDialog block until dispose, so showDialog can read
        // submit afterwards.
        setModal(true);
        this.instrumentString = instrument;
        this.instrument = Instrument.fromString(instrument);
    }

    @Override
    public void onMarketState(CurrencyMarketWrapper market) {
        // With no market state the ticker shows a fixed placeholder instead of prices.
        if (market == null) {
            tickerLabel.setText("-- / --");
        } else {
            String marketInstrument = market.getInstrument();
            // States for other instruments are ignored, and the label keeps its previous text.
            if (!ObjectUtils.isNullOrEmpty(marketInstrument) && marketInstrument.equals(instrumentString)) {
                CurrencyOffer bestBid = market.getBestOffer(OfferSide.BID);
                CurrencyOffer bestAsk = market.getBestOffer(OfferSide.ASK);
                // A missing side is rendered as zero rather than leaving the label unchanged.
                BigDecimal bestBidPrice = bestBid != null ? bestBid.getPrice() : BigDecimal.ZERO;
                BigDecimal bestAskPrice = bestAsk != null ? bestAsk.getPrice() : BigDecimal.ZERO;

                String[] splitPriceBid = GuiUtilsAndConstants.splitPriceForRendering(bestBidPrice, instrument.getPipScale());
                String[] splitPriceAsk = GuiUtilsAndConstants.splitPriceForRendering(bestAskPrice, instrument.getPipScale());

                // Parameters are ordered bid pieces first, then ask pieces; if each split yields
                // three strings, the template receives six, with the bid in positions 0 to 2.
                List<String> both = new ArrayList<>();
                Collections.addAll(both, splitPriceBid);
                Collections.addAll(both, splitPriceAsk);
                String[] bothArr = both.toArray(new String[both.size()]);

                tickerLabel.setTextParams(bothArr);
                // Re-applies the template key so the label is rendered with the new parameters.
                tickerLabel.setText("validation.ticker.string.tamplate");
            }
        }
    }

    public boolean showDialog(Component component) {
        setLocationRelativeTo(component);
        // Assumes the context holds a MarketView under this key; otherwise the cast fails.
        final MarketView marketView = (MarketView) GreedContext.get("marketView");
        // Primes the ticker with the last known state before the blocking setVisible call, so the
        // dialog does not open empty.
        onMarketState(marketView.getLastMarketState(instrumentString));
        setVisible(true);
        return submit;
    }

    protected void build() {
        JComponent previewPanel = buildPreviewPanel();
        setContentPane(previewPanel);
        // Subscribes only after the preview panel exists, since onMarketState writes to
        // tickerLabel.
        subscribe();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setResizable(false);
        pack();
    }

    protected abstract JComponent buildDataComponent();

    protected abstract String getSubmitButtonKey();

    protected abstract String getCancelButtonKey();

    /**
     * REMAINDER puts each of the three components on its own full-width row, stacked in insertion
     * order; ipady adds 5 pixels of height to the data row only and is reset for the buttons.
     */
    private JComponent buildPreviewPanel() {
        JComponent previewPanel = new CommonPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 10, 0, 10);
        constraints.gridx = 0;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        JComponent instrumentPanel = buildInstrumentPanel();
        previewPanel.add(instrumentPanel, constraints);
        JComponent positionPanel = buildDataComponent();
        constraints.ipady = 5;
        previewPanel.add(positionPanel, constraints);
        JComponent buttonsPanel = buildButtonPanel();
        constraints.ipady = 0;
        previewPanel.add(buttonsPanel, constraints);
        return previewPanel;
    }

    private JComponent buildInstrumentPanel() {
        tickerLabel = new JLocalizableLabel("validation.ticker.string.tamplate");
        JComponent instrumentPanel = new TransparentPanel();
        instrumentPanel.setBorder(new CommonRoundedBorder("border.instrument"));
        instrumentPanel.add(tickerLabel);
        return instrumentPanel;
    }

    private JComponent buildButtonPanel() {
        JComponent buttonPanel = new TransparentPanel(new GridLayout(1, 2, 5, 0));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));
        // The mnemonic indexes differ (0 and 1), so submit takes its label's first character and
        // cancel its second.
        JLocalizableButton submitButton = new LocalizableMnemonicButton(getSubmitButtonKey(), 0, CommonButton.ButtonType.BLUE);
        JLocalizableButton cancelButton = new LocalizableMnemonicButton(getCancelButtonKey(), 1, CommonButton.ButtonType.RED);
        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                submit = true;
                // dispose ends the modal wait in showDialog and fires windowClosed, which
                // unregisters the market watcher.
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttonPanel.add(submitButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }

    private void subscribe() {
        ((ClientForm) GreedContext.get("clientGui")).addMarketWatcher(this);
        // Unregisters the watcher when the window is disposed: by Submit, Cancel or closing it.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                ((ClientForm) GreedContext.get("clientGui")).removeMarketWatcher(AbstractConfirmationDialog.this);
                super.windowClosed(e);
            }
        });
    }

    private class LocalizableMnemonicButton extends CommonButton {
        private static final long serialVersionUID = 7326724930652958644L;

        private int mnemonicIndex;

        public LocalizableMnemonicButton(String textKey, int mnemonicIndex, ButtonType type) {
            super(textKey, type);
            this.mnemonicIndex = mnemonicIndex;
            // localize runs only after mnemonicIndex is assigned, so the mnemonic is computed from
            // the intended index.
            localize();
        }

        @Override
        public void localize() {
            super.localize();
            // Whitespace is stripped, so the index counts only visible characters; if it is out of
            // range it falls back to 0, so an index of 5 on "OK" gives 'O' and an index of 1 gives
            // 'K'.
            final String i18 = StringUtils.deleteWhitespace(getText());
            // An empty or missing label leaves the mnemonic unset.
            if (!ObjectUtils.isNullOrEmpty(i18)) {
                int index = 0;
                if (mnemonicIndex < i18.length()) {
                    index = mnemonicIndex;
                }
                int keyCode = KeyEvent.getExtendedKeyCodeForChar(i18.charAt(index));
                setMnemonic(keyCode);
            }
        }

    }
}
