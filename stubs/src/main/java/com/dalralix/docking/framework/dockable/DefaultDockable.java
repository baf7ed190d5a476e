// Stand-in for the docking library's dockable: a panel with the header on top of the content.
package com.dalralix.docking.framework.dockable;

import com.dalralix.docking.framework.header.IDockableHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DefaultDockable extends JPanel implements IDockable {

    private static final long serialVersionUID = 1L;

    private UUID id = UUID.randomUUID();
    private IDockableHeader header;
    private Component content;
    private Position position = Position.CENTER;

    public DefaultDockable() {
        super(new BorderLayout());
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }

    public UUID getID() {
        return id;
    }

    public void setID(UUID id) {
        this.id = id;
    }

    public IDockableHeader getHeader() {
        return header;
    }

    public void setHeader(IDockableHeader header) {
        this.header = header;
    }

    public Component getContent() {
        return content;
    }

    public void setContent(Component content) {
        this.content = content;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void render() {
        removeAll();
        if (header != null) {
            add(header.getComponent(), BorderLayout.NORTH);
        }
        if (content != null) {
            add(content, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    public Component getComponent() {
        return this;
    }
}
