// Stand-in for the UI library's hooks of a hidable panel's animation: called before the timer is made, when it starts, on each step and when it is done; all do nothing here.
package com.dalralix.ui.components.panel;

public class HideAnimationPerformer {

    protected void beforeTimerCreation() {
    }

    protected void onTimerStart() {
    }

    public void onTimerTick() {
    }

    public void done() {
    }
}
