// Stand-in for the UI library's number-format localisation: an object that rebuilds its number formats when the format changes.
package com.dalralix.ui.l10n.format;

public interface INumberFormatLocalizable {

    void localizeFormat();
}
