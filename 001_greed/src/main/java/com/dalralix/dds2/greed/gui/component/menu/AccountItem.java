package com.dalralix.dds2.greed.gui.component.menu;

/**
 * One web page entry of a menu (account, reports, services): its title and address, placed by its order.
 */
public class AccountItem implements Comparable<AccountItem> {

    private final String name;
    private final String uri;
    private final int order;

    public AccountItem(String name, String uri, int order) {
        this.name = name;
        this.uri = uri;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    /** A smaller order comes first. */
    @Override
    public int compareTo(AccountItem other) {
        return Integer.compare(order, other.order);
    }
}
