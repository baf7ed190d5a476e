/*
 * Shows a choice of "all" plus three news filter types and keeps it in step with a CalendarFilter.
 * `refresh` picks the entry that matches the filter's current type. When the user picks an entry,
 * the installed action writes that entry's type back into the same filter object. Each enum
 * constant registers itself with LocalizationManager so that its display text comes from a
 * localized key.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.calendar;

import com.dalralix.api.CalendarFilter;
import com.dalralix.api.INewsFilter;
import com.dalralix.dds2.greed.util.LoggerUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarTypeComboBox extends CommonComboBox<CalendarTypeComboBox.CalendarType> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CalendarTypeComboBox.class);

    /**
     * Edited in place by `update`; `refresh` replaces it.
     */
    private CalendarFilter calendarFilter;

    public CalendarTypeComboBox(CalendarFilter calendarFilter) {
        for (final CalendarType type : CalendarType.values()) {
            addItem(type);
        }
        // A null filter only causes an error log with the current call stack; construction still
        // goes on.
        if (calendarFilter == null) {
            String callStack = LoggerUtils.getStackTraceEx("JFOREX-8308: 1.The calendarFilter is null");
            LOGGER.error(callStack);
        }
        // The initial item is selected before the action is installed, so that selection is not
        // written back into the filter.
        refresh(calendarFilter);
        setAction(new AbstractAction() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                update();
            }
        });
    }

    public void refresh(CalendarFilter calendarFilter) {
        if (calendarFilter == null) {
            String callStack = LoggerUtils.getStackTraceEx("JFOREX-8308: 2.The calendarFilter is null");
            LOGGER.error(callStack);
        }
        this.calendarFilter = calendarFilter;
        // ALL carries a null type, so a filter with no type selects ALL; `getByType` returns null
        // when no constant matches.
        CalendarType calendarType = CalendarType.getByType(calendarFilter.getType());
        setSelectedItem(calendarType);
    }

    private void update() {
        CalendarType calendarType = (CalendarType) this.getSelectedItem();
        // With no selection the filter is left unchanged; choosing ALL sets the filter's type to
        // null.
        if (calendarType != null) {
            INewsFilter.Type type = calendarType.getType();
            calendarFilter.setType(type);
        }
    }

    enum CalendarType implements ILocalizable {
        ALL(null, "combo.all"),
        ICC(INewsFilter.Type.ICC, "calendar.filter.type.icc"),
        IEP(INewsFilter.Type.IEP, "calendar.filter.type.iep"),
        IDC(INewsFilter.Type.IDC, "calendar.filter.type.idc");

        /**
         * Null until `localize` has run; `toString` returns it, and the combo box displays that
         * text.
         */
        private String name;

        private final String key;
        private final INewsFilter.Type type;

        private CalendarType(final INewsFilter.Type type, final String key) {
            this.type = type;
            this.key = key;
            LocalizationManager.addLocalizable(this);
        }

        @Override
        public void localize() {
            this.name = LocalizationManager.getText(key);
        }

        public String getName() {
            return name;
        }

        public INewsFilter.Type getType() {
            return type;
        }

        @Override
        public String toString() {
            return name;
        }

        public static CalendarType getByType(INewsFilter.Type type) {
            for (CalendarType calendarType : values()) {
                // The first constant whose type equals the argument wins, which includes a null
                // argument matching ALL.
                if (ObjectUtils.isEqual(calendarType.type, type)) {
                    return calendarType;
                }
            }
            return null;
        }
    }
}
