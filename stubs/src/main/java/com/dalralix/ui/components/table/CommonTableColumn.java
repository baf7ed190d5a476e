// Stand-in for the UI library's table column: a TableColumn that can be hidden (width 0), keeping the widths it had.
package com.dalralix.ui.components.table;

import javax.swing.table.TableColumn;

public class CommonTableColumn extends TableColumn {

    private static final long serialVersionUID = 1L;

    private int cachedWidth;
    private int cachedMinWidth;
    private int cachedMaxWidth;
    private int cachedPreferredWidth;

    public CommonTableColumn(int modelIndex) {
        super(modelIndex);
        cacheWidths();
    }

    /** Keeps the current widths and shrinks the column to nothing. */
    public void hide() {
        if (getWidth() == 0 && getMaxWidth() == 0) {
            return;
        }
        cacheWidths();
        setMinWidth(0);
        setMaxWidth(0);
        setPreferredWidth(0);
        setWidth(0);
    }

    private void cacheWidths() {
        cachedWidth = getWidth();
        cachedMinWidth = getMinWidth();
        cachedMaxWidth = getMaxWidth();
        cachedPreferredWidth = getPreferredWidth();
    }

    public int getCachedWidth() {
        return cachedWidth;
    }

    public void setCachedWidth(int cachedWidth) {
        this.cachedWidth = cachedWidth;
    }

    public int getCachedMinWidth() {
        return cachedMinWidth;
    }

    public void setCachedMinWidth(int cachedMinWidth) {
        this.cachedMinWidth = cachedMinWidth;
    }

    public int getCachedMaxWidth() {
        return cachedMaxWidth;
    }

    public void setCachedMaxWidth(int cachedMaxWidth) {
        this.cachedMaxWidth = cachedMaxWidth;
    }

    public int getCachedPreferredWidth() {
        return cachedPreferredWidth;
    }

    public void setCachedPreferredWidth(int cachedPreferredWidth) {
        this.cachedPreferredWidth = cachedPreferredWidth;
    }
}
