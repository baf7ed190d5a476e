// Stand-in for the docking library's undocked window: a frame that holds a dockable tree of its own.
package com.dalralix.docking.framework.component;

import com.dalralix.docking.framework.dockable.IDockable;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JFrame;

public interface IDockingFrame {

    /** Puts the first dockable into the frame's tree. */
    void initFrame(IDockable dockable);

    JFrame getFrame();

    void setSize(Dimension size);

    void setLocation(Point location);

    void setVisible(boolean visible);
}
