// Stand-in for the UI library's localisation: a component that re-reads its texts when the language changes.
package com.dalralix.ui.l10n;

public interface ILocalizable {

    void localize();
}
