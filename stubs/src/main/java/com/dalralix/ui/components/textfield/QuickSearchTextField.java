// Stand-in for the UI library's quick search field: a cleanable text field.
package com.dalralix.ui.components.textfield;

public class QuickSearchTextField extends CleanableTextField {

    private static final long serialVersionUID = 1L;

    public QuickSearchTextField() {
        super();
    }
}
