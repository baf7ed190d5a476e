// Stand-in for the docking library's placement: into the anchor's tabs (CENTER) or split beside it.
package com.dalralix.docking.framework.dockable;

public enum Position {
    CENTER, LEFT, RIGHT, TOP, BOTTOM
}
