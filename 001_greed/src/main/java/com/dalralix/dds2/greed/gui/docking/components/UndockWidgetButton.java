package com.dalralix.dds2.greed.gui.docking.components;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.ui.components.button.CommonTransparentButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UndockWidgetButton extends CommonTransparentButton implements IWidgetHeaderButton {

	private static final long serialVersionUID = 1L;

	/**
	 * A click takes the widget out of its docking area into a window of its own, through the
	 * frames controller.
	 */
	public UndockWidgetButton(final IWidget widget) {
		setResizableIcon("titlebar_undock.png", true);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GreedContext.getFramesController().undockWidget(widget);
			}
		});
	}
}
