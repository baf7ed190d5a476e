/*
 * Places a component in a grid-bag container at a cell. Each wider overload writes its own fields
 * into the caller's constraints object and then delegates to a narrower overload. The chain ends
 * in the two-coordinate form, which does the add.
 */
package com.dalralix.dds2.greed.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Adds a component to a grid-bag container at a cell. Each form sets only the constraints it
 * names; the others keep the values already held by the shared constraints object.
 */
public final class GridBagLayoutHelper {

    private GridBagLayoutHelper() {
    }

    public static void add(int gridx, int gridy, GridBagConstraints gbc, Container parent, Component component) {
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        // The layout stores a copy of the constraints on add, so the caller can reuse the object
        // for the next cell; any fields set here stay set for later calls.
        parent.add(component, gbc);
    }

    public static void add(int gridx, int gridy, double weightx, double weighty, int fill, GridBagConstraints gbc,
                           Container parent, Component component) {
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.fill = fill;
        add(gridx, gridy, gbc, parent, component);
    }

    public static void add(int gridx, int gridy, double weightx, double weighty, int gridwidth, int gridheight,
                           int left, int top, int right, int bottom, GridBagConstraints gbc, Container parent,
                           Component component) {
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        // Insets takes top, left, bottom and right, so the arguments given in left, top, right,
        // bottom order are reordered here.
        gbc.insets = new Insets(top, left, bottom, right);
        add(gridx, gridy, gbc, parent, component);
    }

    public static void add(int gridx, int gridy, double weightx, double weighty, int gridwidth, int gridheight,
                           int left, int top, int right, int bottom, int fill, int anchor, GridBagConstraints gbc,
                           Container parent, Component component) {
        // Fill and anchor are set here because the overload called next does not touch them.
        gbc.fill = fill;
        gbc.anchor = anchor;
        add(gridx, gridy, weightx, weighty, gridwidth, gridheight, left, top, right, bottom, gbc, parent, component);
    }
}
