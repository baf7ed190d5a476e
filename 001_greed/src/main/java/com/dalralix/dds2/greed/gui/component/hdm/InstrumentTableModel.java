/*
 * Swing table model that lists the supported instruments by instrument group and shows only the
 * rows of the currently chosen group, with check boxes to select a row and to pick its bid and
 * ask. The constructor runs init once to build groupsMap. init merges every forex group into one
 * key and sorts each group's instruments by name. setCurrentInstrumentGroup must be called before
 * the table reads rows, because every row lookup uses the current group as the key. After each
 * change to a selection, the model sends the constructor's listener an ActionEvent whose command
 * enables or disables a start button.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.api.instrument.IInstrumentGroup;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

public class InstrumentTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 3489622782769744106L;
    /**
     * Column indexes. getColumnClass uses the literals 1 and 2 for the instrument and name columns
     * and treats every other column as a Boolean check box.
     */
    static final int COLUMN_SELECTED = 0;
    static final int COLUMN_INSTRUMENT = 1;
    static final int COLUMN_INSTRUMENT_NAME = 2;
    static final int COLUMN_BID = 3;
    static final int COLUMN_ASK = 4;
    
    /**
     * Built only in init. It maps each group to the row objects that hold all selection state, so
     * switching groups keeps the ticks made in the other groups.
     */
    private Map<IInstrumentGroup,List<InstrumentRow>> groupsMap;
    private IInstrumentGroup currentInstrumentGroup;
    private ActionListener actionListener;
    /**
     * When false, ticking a row leaves bid and ask cleared, and a ticked row alone is enough to
     * enable the start button.
     */
    private boolean allowAskBid = true;
    
    /**
     * Search text that is highlighted in the description column. setHighlightPattern keeps it
     * non-null, and an empty value turns highlighting off.
     */
    private String pattern = "";
    
    public InstrumentTableModel(ActionListener actionListener) {
        this.actionListener = actionListener;
        groupsMap = new HashMap<IInstrumentGroup, List<InstrumentRow>>();
        init();
    }
    
    private void init() {
        Set<String> supportedInstrumentNames = GreedContext.getSupportedInstrument();
        Map<IInstrumentGroup, List<IFinancialInstrument>> groupInstruments = new HashMap<IInstrumentGroup, List<IFinancialInstrument>>();
        IInstrumentGroup forexGroup = null;
        
        for (String instrumentName : supportedInstrumentNames) {
            // Names that give no Instrument are skipped and get no row.
            Instrument instrument = Instrument.fromString(instrumentName);
            if (instrument != null) {
            	IInstrumentGroup groupType = InstrumentUtils.getInstrumentGroup(instrument);
            	// all forex instruments share a single group
            	if (groupType.isForex()) {
            		// The first forex group met becomes the shared key, so which group object is
            		// used depends on the iteration order of the supported-name set.
            		if (forexGroup == null) {
            			forexGroup = groupType;
            		}
            		groupType = forexGroup;
            	}
                List<IFinancialInstrument> list = groupInstruments.get(groupType);
                if (list == null) {
                    list = new ArrayList<IFinancialInstrument>();
                    groupInstruments.put(groupType, list);
                }
                list.add(InstrumentUtils.getFinancialInstrument(instrument));
            }
        }
        
        for (Map.Entry<IInstrumentGroup, List<IFinancialInstrument>> groupEntry : groupInstruments.entrySet()) {
            // Case-sensitive ordinal order of names, for example "EUR/USD" before "GBP/USD", with
            // any uppercase letter before every lowercase one.
            Collections.sort(groupEntry.getValue(), new Comparator<IFinancialInstrument>() {
                @Override
                public int compare(IFinancialInstrument o1, IFinancialInstrument o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            List<InstrumentRow> rowList = new ArrayList<InstrumentRow>();
            groupsMap.put(groupEntry.getKey(), rowList);
            for (IFinancialInstrument i : groupEntry.getValue()) {
                rowList.add(new InstrumentRow(i));
            }
        }
    }

    synchronized IInstrumentGroup getCurrentInstrumentGroup() {
        return currentInstrumentGroup;
    }

    /**
     * Any non-forex group passed here must equal a key of groupsMap, or later row reads get a null
     * list. fireTableDataChanged makes the table reread the row count for the new group.
     */
    synchronized void setCurrentInstrumentGroup(IInstrumentGroup currentInstrumentGroup) {
        if (currentInstrumentGroup.isForex()) {
            // use the shared forex group that is the key in groupsMap
            for (Map.Entry<IInstrumentGroup, List<InstrumentRow>> entry : groupsMap.entrySet()) {
                if (entry.getKey().isForex()) {
                    currentInstrumentGroup = entry.getKey();
                    break;
                }
            }
        }
        this.currentInstrumentGroup = currentInstrumentGroup;
        fireTableDataChanged();
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        // Bid and ask cells can be edited only while the row's selection box (column 0) is ticked.
        if (column == COLUMN_ASK || column == COLUMN_BID) {
            return (Boolean)getValueAt(row, 0);
        } else if (column == COLUMN_SELECTED){
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        // Rows come from the current group on every call, so the same row index refers to a
        // different instrument after a group switch.
        List<InstrumentRow> rows = groupsMap.get(getCurrentInstrumentGroup());
        InstrumentRow dataRow = rows.get(row);
        switch (column) {
            case COLUMN_SELECTED :
                return dataRow.getSelected();
            case COLUMN_INSTRUMENT :
                return dataRow.getInstrument();
            case COLUMN_INSTRUMENT_NAME :
                // The text comes back as HTML markup when the highlight pattern occurs in the
                // description.
                return createHighlightedText(dataRow.getInstrument().getDescription());
            case COLUMN_BID :
                return dataRow.getBidSelected();
            case COLUMN_ASK :
                return dataRow.getAskSelected();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        List<InstrumentRow> rows = groupsMap.get(getCurrentInstrumentGroup());
        InstrumentRow dataRow = rows.get(row);
        switch (column) {
            case COLUMN_SELECTED : 
                // Ticking a row sets bid and ask to the tick AND allowAskBid through recursive
                // calls. With allowAskBid true, one tick ticks both, and unticking clears both.
                // Each recursive call also fires its own row update and action event, so one click
                // gives three of each.
                dataRow.setSelected((Boolean)aValue);
                setValueAt((Boolean) aValue & isAllowAskBid(), row, COLUMN_BID);
                setValueAt((Boolean) aValue & isAllowAskBid(), row, COLUMN_ASK);
                break;
            case COLUMN_BID :
                dataRow.setBidSelected((Boolean)aValue);
                break;
            case COLUMN_ASK :
                dataRow.setAskSelected((Boolean)aValue);
                break;
        }
        fireTableRowsUpdated(row, row);
        fireActionRowSelected();
    }
    
    /**
     * Returns the enable command as soon as any ticked row in the current group has bid or ask
     * ticked, or allowAskBid is false. Example: with allowAskBid true, a single ticked row with
     * bid and ask both cleared gives the disable command. Rows of other groups are not checked.
     */
    void fireActionRowSelected() {
        List<InstrumentRow> rows = groupsMap.get(getCurrentInstrumentGroup());
        String action = "action_disable_start_button";
        for (InstrumentRow row : rows) {
            if (row.getSelected() && (!isAllowAskBid() || row.getAskSelected() || row.getBidSelected())) {
                action = "action_enable_start_button";
                break;
            }
        }
        actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action));
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 1 : return IFinancialInstrument.class;
            case 2 : return String.class;
            default: return Boolean.class;
        }
    }
    
    @Override
    public String getColumnName(int column) {
        switch (column) {
            case COLUMN_INSTRUMENT: return LocalizationManager.getText("column.instrument");
            case COLUMN_INSTRUMENT_NAME: return LocalizationManager.getText("column.description");
            case COLUMN_BID: return LocalizationManager.getText("column.bid");
            case COLUMN_ASK: return LocalizationManager.getText("column.ask");
            // The selection column has an empty header.
            default: return "";
        }
    }
    
    @Override
    public int getColumnCount() {
        return 5;
    }
    
    @Override
    public int getRowCount() {
        return groupsMap.get(getCurrentInstrumentGroup()).size();
    }
    
    /**
     * Holds only rows of the current group. The new list holds the model's own row objects, so
     * changing them changes the table.
     */
    public List<InstrumentRow> getSelectedRows() {
        List<InstrumentRow> rows = groupsMap.get(getCurrentInstrumentGroup());
        List<InstrumentRow> selectedRows = new ArrayList<InstrumentRow>();
        for (InstrumentRow row : rows) {
            if (row.getSelected()) {
                selectedRows.add(row);
            }
        }
        return selectedRows;
    }

    /**
     * Sets ask or bid on every ticked row of the current group. Any other column index changes
     * nothing, but both events still fire: the action event first, then the table refresh.
     */
    public void selectAllSelected(boolean b, int colIdx) {
        List<InstrumentRow> rows = getSelectedRows();
        for (InstrumentRow row : rows) {
            if (COLUMN_ASK == colIdx) {
                row.setAskSelected(b);
            } else if (COLUMN_BID == colIdx) {
                row.setBidSelected(b);
            }
        }
        fireActionRowSelected();
        fireTableDataChanged();
    }

    /**
     * No table event is fired here, so the new highlight appears only when cells are next read.
     */
    public void setHighlightPattern(String pattern) {
        if (pattern == null) {
            pattern = "";
        }
        this.pattern = pattern;
    }
    
    public String createHighlightedText(String value) {
    	// The match ignores case. With no match, the plain value is returned with no HTML wrapper.
    	if (pattern.isEmpty() || !value.toLowerCase().contains(pattern.toLowerCase())) {
    		return value;
    	}
    	StringBuilder result = new StringBuilder();
    	result.append("<html>");
    	
    	// getRGB gives an ARGB int. For an opaque color the hex form starts with "ff", which
    	// substring(2) drops. For example, 0xFFFFFF00 gives "ffffff00", then "#ffff00".
    	String highlightHexStr = "#" 
    			+ Integer.toHexString(UIManager
    					.getColor("CommonTable.highlightedBackground").getRGB())
    					.substring(2);

    	int i;
    	// Index jumps past each match, so matches never overlap, and the original letter case is
    	// kept. Example: value "EUR/USD Euro" with pattern "eu" wraps "EU" at 0, resumes at 2,
    	// wraps "Eu" at 8, resumes at 10, finds nothing and appends "ro".
    	for (int index = 0; index < value.length(); index = i + pattern.length()) {
			i = value.toLowerCase().indexOf(pattern.toLowerCase(), index);
			if (i < 0) {
				result.append(value.substring(index));
				break;
			} else {
				result.append(value.substring(index, i));
				result.append("<font bgcolor='").append(highlightHexStr).append("'>")
				.append(value.substring(i, i + pattern.length()))
				.append("</font>");
			}
    	}
    	
    	result.append("</html>");
    	
    	return result.toString();
    }

	/**
	 * Existing bid and ask ticks are left as they are. The flag changes which cells look editable
	 * in effect, how later row ticks set bid and ask, and the start-button rule, which is
	 * rechecked at once.
	 */
	public void setAllowAskBid(boolean allowAskBid) {
		this.allowAskBid = allowAskBid;
		fireTableDataChanged();
		fireActionRowSelected();
	}

	public boolean isAllowAskBid() {
		return allowAskBid;
	}
}
