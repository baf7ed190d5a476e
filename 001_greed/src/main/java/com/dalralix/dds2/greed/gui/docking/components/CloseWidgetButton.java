/*
 * Header close button for a widget: it shows the titlebar close icon and, when clicked, asks the
 * frames controller from GreedContext to close the widget by its UUID.
 */
package com.dalralix.dds2.greed.gui.docking.components;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.ui.components.button.CommonTransparentButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CloseWidgetButton extends CommonTransparentButton implements IWidgetHeaderButton {
	public CloseWidgetButton(final IWidget widget) {
		setResizableIcon("titlebar_close.png", true);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GreedContext.getFramesController().closeWidget(widget.getUUID());
			}
		});
	}
}
