// Stand-in for the UI library's table copy handler: copies the selected cells as tab-separated text and as an HTML table; subclasses may shape the rows.
package com.dalralix.ui.components.table;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class CommonTableTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 1L;

    public CommonTableTransferHandler() {
        super();
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        if (!(c instanceof JTable)) {
            return null;
        }
        JTable table = (JTable) c;
        int[] rows = table.getSelectedRows();
        int[] cols = new int[table.getColumnCount()];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = i;
        }
        if (rows.length == 0) {
            return null;
        }
        StringBuffer plainBuf = new StringBuffer();
        StringBuffer htmlBuf = new StringBuffer("<html>\n<body>\n<table>\n");
        process1(table, plainBuf, htmlBuf, rows, cols);
        htmlBuf.append("</table>\n</body>\n</html>");
        return new TextTransferable(plainBuf.toString(), htmlBuf.toString());
    }

    /** Writes every row (through process2) into both texts. */
    protected void process1(JTable table, StringBuffer plainBuf, StringBuffer htmlBuf, int[] rows, int[] cols) {
        for (int row = 0; row < rows.length; row++) {
            htmlBuf.append("<tr>\n");
            process2(table, plainBuf, htmlBuf, rows, row, cols);
            plainBuf.append("\n");
            htmlBuf.append("</tr>\n");
        }
    }

    /** Writes the cells of one row into both texts. */
    protected void process2(JTable table, StringBuffer plainBuf, StringBuffer htmlBuf, int[] rows, int row, int[] cols) {
        for (int col = 0; col < cols.length; col++) {
            Object value = table.getValueAt(rows[row], cols[col]);
            String text = value == null ? "" : value.toString();
            if (col > 0) {
                plainBuf.append('\t');
            }
            plainBuf.append(text);
            htmlBuf.append("  <td>").append(text).append("</td>\n");
        }
    }

    private static final class TextTransferable implements Transferable {

        private static final DataFlavor HTML_FLAVOR = htmlFlavor();

        private final String plain;
        private final String html;

        TextTransferable(String plain, String html) {
            this.plain = plain;
            this.html = html;
        }

        private static DataFlavor htmlFlavor() {
            try {
                return new DataFlavor("text/html;class=java.lang.String");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {HTML_FLAVOR, DataFlavor.stringFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return HTML_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (HTML_FLAVOR.equals(flavor)) {
                return html;
            }
            if (DataFlavor.stringFlavor.equals(flavor)) {
                return plain;
            }
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
