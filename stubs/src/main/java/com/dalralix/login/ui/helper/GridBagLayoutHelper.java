// Stand-in for the login library's grid-bag helper: adds a component at a cell with weights, span and insets.
package com.dalralix.login.ui.helper;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

public final class GridBagLayoutHelper {

    private GridBagLayoutHelper() {
    }

    public static void add(int gridx, int gridy, double weightx, double weighty, int gridwidth, int gridheight,
                           int left, int top, int right, int bottom, GridBagConstraints gbc, Container parent, Component component) {
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.insets = new Insets(top, left, bottom, right);
        parent.add(component, gbc);
    }
}
