// Stand-in for the UI library's image factory: icons from rc/icons on the class path, a blank placeholder when absent, scaled by the ratio asked for; no theme recolouring.
package com.dalralix.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ImageFactory {

    /** How an icon follows the platform theme (the stand-in draws all of them as they are). */
    public enum ImageType {
        STATIC,
        PLATFORM_THEME_APPLICABLE,
        REPLACE_ALL_COLORS,
        DISABLED
    }

    public static final float DEFAULT_IMAGE_RATIO = 1f;
    public static final float PREV_DEFAULT_IMAGE_RATIO = 0.8f;

    private static final int PLACEHOLDER_SIZE = 16;

    private ImageFactory() {
    }

    public static Image getImage(String name) {
        URL url = ImageFactory.class.getResource("/rc/icons/" + name);
        if (url != null) {
            return new ImageIcon(url).getImage();
        }
        return new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB);
    }

    public static ImageIcon getIcon(String name) {
        return new ImageIcon(getImage(name));
    }

    public static Icon getResizedIcon(String name, ImageType type, String lafColorKey) {
        return getResizedIcon(name, type, lafColorKey, DEFAULT_IMAGE_RATIO);
    }

    public static Icon getResizedIcon(String name, ImageType type, String lafColorKey, float ratio) {
        Image image = getImage(name);
        int width = Math.max(1, Math.round(image.getWidth(null) * ratio));
        int height = Math.max(1, Math.round(image.getHeight(null) * ratio));
        return new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }
}
