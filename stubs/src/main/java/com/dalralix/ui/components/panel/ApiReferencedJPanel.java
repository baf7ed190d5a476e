// Stand-in for the UI library's panel handed to plug-ins as their tab's content: a plain JPanel.
package com.dalralix.ui.components.panel;

import javax.swing.JPanel;

public class ApiReferencedJPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public ApiReferencedJPanel() {
        super();
    }
}
