// Stand-in for the docking library's tab dragger: moves a dragged tab to another tree or out into a window.
package com.dalralix.docking.framework.dragger;

/** Made by the framework for each tabbed pane of a tree; it works through the pane's mouse listeners. */
public interface IDockableDragger {
}
