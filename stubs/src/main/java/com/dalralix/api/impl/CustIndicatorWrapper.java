// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl;

/** A custom indicator file of the workspace (source and compiled .jfx). */
public class CustIndicatorWrapper extends ServiceWrapper {
}
