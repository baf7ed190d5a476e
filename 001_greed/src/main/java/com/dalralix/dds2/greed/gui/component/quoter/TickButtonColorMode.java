/*
 * Numbered colour modes, each pairing one TickButtonColorSet for the bid side with one for the ask
 * side. Ids run from 1 to 6 in declaration order.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

public enum TickButtonColorMode {
    MODE_1(1, TickButtonColorSet.MODE_1_BID, TickButtonColorSet.MODE_1_ASK), 
    MODE_2(2, TickButtonColorSet.MODE_2_BID, TickButtonColorSet.MODE_2_ASK), 
    MODE_3(3, TickButtonColorSet.MODE_3_BID, TickButtonColorSet.MODE_3_ASK), 
    MODE_4(4, TickButtonColorSet.MODE_4_BID, TickButtonColorSet.MODE_4_ASK),
    MODE_5(5, TickButtonColorSet.MODE_5_BID, TickButtonColorSet.MODE_5_ASK),
    MODE_6(6, TickButtonColorSet.MODE_6_BID, TickButtonColorSet.MODE_6_ASK);

    private int id;
    private TickButtonColorSet bidColorSet;
    private TickButtonColorSet askColorSet;

    private TickButtonColorMode(int id, TickButtonColorSet bidColorSet, TickButtonColorSet askColorSet) {
        this.id = id;
        this.bidColorSet = bidColorSet;
        this.askColorSet = askColorSet;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    public TickButtonColorSet getAsk() {
        return askColorSet;
    }

    public TickButtonColorSet getBid() {
        return bidColorSet;
    }

    /**
     * The label comes from the numeric id, so MODE_3 prints as "Mode 3".
     */
    @Override
    public String toString() {
        return "Mode " +
               getId();
    }

}
