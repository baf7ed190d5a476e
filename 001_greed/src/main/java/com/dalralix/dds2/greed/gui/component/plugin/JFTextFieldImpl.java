/*
 * Plugin-facing text field whose CommonTextField can come only from createComponent; no
 * constructor is declared, so the default one is used.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFTextField;
import com.dalralix.ui.components.textfield.CommonTextField;

import javax.swing.JTextField;

public class JFTextFieldImpl extends AbstractJFComponent<JTextField, CommonTextField> implements JFTextField {

	@Override
	protected CommonTextField createComponent() {
		return new CommonTextField();
	}
}
