// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl;

/** The messages printed about a strategy or plugin. */
public final class JFRunnableMessages {
    private JFRunnableMessages() {
    }

    /** Tells whether the parameters of the runnable were changed and not yet saved (false: saved). */
    public static void runnableIsModified(Object runnable, boolean modified) {
        System.out.println(runnable.getClass().getSimpleName()
                + (modified ? ": parameters modified" : ": parameters saved"));
    }
}
