/*
 * Fixed colour palettes for tick buttons: red, light red, pale red, green, light green, pale
 * green, yellow, and three red and three green DDS2 shades. Each constant bundles six colours:
 * gradient start, gradient end, inner border, volume, tn points and text. The fields are assigned
 * only in the constructor and exposed through getters alone, so a constant's colours stay fixed.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

import java.awt.Color;

public enum TickButtonColor {
    
    /**
     * Constructor arguments follow the field order: gradient start, gradient end, inner border,
     * volume, tn points, text. The pale and DDS2 variants use dark or black for the volume colour
     * and a dark red or green for the text.
     */
    RED(new Color(0xcf, 0x4e, 0x2a),new Color(0xcb, 0x48, 0x24), new Color(0xde, 0x82, 0x69), new Color(0x93, 0x2a, 0x0e), new Color(0x7a, 0x22, 0x0c), new Color(0xfd, 0xfd, 0xfd)),
    LIGHT_RED(new Color(220,109,78),new Color(218,103,69), new Color(222,130,105), new Color(0x93, 0x2a, 0x0e), new Color(0x7a, 0x22, 0x0c), new Color(0xfd, 0xfd, 0xfd)),
    PALE_RED(new Color(0xfd, 0xe9, 0xe8), new Color(255,215,215), new Color(255,255,255), new Color(0x43,0x46, 0x43), new Color(0xc3,0xc3,0xc3), new Color(100,0,0)),
    GREEN(new Color(0xbe, 0xe8, 0x43),new Color(0xb7, 0xe2, 0x36), new Color(0xe9, 0xf7, 0xc2), new Color(0x78, 0x98, 0x1c), new Color(0x60, 0x78, 0x16), new Color(0x44,0x47,0x44)),
    LIGHT_GREEN(new Color(201,233,105),new Color(196,231,90), new Color(233,247,194), new Color(0x78, 0x98, 0x1c), new Color(0x60, 0x78, 0x16), new Color(0x44,0x47,0x44)),
    PALE_GREEN(new Color(237,254,218), new Color(217,244,167), new Color(255,255,255), new Color(0x43,0x46, 0x43), new Color(0xc3, 0xc3, 0xc3), new Color(0,60,0)),
    YELLOW(new Color(0xeb, 0xd9, 0x5f),new Color(0xdd, 0xc7, 0x3a), new Color(0xef, 0xe4, 0xb0), new Color(0xb5, 0xa3, 0x20), new Color(150, 135, 27), new Color(0x44,0x47,0x44)),
    
    DDS2_RED1(new Color(240,200,190),new Color(245,220,210), new Color(255,220,210), new Color(0,0,0), new Color(192,192,192), new Color(100,0,0)),
    DDS2_RED2(new Color(250,210,200),new Color(255,230,220), new Color(255,220,210), new Color(0,0,0), new Color(192,192,192), new Color(100,0,0)),
    DDS2_RED3(new Color(255,220,210),new Color(255,240,230), new Color(255,220,210), new Color(0,0,0), new Color(192,192,192), new Color(100,0,0)),
    DDS2_GREEN1(new Color(200,225,190),new Color(220, 240, 220), new Color(0xe9, 0xf7, 0xc2), new Color(0,0,0), new Color(192,192,192), new Color(0,60,0)),
    DDS2_GREEN2(new Color(210,250,200),new Color(230, 255, 230), new Color(0xe9, 0xf7, 0xc2), new Color(0,0,0), new Color(192,192,192), new Color(0,60,0)),
    DDS2_GREEN3(new Color(215,255,215),new Color(235, 255, 240), new Color(0xe9, 0xf7, 0xc2), new Color(0,0,0), new Color(192,192,192), new Color(0,60,0));

    private Color gradientStart;
    private Color gradientEnd;
    private Color innerBorderColor;
    
    private Color volumeColor;
    private Color tnPointsColor;
    private Color textColor;
    
    /**
     * Argument order here determines which getter returns which colour, so every constant must
     * list its colours in this order.
     */
    private TickButtonColor(Color gradientStart, Color gradientEnd, Color innerBorderColor, Color volumeColor, Color tnPointsColor, Color textColor) {
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
        this.innerBorderColor = innerBorderColor;
        this.volumeColor = volumeColor;
        this.tnPointsColor = tnPointsColor;
        this.textColor = textColor;
    }

    public Color getGradientStart() {
        return gradientStart;
    }

    public Color getGradientEnd() {
        return gradientEnd;
    }

    public Color getInnerBorderColor() {
        return innerBorderColor;
    }

    public Color getVolumeColor() {
        return volumeColor;
    }

    public Color getTnPointsColor() {
        return tnPointsColor;
    }

    public Color getTextColor() {
        return textColor;
    }
    
    
}
