// Stand-in for the UI library's zoomable icon: the named image from ImageFactory, or the image at a URL, drawn at its own size.
package com.dalralix.ui.laf;

import com.dalralix.util.ImageFactory;

import java.net.URL;

import javax.swing.ImageIcon;

public class ResizableIcon extends ImageIcon {

    private static final long serialVersionUID = 1L;

    public ResizableIcon(String name) {
        super(ImageFactory.getImage(name));
    }

    public ResizableIcon(URL location) {
        super(location);
    }
}
