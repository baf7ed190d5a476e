// Stand-in for the docking library's dockable: a content component with its header, known by a UUID.
package com.dalralix.docking.framework.dockable;

import com.dalralix.docking.framework.header.IDockableHeader;

import java.awt.Component;
import java.util.UUID;

public interface IDockable {

    UUID getID();

    void setID(UUID id);

    IDockableHeader getHeader();

    void setHeader(IDockableHeader header);

    Component getContent();

    void setContent(Component content);

    Position getPosition();

    void setPosition(Position position);

    /** Lays the header and the content out in the dockable's own component. */
    void render();

    /** The component that shows the dockable when it stands alone, outside tabs. */
    Component getComponent();
}
