/*
 * Holds fixed layout presets for tick buttons at four zoom levels, from 100 to 150 percent. Each
 * constant stores the button size, small and big price fonts, spread label font and size, volume
 * bar height and width, and a status font, all exposed through plain getters.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

import java.awt.Dimension;
import java.awt.Font;

public enum TickButtonState {
	/**
	 * The constructor takes the volume bar height before its width, so ZOOM100 has height 15 and
	 * width 43. Sizes scale roughly with the zoom. For example, ZOOM150 has button width 134 × 1.5
	 * = 201 and height 97 × 1.5 = 145.5, rounded to 146. The spread label font is plain at 100
	 * percent and bold at the other levels.
	 */
	ZOOM100(new Dimension(134, 97), new Font("Verdana", Font.PLAIN, 17), new Font("Verdana", Font.PLAIN, 47), new Font("Verdana", Font.PLAIN, 11), new Dimension(27, 14), 15, 43, new Font("Tahoma", Font.PLAIN, 9)),
	ZOOM110(new Dimension(147, 107), new Font("Verdana", Font.PLAIN, 19), new Font("Verdana", Font.PLAIN, 52), new Font("Verdana", Font.BOLD, 12), new Dimension(30, 16), 17, 48, new Font("Tahoma", Font.PLAIN, 10)),
	ZOOM125(new Dimension(168, 121), new Font("Verdana", Font.PLAIN, 22), new Font("Verdana", Font.PLAIN, 59), new Font("Verdana", Font.BOLD, 14), new Dimension(34, 19), 20, 55, new Font("Tahoma", Font.PLAIN, 11)),
    ZOOM150(new Dimension(201, 146), new Font("Verdana", Font.PLAIN, 26), new Font("Verdana", Font.PLAIN, 71), new Font("Verdana", Font.BOLD, 17), new Dimension(41, 21), 23, 65, new Font("Tahoma", Font.PLAIN, 13));

	/**
	 * The getters return these objects themselves, not copies. Dimension is mutable, so a caller
	 * that changes a returned size changes it for every user of the constant.
	 */
	private Dimension buttonSize;
	private Font fontPriceSmall;
	private Font fontPriceBig;
	
	private Font spreadLabelFont;
	private Dimension spreadLabelSize;
	
	/**
	 * Measured in pixels alongside the button size. The height is always the smaller value, for
	 * example 23 versus 65 at ZOOM150.
	 */
	private int volumeBarHeight;
	private int volumeBarWidth;
	private Font statusFont;
	
	private TickButtonState(
			Dimension buttonSize, 
			Font fontPriceSmall, 
			Font fontPriceBig, 
			Font spreadLabelFont, 
			Dimension spreadLabelSize, 
			int volumeBarHeight, 
			int volumeBarWidth,
			Font statusFont) {
		this.buttonSize = buttonSize;
		this.fontPriceSmall = fontPriceSmall;
		this.fontPriceBig = fontPriceBig;
		this.spreadLabelFont = spreadLabelFont;
		this.spreadLabelSize = spreadLabelSize;
		this.volumeBarHeight = volumeBarHeight;
		this.volumeBarWidth = volumeBarWidth;
		this.statusFont = statusFont;
	} 

	public Dimension getButtonSize() {
		return buttonSize;
	}

	public Font getFontPriceSmall() {
		return fontPriceSmall;
	}

	public Font getFontPriceBig() {
		return fontPriceBig;
	}

	public Font getSpreadLabelFont() {
		return spreadLabelFont;
	}
	
	public Dimension getSpreadLabelSize() {
		return spreadLabelSize;
	}

	public int getVolumeBarHeight() {
		return volumeBarHeight;
	}

	public int getVolumeBarWidth() {
		return volumeBarWidth;
	}

	public Font getStatusFont() {
		return statusFont;
	}
}
