/*
 * Callback for each TickButtonColorEvent a color controller fires.
 */
package com.dalralix.dds2.greed.service.handler.tickbutton;

public interface ITickButtonColorListener {
    void onTickButtonColorChanged(TickButtonColorEvent event);
}
