package com.dalralix.dds2.greed.gui.component;

import com.dalralix.api.instrument.IInstrumentGroup;

/**
 * An instrument group as an entry of a combo box: shown by the group's name, sorted by it.
 */
public class InstrumentGroupItem implements Comparable<InstrumentGroupItem> {

    private final IInstrumentGroup group;

    public InstrumentGroupItem(IInstrumentGroup group) {
        this.group = group;
    }

    public IInstrumentGroup getGroup() {
        return group;
    }

    @Override
    public int compareTo(InstrumentGroupItem other) {
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof InstrumentGroupItem && group.equals(((InstrumentGroupItem) obj).group);
    }

    @Override
    public int hashCode() {
        return group.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(group);
    }
}
