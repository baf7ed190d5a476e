// Stand-in for the UI library's interface of components whose minimum, preferred and maximum sizes are set at once.
package com.dalralix.ui.components;

import java.awt.Dimension;

public interface CommonUIComponent {

    void setAllSizes(Dimension size);
}
