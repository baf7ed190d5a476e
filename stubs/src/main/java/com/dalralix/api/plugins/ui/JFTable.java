// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.ui;

import javax.swing.JTable;

public interface JFTable extends JFComponent<JTable> {
}
