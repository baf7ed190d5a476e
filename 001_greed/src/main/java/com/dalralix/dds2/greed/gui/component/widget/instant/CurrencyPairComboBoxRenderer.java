/*
 * Renders each currency combo item, either a dropdown row or the value on the closed button, as
 * one reused panel with the instrument name above its description. getListCellRendererComponent
 * lets the default label renderer pick the colors and copies them, fills both labels from the
 * Instrument, applies the highlight text and fonts, and then returns the same contentPanel.
 * Because the panel is shared, every render overwrites what the previous one set. Two flags drive
 * paintComponent: unsubscribed is recomputed on each render, and ctrlPressed is set from outside.
 * The first draws a plus sign and the second an X in the top right corner. Subclasses reshape the
 * cell through the protected create methods, which the constructor calls.
 */
package com.dalralix.dds2.greed.gui.component.widget.instant;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.ui.components.IBorderCreator;
import com.dalralix.ui.components.label.HighlightableLabel;
import com.dalralix.ui.components.panel.CommonPanel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Renderer for items in currency combobox.
 */
public class CurrencyPairComboBoxRenderer extends DefaultListCellRenderer {

    /**
     * The single component returned for every cell, so no per-row state survives between render
     * calls.
     */
    private CommonPanel contentPanel;
    private HighlightableLabel nameLabel;
    private HighlightableLabel descriptionLabel;

    /**
     * Kept as fields because each render sets the fonts again from these keys, and the setters
     * replace them.
     */
    private String nameFontKey = "CommonComboBox.bigCurrencyComboFont";
    private String descriptionFontKey = "CommonLabel.font";

    private String highlight;
    /**
     * Set by each render call before the panel paints, so it always reflects the last cell
     * rendered.
     */
    private boolean unsubscribed = false;
    private boolean ctrlPressed = false;

    public CurrencyPairComboBoxRenderer() {
        contentPanel = new CommonPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (unsubscribed) {
                    // Mark size scales with panel height and is forced even so w / 2 is exact and
                    // the marks stay centred; e.g. height 40 gives 40 / 3.5 = 11.43, truncated to
                    // 11, bumped to 12, so the arms meet 6 px in.
                    int w = (int) (getHeight() / 3.5);
                    if (w % 2 == 1) {
                        w++;
                    }
                    // Draws on a copy so the colour change does not leak into the caller's
                    // Graphics; the copy is disposed right after.
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setColor(getForeground());
                    g2.drawLine(getWidth() - 10 - w, 10 + w / 2, getWidth() - 10, 10 + w / 2);
                    g2.drawLine(getWidth() - 10 - w / 2, 10, getWidth() - 10 - w / 2, 10 + w);
                    g2.dispose();
                } else if (ctrlPressed) {
                    // unsubscribe cross
                    int w = (int) (getHeight() / 3.5);
                    if (w % 2 == 1) {
                        w++;
                    }
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setColor(getForeground());
                    // Two diagonals across a w by w square whose top right corner sits 10 px in
                    // from the right edge and 10 px down.
                    g2.drawLine(getWidth() - 10 - w, 10, getWidth() - 10, 10 + w);
                    g2.drawLine(getWidth() - 10 - w, 10 + w, getWidth() - 10, 10);
                    g2.dispose();
                }
            }
        };
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        contentPanel.setOpaque(true);

        // The create methods are called from this constructor, so subclass overrides run before
        // that subclass's own fields are initialised and must not rely on them.
        contentPanel.setBorder(createBorder());

        nameLabel = createNameLabel();
        descriptionLabel = createDescriptionLabel();

        contentPanel.add(nameLabel);
        contentPanel.add(descriptionLabel);
    }

    protected Border createBorder() {
        // 5 px top and 21 px left padding around both labels; subclasses may override this.
        return new EmptyBorder(5, 21, 0, 0);
    }

    protected HighlightableLabel createNameLabel() {
        HighlightableLabel nameLabel = new HighlightableLabel();
        nameLabel.setOpaque(false);
        // Reads nameFontKey, which field initialisation has already set, so the default key
        // applies here.
        nameLabel.setLafPropertyFont(nameFontKey);
        nameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameLabel.setCustomBorderCreator(new IBorderCreator() {
            @Override
            public Border createBorder() {
                return BorderFactory.createEmptyBorder();
            }
        });

        return nameLabel;
    }

    protected HighlightableLabel createDescriptionLabel() {
        HighlightableLabel descriptionLabel = new HighlightableLabel();
        descriptionLabel.setOpaque(false);
        descriptionLabel.setLafPropertyFont(descriptionFontKey);
        descriptionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        descriptionLabel.setCustomBorderCreator(new IBorderCreator() {
            @Override
            public Border createBorder() {
                return BorderFactory.createEmptyBorder(0, 2, 0, 0);
            }
        });

        return descriptionLabel;
    }


    @Override
    public Component getListCellRendererComponent(
            JList<?> list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {

        // The combo's values must be Instrument or null; any other type throws ClassCastException
        // here.
        Instrument instrument = (Instrument) value;
        unsubscribed = isSelected && !InstrumentSubscriptionUtils.isInstrumentSubscribed(instrument);

        // Super configures the default label with the list's selection colours; only those colours
        // are used, and the label itself is discarded.
        JComponent c = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        contentPanel.setBackground(c.getBackground());
        contentPanel.setForeground(c.getForeground());

        if (instrument != null) {
            nameLabel.setText(instrument.toString());
            IFinancialInstrument financialInstrument = InstrumentUtils.getFinancialInstrument(instrument);
            if (financialInstrument != null) {
                descriptionLabel.setText(financialInstrument.getDescription());
            } else {
                descriptionLabel.setText("");
            }
        } else {
            nameLabel.setText("");
            descriptionLabel.setText("");
        }

        // An index below 0 means the closed combo's own display area. Only highlighted dropdown
        // rows take the list foreground. In every other case the description uses the
        // listSelectionBackground colour and the name uses the default label foreground; both
        // inner branches set the same colour.
        if (isSelected && index >= 0) { // selected in dropdown list
            descriptionLabel.setForeground(c.getForeground());
            nameLabel.setForeground(c.getForeground());
        } else {
            descriptionLabel.setForeground(UIManager.getColor("CommonComboBox.listSelectionBackground"));

            if (index < 0) { // selected button
                nameLabel.setForeground(UIManager.getColor("CommonLabel.defaultForeground"));
            } else { // dropdown unselected
                nameLabel.setForeground(UIManager.getColor("CommonLabel.defaultForeground"));
            }
        }

        // The same highlight string goes to both labels, and null clears any earlier highlight on
        // the shared labels.
        if (highlight != null) {
            nameLabel.setHighlight(highlight);
            descriptionLabel.setHighlight(highlight);
        } else {
            nameLabel.setHighlight(null);
            descriptionLabel.setHighlight(null);
        }

        // reapply fonts
        nameLabel.setLafPropertyFont(nameFontKey);
        descriptionLabel.setLafPropertyFont(descriptionFontKey);

        // The returned panel is the shared one, so callers must not keep it per row.
        return contentPanel;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public String getHighlight() {
        return highlight;
    }

    /**
     * Read only at paint time, so a change shows on the next repaint of the list.
     */
    public void setCtrlPressed(boolean ctrlPressed) {
        this.ctrlPressed = ctrlPressed;
    }

    public boolean isCtrlPressed() {
        return ctrlPressed;
    }

    /**
     * Applies the key now and stores it, so later renders apply it again instead of the default.
     */
    public void setCurrencyFontKey(String fontKey) {
        nameFontKey = fontKey;
        nameLabel.setLafPropertyFont(fontKey);
    }
    
    public void setDescriptionFontKey(String fontKey) {
        descriptionFontKey = fontKey;
        descriptionLabel.setLafPropertyFont(fontKey);
    }
    
    public void setNameLabelPreferredHeight(Integer height) {
        nameLabel.setPreferredHeight(height);
    }
    
    public void setDescriptionLabelPreferredHeight(Integer height) {
        descriptionLabel.setPreferredHeight(height);
    }

}/* CurrencyPairComboBoxRenderer */
