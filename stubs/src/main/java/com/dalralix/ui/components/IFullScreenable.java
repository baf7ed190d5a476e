// Stand-in for the UI library's interface of windows that can fill the screen and come back.
package com.dalralix.ui.components;

public interface IFullScreenable {

    void toggleFullScreen();

    boolean isFullscreened();
}
