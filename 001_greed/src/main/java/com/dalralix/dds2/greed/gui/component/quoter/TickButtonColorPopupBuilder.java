/*
 * Builds the popup section that lets the user choose one of six tick-button color modes for one
 * order widget panel, beside a grid previewing the bid and ask colors for down, same and up ticks.
 * fill adds a column of radio items and the preview grid to the parent, and the six items share
 * one ButtonGroup. Arming an item repaints the shared preview labels with that mode's colors, and
 * clicking it reports the mode to the tick button color controller for the stored panel ID. If the
 * parent is a DockablePopupMenu or a JMenu, a hook re-reads the panel's current mode from the
 * controller. The hook runs on refresh for the first type and on selection for the second, then
 * selects the matching item and resets the preview.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.docking.popup.DockablePopupMenu;
import com.dalralix.dds2.greed.gui.docking.popup.RefreshAction;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorController;
import com.dalralix.dds2.greed.util.GridBagLayoutHelper;
import com.dalralix.ui.components.label.ColorLabel;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.popup.CommonRadioButtonMenuItem;
import com.dalralix.ui.components.popup.JPopupPanelAdapter;
import com.dalralix.ui.l10n.components.JLocalizableLabel;
import com.dalralix.util.ImageFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class TickButtonColorPopupBuilder {

	/**
	 * Identifies the order widget panel. It keys both the mode lookup in the sync hooks and the
	 * change notification in fireButtonsColorModeChanged.
	 */
	private long orderWidgetPanelID;
	
	public TickButtonColorPopupBuilder(long orderWidgetPanelID) {
		this.orderWidgetPanelID = orderWidgetPanelID;
	}

	/**
	 * Builds the widgets and the hooks in one pass, so each call adds a new mode panel, colour
	 * panel and glue to the parent. Parents of other types get no sync hook. Their items then
	 * start unselected, and the preview shows MODE_6 until an item is armed.
	 */
	public void fill(JComponent parent) {
		CommonPanel modePanel = new JPopupPanelAdapter();
		modePanel.setOpaque(false);
		modePanel.setLayout(new BoxLayout(modePanel, BoxLayout.Y_AXIS));
        modePanel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		
		// All six items share one localization key. Only the text parameter, 1 to 6, tells them
		// apart.
		final CommonRadioButtonMenuItem modeOne = new CommonRadioButtonMenuItem("tick.button.color.mode"); // Mode 1
		modeOne.setTextParams(new Object[] {1});
		modeOne.localize();
		
		final CommonRadioButtonMenuItem modeTwo = new CommonRadioButtonMenuItem("tick.button.color.mode"); // Mode 2
		modeTwo.setTextParams(new Object[] {2});
		modeTwo.localize();
		
		final CommonRadioButtonMenuItem modeThree = new CommonRadioButtonMenuItem("tick.button.color.mode"); // Mode 3
		modeThree.setTextParams(new Object[] {3});
		modeThree.localize();
		
		final CommonRadioButtonMenuItem modeFour = new CommonRadioButtonMenuItem("tick.button.color.mode");  // Mode 4
		modeFour.setTextParams(new Object[] {4});
		modeFour.localize();
		
		final CommonRadioButtonMenuItem modeFive = new CommonRadioButtonMenuItem("tick.button.color.mode");  // Mode 5
		modeFive.setTextParams(new Object[] {5});
		modeFive.localize();
		
		final CommonRadioButtonMenuItem modeSix = new CommonRadioButtonMenuItem("tick.button.color.mode");  // Mode 6
		modeSix.setTextParams(new Object[] {6});
		modeSix.localize();
        
        // Grouping keeps only one item selected. A later setSelected(true) from a sync hook
        // therefore clears whichever item was selected before.
        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(modeOne);
        modeGroup.add(modeTwo);
        modeGroup.add(modeThree);
        modeGroup.add(modeFour);
        modeGroup.add(modeFive);
        modeGroup.add(modeSix);
        
		CommonPanel colourPanel = new JPopupPanelAdapter();
		colourPanel.setOpaque(false);
		colourPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		// Column layout is 0 strut, 1 row label, 2 down, 3 same, 4 up. Row 0 holds the headers and
		// rows 1 and 2 hold bid and ask. Each row's last add uses gridx without incrementing it
		// because column 4 is the end.
		int gridx = 0, gridy = 0;

		GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, Box.createHorizontalStrut(5));
		GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, getLabel("")); // Empty label
		GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, getLabel(ImageFactory.getIcon("down.png"))); // down
		GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, getLabel(ImageFactory.getIcon("flat.png"))); // flat
		GridBagLayoutHelper.add(gridx, gridy, gbc, colourPanel, getLabel(ImageFactory.getIcon("up.png"))); // up
		
		
		// The preview labels start with the MODE_6 colors until a hook or an armed item replaces
		// them. The "same" cells take two colors, the sameDown and then the sameUp gradient ends.
		ColorLabel bidDown = new ColorLabel (TickButtonColorMode.MODE_6.getBid().getDownColor().getGradientEnd());
		ColorLabel bidSame = new ColorLabel (TickButtonColorMode.MODE_6.getBid().getSameDownColor().getGradientEnd(), TickButtonColorMode.MODE_6.getBid().getSameUpColor().getGradientEnd());
		ColorLabel bidUp = new ColorLabel (TickButtonColorMode.MODE_6.getBid().getUpColor().getGradientEnd());
		
		ColorLabel askDown = new ColorLabel (TickButtonColorMode.MODE_6.getAsk().getDownColor().getGradientEnd());
		ColorLabel askSame = new ColorLabel (TickButtonColorMode.MODE_6.getAsk().getSameDownColor().getGradientEnd(), TickButtonColorMode.MODE_6.getAsk().getSameUpColor().getGradientEnd());
		ColorLabel askUp = new ColorLabel (TickButtonColorMode.MODE_6.getAsk().getUpColor().getGradientEnd());
		
		gridx = 0; gridy = 1;
        GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, Box.createHorizontalStrut(5));
        GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, getLabel("tick.button.bid"));
        GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, bidDown);
        GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, bidSame);
        GridBagLayoutHelper.add(gridx, gridy, gbc, colourPanel, bidUp);

        gridx = 0; gridy = 2;
        GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, Box.createHorizontalStrut(5));
        GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, getLabel("tick.button.ask"));
        GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, askDown);
        GridBagLayoutHelper.add(gridx++, gridy, gbc, colourPanel, askSame);
        GridBagLayoutHelper.add(gridx, gridy, gbc, colourPanel, askUp);
        
        // Every item captures the same six labels, so all modes paint into one preview row pair
        // instead of each item owning its own.
        decorateModeItem(modeOne, TickButtonColorMode.MODE_1, bidDown, bidSame, bidUp, askDown, askSame, askUp);
        decorateModeItem(modeTwo, TickButtonColorMode.MODE_2, bidDown, bidSame, bidUp, askDown, askSame, askUp);
        decorateModeItem(modeThree, TickButtonColorMode.MODE_3, bidDown, bidSame, bidUp, askDown, askSame, askUp);
        decorateModeItem(modeFour, TickButtonColorMode.MODE_4, bidDown, bidSame, bidUp, askDown, askSame, askUp);
        decorateModeItem(modeFive, TickButtonColorMode.MODE_5, bidDown, bidSame, bidUp, askDown, askSame, askUp);
        decorateModeItem(modeSix, TickButtonColorMode.MODE_6, bidDown, bidSame, bidUp, askDown, askSame, askUp);
		
		JLocalizableLabel modeLabel = new JLocalizableLabel("tick.button.colors");
		modeLabel.setLafPropertyFont("CommonMenu.font");
        modeLabel.setBorder(BorderFactory.createEmptyBorder(7, 10, 5, 0));
        modePanel.add(modeLabel);// Colors table header
        modePanel.add(modeOne);
        modePanel.add(modeTwo);
        modePanel.add(modeThree);
        modePanel.add(modeFour);
        modePanel.add(modeFive);
        modePanel.add(modeSix);
        
        parent.add(modePanel);
        parent.add(colourPanel);
        parent.add(Box.createVerticalGlue());

        // The refresh action and the JMenu listener below run the same steps. A change to how the
        // current mode is shown must be made in both.
        if (parent instanceof DockablePopupMenu) {
            ((DockablePopupMenu) parent).addRefreshAction(new RefreshAction() {
            	@Override
                public void refresh() {
                	ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
                	TickButtonColorMode mode = tickButtonColorController.getModeForPanel(orderWidgetPanelID);
                	// The default branch handles MODE_6 and any mode not listed, so every value
                	// selects exactly one item.
                	switch (mode) {
                	case MODE_1:
                		modeOne.setSelected(true);
                		break;
                	case MODE_2:
                		modeTwo.setSelected(true);
                		break;
                	case MODE_3:
                		modeThree.setSelected(true);
                		break;
                	case MODE_4:
                		modeFour.setSelected(true);
                		break;
                	case MODE_5:
                		modeFive.setSelected(true);
                		break;
                	default:
                		modeSix.setSelected(true);
                	}
            		// Resets the preview to the stored mode, which overwrites any colors left from
            		// an item armed while the popup was last open.
            		setTickButtonPopupPreviewColor(mode.getBid(), mode.getAsk(), bidDown, bidSame, bidUp, askDown, askSame, askUp);
                }
            });
        } else if (parent instanceof JMenu) {
            ((JMenu)parent).addMenuListener(new MenuListener() {

                // Runs each time the menu is selected, so the selection follows mode changes made
                // elsewhere for the same panel.
                @Override
				public void menuSelected(MenuEvent e) {
                	ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
                	TickButtonColorMode mode = tickButtonColorController.getModeForPanel(orderWidgetPanelID);
                	switch (mode) {
                	case MODE_1:
                		modeOne.setSelected(true);
                		break;
                	case MODE_2:
                		modeTwo.setSelected(true);
                		break;
                	case MODE_3:
                		modeThree.setSelected(true);
                		break;
                	case MODE_4:
                		modeFour.setSelected(true);
                		break;
                	case MODE_5:
                		modeFive.setSelected(true);
                		break;
                	default:
                		modeSix.setSelected(true);
                	}
            		setTickButtonPopupPreviewColor(mode.getBid(), mode.getAsk(), bidDown, bidSame, bidUp, askDown, askSame, askUp);
                }
                
                // Closing or cancelling the menu leaves the selection and preview as they were
                // until the next selection re-syncs them.
                @Override
				public void menuDeselected(MenuEvent e) {
                }
                
                @Override
				public void menuCanceled(MenuEvent e) {
                }
            });
        }
    }
	
	/**
	 * The text is a localization key rather than literal text. The empty key fills the top-left
	 * corner cell of the grid.
	 */
	private CommonLabel getLabel(String text) {
    	JLocalizableLabel label = new JLocalizableLabel(text);
        label.setLafPropertyFont("CommonMenu.font");
        return label;
    }

	/**
	 * The 5-pixel left and right padding spaces the down, flat and up header icons apart over
	 * their color columns.
	 */
	private CommonLabel getLabel(Icon icon) {
        CommonLabel label = new CommonLabel(icon);
        label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        label.setLafPropertyFont("CommonMenu.font");
        return label;
    }

 	/**
 	 * Wires one item with two listeners. Arming the item previews its mode, and an action commits
 	 * the mode through the controller.
 	 */
 	private void decorateModeItem(final CommonRadioButtonMenuItem item, final TickButtonColorMode colorMode, final ColorLabel bidDown, final ColorLabel bidSame, final ColorLabel bidUp, final ColorLabel askDown, final ColorLabel askSame, final ColorLabel askUp) {
        item.addChangeListener(new ChangeListener() {
            @Override
			public void stateChanged(ChangeEvent e) {
                // Change events also fire for press, rollover and selection changes, so only the
                // armed state triggers a preview. When the item is disarmed, the preview keeps
                // that item's colors.
                if (item.isArmed()) {
            		setTickButtonPopupPreviewColor(colorMode.getBid(), colorMode.getAsk(), bidDown, bidSame, bidUp, askDown, askSame, askUp);
                }
            }
        });

        item.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	// Only the notification is sent from here; the ButtonGroup already handles the
            	// radio selection.
            	fireButtonsColorModeChanged(colorMode);
            }
        });
    }
 
 	/**
 	 * Paints the preview from the gradient end of each TickButtonColor. For example, MODE_4_BID
 	 * paints down RED, same LIGHT_RED then LIGHT_GREEN, and up GREEN.
 	 */
 	private void setTickButtonPopupPreviewColor(TickButtonColorSet bidMode, TickButtonColorSet askMode, ColorLabel bidDown, ColorLabel bidSame, ColorLabel bidUp, ColorLabel askDown, ColorLabel askSame, ColorLabel askUp){
		bidDown.setColors(bidMode.getDownColor().getGradientEnd());
		bidSame.setColors(bidMode.getSameDownColor().getGradientEnd(), bidMode.getSameUpColor().getGradientEnd());
		bidUp.setColors(bidMode.getUpColor().getGradientEnd());
		
		askDown.setColors(askMode.getDownColor().getGradientEnd());
		askSame.setColors(askMode.getSameDownColor().getGradientEnd(), askMode.getSameUpColor().getGradientEnd());
		askUp.setColors(askMode.getUpColor().getGradientEnd());
 	}
 	
    /**
     * Fetches the controller on each call and passes the stored panel ID together with the chosen
     * mode.
     */
    public void fireButtonsColorModeChanged(TickButtonColorMode mode) {
    	ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
    	tickButtonColorController.fireColorChanged(orderWidgetPanelID, mode);
    	
    }
 }
