// Stand-in for the UI library's spinner value check: tells whether a value may stand in a spinner.
package com.dalralix.ui.components.spinner;

public interface ISpinnerModelValueValidator<T> {

    boolean isValidValue(T value);
}
