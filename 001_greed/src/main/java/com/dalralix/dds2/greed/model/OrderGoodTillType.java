/*
 * Four order lifetime constants with names only, no fields or methods.
 */
package com.dalralix.dds2.greed.model;

public enum OrderGoodTillType {

    GTC,
    GOOD_FOR_MINUTES,
    GOOD_FOR_HOURS,
    GOOD_TILL

}
