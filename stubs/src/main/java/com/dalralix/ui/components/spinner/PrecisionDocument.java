// Stand-in for the UI library's text document of a number field: it knows how many fraction digits the field takes.
package com.dalralix.ui.components.spinner;

import javax.swing.text.PlainDocument;

public class PrecisionDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    protected int precision;

    public PrecisionDocument(int precision) {
        setPrecision(precision);
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }
}
