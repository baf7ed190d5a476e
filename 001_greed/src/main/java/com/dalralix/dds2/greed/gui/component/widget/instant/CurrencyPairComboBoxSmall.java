/*
 * Smaller version of the big currency combo. The constructor uses superclass setters to turn off
 * the ctrl features and to switch fonts and label heights. Overridden factory methods supply a
 * 110x22 size, a borderless panel that shows only the instrument name, a resizable dropdown icon,
 * a 5 px left inset and a renderer with tighter padding. The default constructor uses group id 0.
 */
package com.dalralix.dds2.greed.gui.component.widget.instant;

import com.dalralix.dds2.greed.gui.resizing.ResizingManager;
import com.dalralix.ui.components.IBorderCreator;
import com.dalralix.ui.components.label.HighlightableLabel;
import com.dalralix.util.ImageFactory;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * {@link CurrencyPairComboBoxBig} variant with smaller sizes and fonts
 */
public class CurrencyPairComboBoxSmall extends CurrencyPairComboBoxBig {

    public CurrencyPairComboBoxSmall() {
        this(0L);
    }

    public CurrencyPairComboBoxSmall(long groupId) {
        super(groupId);
        setCtrlFeaturesEnabled(false);
        setCurrencyFontKey("CommonComboBox.font");
        setDescriptionFontKey("CommonComboBox.smallCurrencyComboFont");
        // Fixed heights of 15 and 10 px for the renderer's name and description labels.
        setNameLabelPreferredHeight(15);
        setDescriptionLabelPreferredHeight(10);
        setPopupLabelFont("CommonComboBox.font");
    }

    @Override
    protected Dimension createAllSizes() {
        return ResizingManager.ComponentSize.SIZE_110X22.getSize();
    }

    @Override
    protected CurrencyPairPanel createCurrencyPairPanel() {
        // Both flags false, so the panel shows only the name label, adds no bottom row and starts
        // no daily change timer.
        return new CurrencyPairPanel(false, false) {
            @Override
            protected Border createBorder() {
                return BorderFactory.createEmptyBorder();
            }
        };
    }

    @Override
    protected void configureArrowButton() {
        // Keeps the superclass arrow setup and then replaces only its icon.
        super.configureArrowButton();
        arrowButton.setResizableIcon(
            "dropdown.png", ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, true,
            ImageFactory.PREV_DEFAULT_IMAGE_RATIO
        );
    }

    @Override
    protected int createLeftInset() {
        return 5;
    }

    @Override
    protected CurrencyPairComboBoxRenderer createRenderer() {
        // Overrides the renderer's create methods, which its constructor calls: the name gets 2 px
        // top and 1 px left padding, the description 1 px bottom, and the cell 3 px left instead
        // of 5 top and 21 left.
        return new CurrencyPairComboBoxRenderer() {
            @Override
            protected HighlightableLabel createNameLabel() {
                HighlightableLabel nameLabel = super.createNameLabel();
                nameLabel.setCustomBorderCreator(new IBorderCreator() {
                    @Override
                    public Border createBorder() {
                        return BorderFactory.createEmptyBorder(2, 1, 0, 0);
                    }
                });
                return nameLabel;
            }

            @Override
            protected HighlightableLabel createDescriptionLabel() {
                HighlightableLabel descriptionLabel = super.createDescriptionLabel();
                descriptionLabel.setCustomBorderCreator(new IBorderCreator() {
                    @Override
                    public Border createBorder() {
                        return BorderFactory.createEmptyBorder(0, 0, 1, 0);
                    }
                });
                return descriptionLabel;
            }

            @Override
            protected Border createBorder() {
                return BorderFactory.createEmptyBorder(0, 3, 0, 0);
            }
        };
    }

}/* CurrencyPairComboBoxSmall */
