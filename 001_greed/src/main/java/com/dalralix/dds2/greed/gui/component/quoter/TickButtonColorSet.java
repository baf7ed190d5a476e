/*
 * Defines fixed color sets for tick buttons, one bid constant and one ask constant for each of six
 * numbered modes. Each constant holds four TickButtonColor values: down, sameDown, sameUp and up.
 * The popup builder previews the gradient end of each value, showing sameDown and sameUp together
 * in one cell.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

public enum TickButtonColorSet {
	/**
	 * In MODE_1 the bid and ask sets are identical. MODE_2 and MODE_5 use a single color in all
	 * four slots per side, so their previews cannot show tick direction.
	 */
	MODE_1_BID(TickButtonColor.RED, TickButtonColor.YELLOW, TickButtonColor.YELLOW, TickButtonColor.GREEN),
	MODE_1_ASK(TickButtonColor.RED, TickButtonColor.YELLOW, TickButtonColor.YELLOW, TickButtonColor.GREEN),

	MODE_2_BID(TickButtonColor.RED, TickButtonColor.RED, TickButtonColor.RED, TickButtonColor.RED),
	MODE_2_ASK(TickButtonColor.GREEN, TickButtonColor.GREEN, TickButtonColor.GREEN, TickButtonColor.GREEN),

	MODE_3_BID(TickButtonColor.LIGHT_RED, TickButtonColor.LIGHT_RED, TickButtonColor.LIGHT_RED, TickButtonColor.RED),
	MODE_3_ASK(TickButtonColor.LIGHT_GREEN, TickButtonColor.LIGHT_GREEN, TickButtonColor.LIGHT_GREEN, TickButtonColor.GREEN),

	MODE_4_BID(TickButtonColor.RED, TickButtonColor.LIGHT_RED, TickButtonColor.LIGHT_GREEN, TickButtonColor.GREEN),
	MODE_4_ASK(TickButtonColor.RED, TickButtonColor.LIGHT_RED, TickButtonColor.LIGHT_GREEN, TickButtonColor.GREEN),
	
	MODE_5_BID(TickButtonColor.PALE_RED, TickButtonColor.PALE_RED, TickButtonColor.PALE_RED, TickButtonColor.PALE_RED),
	MODE_5_ASK(TickButtonColor.PALE_GREEN, TickButtonColor.PALE_GREEN, TickButtonColor.PALE_GREEN, TickButtonColor.PALE_GREEN),
	
	MODE_6_BID(TickButtonColor.DDS2_RED1, TickButtonColor.DDS2_RED2, TickButtonColor.DDS2_RED2, TickButtonColor.DDS2_RED3),
	MODE_6_ASK(TickButtonColor.DDS2_GREEN1, TickButtonColor.DDS2_GREEN2, TickButtonColor.DDS2_GREEN2, TickButtonColor.DDS2_GREEN3);

	/**
	 * Set only by the constructor and read through the getters, so each constant's colors stay
	 * fixed for the life of the program.
	 */
	private TickButtonColor downColor;
	private TickButtonColor sameDownColor;
	private TickButtonColor sameUpColor;
	private TickButtonColor upColor;
	
	private TickButtonColorSet(TickButtonColor downColor, TickButtonColor sameDownColor, TickButtonColor sameUpColor, TickButtonColor upColor) {
		this.downColor = downColor;
		this.sameDownColor = sameDownColor;
		this.sameUpColor = sameUpColor;
		this.upColor = upColor;
	}

	public TickButtonColor getDownColor() {
		return downColor;
	}

	public TickButtonColor getSameDownColor() {
		return sameDownColor;
	}

	public TickButtonColor getSameUpColor() {
		return sameUpColor;
	}

	public TickButtonColor getUpColor() {
		return upColor;
	}
	
	/**
	 * True for both MODE_5_BID and MODE_5_ASK and false for the other ten constants.
	 */
	public boolean isMode5(){
		return this.equals(MODE_5_ASK) || this.equals(MODE_5_BID);
	}
}
