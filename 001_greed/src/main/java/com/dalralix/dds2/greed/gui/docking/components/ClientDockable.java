/*
 * Wraps an AbstractWidget as a dockable whose title, activation and size follow the widget. A
 * title change goes to both the widget and the header, followed by a repaint. While the component
 * has no laid-out size yet, getSize estimates one from the content size plus the header height.
 */
package com.dalralix.dds2.greed.gui.docking.components;

import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.docking.framework.dockable.DefaultDockable;

import java.awt.Dimension;

public class ClientDockable extends DefaultDockable {
    private static final long serialVersionUID = 1L;
    
    public void setTitle(String title) {
        if (getContent() != null) {
            getContent().setTitle(title);
        }
        getHeader().setTitle(title);
        repaint();
    }
    
    public Dimension getMinimumSize() {
        return getContent().getMinimumSize();
    }
    
    @Override
    public Dimension getSize() {
        Dimension superSize = super.getSize();
        // A 0×0 size means no layout has run yet. For example, 300×200 content under a 25-pixel
        // header gives 302×227, because each axis gains 2 pixels and the height also gains the
        // header.
        if (superSize.width == 0 && superSize.height == 0) {
            Dimension contentSize = getContent().getSize();
            return new Dimension(contentSize.width + 2, contentSize.height + 2 + getHeader().getComponent().getHeight());
        } else {
            return superSize;
        }
    }
    
    @Override
    public AbstractWidget getContent() {
        return (AbstractWidget) super.getContent();
    }

    public void setActive(boolean b) {
        getContent().setActive(b);
    }
    
    
}
