// Stand-in for the docking library's tab dragger: drag a tab onto another tree's tabs, or drop it outside to undock it.
package com.dalralix.docking.framework.dragger;

import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class TabDockableDragger extends MouseAdapter implements IDockableDragger {

    /** How far the mouse must move with the button down before a drag starts. */
    private static final int DRAG_THRESHOLD = 5;

    protected final JTabbedPane tabbedPane;
    protected final IFrameworkFacade frameworkFacade;
    protected final IComponentFacade componentFacade;
    protected IDockable draggedDockable;
    /** Follows the mouse while a tab is dragged; its bounds are where an undocked window opens. */
    protected JWindow floatingWindow;
    private IDockable pressedDockable;
    private Point pressPoint;

    public TabDockableDragger(JTabbedPane tabbedPane, IFrameworkFacade frameworkFacade, IComponentFacade componentFacade) {
        this.tabbedPane = tabbedPane;
        this.frameworkFacade = frameworkFacade;
        this.componentFacade = componentFacade;
        tabbedPane.addMouseListener(this);
        tabbedPane.addMouseMotionListener(this);
    }

    private IDockable dockableAt(Point point) {
        int index = tabbedPane.indexAtLocation(point.x, point.y);
        if (index < 0) {
            return null;
        }
        Component content = tabbedPane.getComponentAt(index);
        for (IDockableTree tree : frameworkFacade.getDockableTrees()) {
            for (IDockable dockable : tree.getAllTreeDockables()) {
                if (dockable.getContent() == content) {
                    return dockable;
                }
            }
        }
        return null;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (showPopup(e)) {
            return;
        }
        pressedDockable = SwingUtilities.isLeftMouseButton(e) ? dockableAt(e.getPoint()) : null;
        pressPoint = e.getPoint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        IDockable dockable = SwingUtilities.isMiddleMouseButton(e) ? dockableAt(e.getPoint()) : null;
        if (dockable != null && dockable.getHeader() != null) {
            dockable.getHeader().doCloseAction();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (pressedDockable == null) {
            return;
        }
        if (draggedDockable == null) {
            if (pressPoint.distance(e.getPoint()) < DRAG_THRESHOLD) {
                return;
            }
            draggedDockable = pressedDockable;
            floatingWindow = new JWindow(SwingUtilities.getWindowAncestor(tabbedPane));
            JLabel label = new JLabel(draggedDockable.getHeader() == null ? "" : draggedDockable.getHeader().getTitle());
            label.setBorder(BorderFactory.createLineBorder(label.getForeground()));
            floatingWindow.add(label);
            Dimension size = draggedDockable.getContent() == null ? new Dimension() : draggedDockable.getContent().getSize();
            floatingWindow.setSize(Math.max(size.width, 200), Math.max(size.height, 150));
            floatingWindow.setVisible(true);
        }
        floatingWindow.setLocation(e.getLocationOnScreen());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (showPopup(e) || draggedDockable == null) {
            pressedDockable = null;
            return;
        }
        try {
            drop(e.getLocationOnScreen());
        } finally {
            floatingWindow.dispose();
            floatingWindow = null;
            draggedDockable = null;
            pressedDockable = null;
        }
    }

    private boolean showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return false;
        }
        IDockable dockable = dockableAt(e.getPoint());
        IDockableHeader header = dockable == null ? null : dockable.getHeader();
        if (header != null && header.getTabbedPopupMenu() != null) {
            header.getTabbedPopupMenu().show(tabbedPane, e.getX(), e.getY());
        }
        return true;
    }

    /** Onto the tabs under the point in a tree that takes it, else out into a window of its own. */
    private void drop(Point screenPoint) {
        IDockableTree source = frameworkFacade.getTreeForDockable(draggedDockable.getID());
        if (source == null) {
            return;
        }
        IDockableTree target = null;
        for (IDockableTree tree : frameworkFacade.getDockableTrees()) {
            if (contains(tree.getComponent(), screenPoint)) {
                target = tree;
            }
        }
        if (target == null) {
            if (canUndock(draggedDockable)) {
                source.removeDockable(draggedDockable);
                source.render();
                frameworkFacade.getHistoryManager().clearLayoutSnapshot(source);
                createDockableWindow();
            }
            return;
        }
        IDockable anchor = null;
        for (IDockable dockable : target.getAllTreeDockables()) {
            Component content = dockable.getContent();
            if (content != null && content.isShowing() && contains(content.getParent(), screenPoint)) {
                anchor = dockable;
            }
        }
        if (!canExport(draggedDockable, target) || anchor == draggedDockable
                || (target == source && target.getCurrentTabDockables(anchor).contains(draggedDockable))) {
            return;
        }
        source.removeDockable(draggedDockable);
        draggedDockable.setPosition(Position.CENTER);
        if (anchor == null) {
            target.addDockable(draggedDockable, Position.CENTER, 0.5);
        } else {
            target.placeDockable(anchor, draggedDockable, 0.5);
        }
        source.render();
        target.render();
        frameworkFacade.getHistoryManager().clearLayoutSnapshot(source);
        frameworkFacade.getHistoryManager().clearLayoutSnapshot(target);
    }

    private static boolean contains(Component component, Point screenPoint) {
        return component != null && component.isShowing()
                && new Rectangle(component.getLocationOnScreen(), component.getSize()).contains(screenPoint);
    }

    /** Opens the dragged dockable in a window of its own where the floating window was dropped. */
    protected void createDockableWindow() {
        draggedDockable.render();
        IDockingFrame frame = componentFacade.createDockingFrame();
        frame.initFrame(draggedDockable);
        frame.setSize(floatingWindow.getSize());
        frame.setLocation(floatingWindow.getLocation());
        frame.setVisible(true);
    }

    /** Whether the dragged dockable may be dropped into the tree. */
    protected boolean canExport(IDockable draggedDockable, IDockableTree dockableTree) {
        return true;
    }

    /** Whether the dockable may be dropped outside every tree into a window of its own. */
    protected boolean canUndock(IDockable dockable) {
        return true;
    }
}
