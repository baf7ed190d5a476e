/*
 * Shows a feed descriptor as a text field with a "+" button, and opens the full
 * StrategiesFeedDescriptorPanel editor in a popup under that button when the button or the field
 * is clicked. The popup overrides setVisible so that it closes only on an explicit cancel. A
 * listener on the shared MenuSelectionManager puts the popup back into the selected menu path
 * whenever one of the editor's components has focus, so working in the editor does not drop it
 * from the menu selection. Values are read and written through the wrapped panel, and cleanup must
 * be called when the box is discarded.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.customUI;

import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.dds2.greed.gui.component.strategy.tab.parameter.ParameterChangeNotifier;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.popup.CommonPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FeedDescriptorBox extends TransparentPanel implements ActionListener {
	private JPopupMenu popup;
	private ChangeListener changeListener;
	private StrategiesFeedDescriptorPanel pnlFeedDescriptor;
	
	public FeedDescriptorBox(IFeedDescriptor initialValue, Class<?> type, ParameterChangeNotifier changeNotifier) {
		pnlFeedDescriptor = new StrategiesFeedDescriptorPanel(type, changeNotifier);
		pnlFeedDescriptor.setValue(initialValue);
	
		pnlFeedDescriptor.txtFeedDescriptor.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			    popUp();
			}
		});

		// The button shows "+" while the popup is closed and "-" while it is open;
		// setVisible(false) sets it back to "+".
		pnlFeedDescriptor.btnOpen.setText("+");
		pnlFeedDescriptor.btnOpen.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
		pnlFeedDescriptor.btnOpen.addActionListener(this);
		pnlFeedDescriptor.btnOpen.setPreferredSize(new Dimension(22, 22));

    	StrategiesTextFieldAndButton resultPanel = new StrategiesTextFieldAndButton(pnlFeedDescriptor.txtFeedDescriptor, pnlFeedDescriptor.btnOpen);
    	setLayout(new BorderLayout(0,0));
    	add(resultPanel);
		
		// the popup is only hidden when it was explicitly canceled
		popup = new CommonPopup() {
			@Override
			public void setVisible(boolean b) {
				Boolean isCanceled = (Boolean) getClientProperty( "JPopupMenu.firePopupMenuCanceled" );
				// Showing always goes through, but hiding goes through only when the cancel client
				// property is true, so any other hide request is ignored.
				if (b || (isCanceled != null && !b && isCanceled)){
					super.setVisible(b);
					if (!b) {
						pnlFeedDescriptor.btnOpen.setText("+");
					}
				}
			}
		};
		popup.setLightWeightPopupEnabled(true);
		popup.add(pnlFeedDescriptor);
		popup.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		
		// keeps the popup in the selected menu path while one of its components has focus
		changeListener = new ChangeListener() {
			boolean hasListened = false;

			@Override
			public void stateChanged(ChangeEvent e) {
				// Our own setSelectedPath call below fires another change event, and this flag
				// skips that one event so the listener does not recurse.
				if (hasListened) {
					hasListened = false;
					return;
				}

				if (popup.isVisible()) {
					Component component = null;
					for (Component c : pnlFeedDescriptor.components) {
						if (c.hasFocus()) {
							component = c;
							break;
						}
					}
					if (component != null) {

						MenuElement[] me = MenuSelectionManager.defaultManager().getSelectedPath();
						MenuElement[] newMe = new MenuElement[me.length + 1];
						newMe[0] = popup;
						System.arraycopy(me, 0, newMe, 1, me.length);
						hasListened = true;

						MenuSelectionManager.defaultManager().setSelectedPath(newMe);
					}
				}
			}
		};
		MenuSelectionManager.defaultManager().addChangeListener(changeListener);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!popup.isVisible())
			pnlFeedDescriptor.btnOpen.setText("-");
		popUp();
	}
	
	public void popUp() {
		// Lines up the popup's right edge with the button's right edge; for example, a 22-pixel
		// button and a 300-pixel-wide popup give x = -278, so the popup extends to the left.
		final int x = pnlFeedDescriptor.btnOpen.getWidth() - (int)popup.getPreferredSize().getWidth();
		final int y = pnlFeedDescriptor.btnOpen.getY() + pnlFeedDescriptor.btnOpen.getHeight();
		popup.show(pnlFeedDescriptor.btnOpen, x, y);
	}
	
	@Override
	public void updateUI() {
		super.updateUI();
		// Applies the current enabled state again after a look-and-feel update.
		setEnabled(isEnabled());
	}
	
	public void cleanup() {
		// The listener is registered on the application-wide default manager, so without this it
		// stays registered and keeps this box reachable.
		MenuSelectionManager.defaultManager().removeChangeListener(changeListener);
		changeListener = null;
	}
	
	public IFeedDescriptor getValue() {
		IFeedDescriptor feedDescriptor = pnlFeedDescriptor.getValue();
		return feedDescriptor;
	}
	
	public void setValue(FeedDescriptor feedDescriptor) {
		pnlFeedDescriptor.setValue(feedDescriptor);
	}

}
