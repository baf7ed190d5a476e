// Stand-in for the UI library's two-label menu item: a main text and, after it, a secondary text in grey; both shown as they are.
package com.dalralix.ui.components.popup;

public class TwoLabelMenuItem extends CommonMenuItem {

    private static final long serialVersionUID = 1L;

    private final String mainText;
    private final String secondText;

    public TwoLabelMenuItem(String mainText, String secondText) {
        super();
        this.mainText = mainText;
        this.secondText = secondText;
        setTranslatedText(mainText);
        if (secondText != null) {
            setToolTipText(secondText);
        }
    }

    @Override
    public void localize() {
        if (mainText != null && secondText != null) {
            setTranslatedText("<html>" + escape(mainText) + "&nbsp;&nbsp;<font color=gray>" + escape(secondText) + "</font></html>");
        } else {
            super.localize();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
