/*
 * Immutable set of three flags for the combined what's-new action: intro; upgrade, which forces
 * the documents to reload; and show, which sets dialog visibility.
 */
package com.dalralix.dds2.greed.service.wiki;

public class ShowCombinedWhatsNewDialogParameters {

    private final boolean intro;
    private final boolean upgrade;
    private final boolean show;

    public ShowCombinedWhatsNewDialogParameters(boolean intro, boolean upgrade, boolean show) {
            this.intro = intro;
            this.upgrade = upgrade;
            this.show = show;
        }

    public boolean isIntro() {
        return intro;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public boolean isShow() {
        return show;
    }
}
