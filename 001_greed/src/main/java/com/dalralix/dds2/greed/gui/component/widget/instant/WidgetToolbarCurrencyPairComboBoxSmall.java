package com.dalralix.dds2.greed.gui.component.widget.instant;

import com.dalralix.ui.components.popup.CommonCheckBoxMenuItem;
import com.dalralix.ui.components.toolbar.IWidgetToolbarComponent;
import com.dalralix.ui.components.toolbar.IWidgetToolbarSubMenuGenerator;
import com.dalralix.ui.components.toolbar.WidgetResizableToolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * This combo box implements {@link IWidgetToolbarComponent} so that it can be put to a widget's toolbar.
 * When converted to a popup, its entries are offered as a dynamically generated sub menu.
 */
public class WidgetToolbarCurrencyPairComboBoxSmall extends CurrencyPairComboBoxSmall implements IWidgetToolbarComponent {
    protected String id;
    protected String  textKey;

    /**
     * Returned by getSubMenuItems only while dynamicSubMenu is false; otherwise the entries come
     * from generateSubMenu each time the popup is built.
     */
    protected List<JMenuItem> subMenuItems = null; // We make dynamic menus
    protected boolean applicable = true;
    protected boolean dynamicSubMenu = true;

    protected IWidgetToolbarSubMenuGenerator subMenuGenerator;
    protected boolean shouldAddSeparator;

    /**
     * Calls super
     * Creates the sub menu generator
     */
    public WidgetToolbarCurrencyPairComboBoxSmall(long groupId, String id, String textKey, boolean shouldAddSeparator) {
        super(groupId);
        this.id = id;
        this.textKey = textKey;
        this.shouldAddSeparator = shouldAddSeparator;

        //generate sub menu
        this.subMenuGenerator = new IWidgetToolbarSubMenuGenerator() {
            @Override
            public void generateSubMenu(Container c) {
                // A fresh group is built on every generation, so exactly one item can be checked
                // within the menu being built.
                ButtonGroup buttonGroup = new ButtonGroup();
                int n = WidgetToolbarCurrencyPairComboBoxSmall.this.popupSubscribedPartModel.getSize();
                for (int i = 0; i < n; i++) {
                    // Only the index is captured: the instrument is read from
                    // popupSubscribedPartModel at click time, so it is whatever sits at that index
                    // when the item is chosen.
                    final int finalI = i;// captured by the listener below
                    JMenuItem menuItem = WidgetToolbarCurrencyPairComboBoxSmall.this.getSubMenuItem(i);
                    c.add(menuItem);
                    buttonGroup.add(menuItem);

                    menuItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The selection is applied in a later event-queue pass, after the menu
                            // action has finished.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    WidgetToolbarCurrencyPairComboBoxSmall.this.setSelectedInstrument(WidgetToolbarCurrencyPairComboBoxSmall.this.popupSubscribedPartModel.getElementAt(finalI));
                                }
                            });
                        }
                    });
                }
            }
        };
    }//end of constructor

    /**
     * Creates a check box menu item for sub menu
     *
     * @param i - the index of the element
     * @return the menu item, selected if it is the selected element
     */
    protected JMenuItem getSubMenuItem(int i) {
        JMenuItem result = new CommonCheckBoxMenuItem(getTextKeyOfElement(i));

        // The item is checked when its index equals the model index of the selected instrument.
        if (i == getSelectedIndex()) {
            result.setSelected(true);
        }

        return result;
    }

    /**
     * Obtain the text key based on an element of the subscribed part model
     *
     * @param i - the index of the element
     * @return the element's text, or an empty string if there is no element
     */
    protected String getTextKeyOfElement(int i) {
        // An empty string stands in for a null element, so the menu item always gets non-null
        // text.
        String textKey = "";
        if (this.popupSubscribedPartModel.getElementAt(i) != null) {
            textKey += this.popupSubscribedPartModel.getElementAt(i).toString();
        }
        return textKey;
    }//end of getTextKeyOfElement

    /**
     * Remove or add this component from the rendered list. After calling this method the render method should be invoked on the parent wich handle this component
     *
     * @param applicable
     */
    @Override
    public void setApplicable(boolean applicable) {
        this.applicable = applicable;
        // The parent toolbar re-renders so the component is added to or dropped from the layout.
        getParent().render();//always resize on such state change
    }

    /**
     * Returns the parent toolbar; any other kind of parent is rejected
     */
    @Override
    public WidgetResizableToolbar getParent() {
        Component result = super.getParent();
        // A null parent passes the check, and the cast then returns null.
        if (!(result instanceof WidgetResizableToolbar) && result != null) { // having no parent is allowed
            throw new IllegalStateException("This button should be added on WidgetResizableToolbar only! Current parent: " + result.getClass());
        }
        return (WidgetResizableToolbar) result;
    }

    public boolean isComboBox() {
        return true;
    }

    public int getSelectedIndex() {
        return this.popupSubscribedPartModel.getIndexOf(getSelectedInstrument());
    }

    public String getID() {
        return this.id;
    }

    @Override
    public String getTextKey() {
        return this.textKey;
    }

    public Icon getIcon() {
        return null;
    }

    public Icon getRolloverIcon() {
        return null;
    }

    public Icon getSelectedIcon() {
        return null;
    }

    public Icon getSelectedRolloverIcon() {
        return null;
    }

    public void showComponent() {
        setVisible(true);
    }

    public void hideComponent() {
        setVisible(false);
    }

    public void action() {
        //nothing to do here
    }

    public Component getComponent() {
        return this;
    }

    public List<JMenuItem> getSubMenuItems() {
        //always return null for dynamic menu items (implemented below)
        if (this.dynamicSubMenu) {
            return null;
        }
        return this.subMenuItems;
    }

    public boolean isDynamicSubMenu() {
        return this.dynamicSubMenu;
    }

    public void generateSubMenu(Container c) {
        if (this.subMenuGenerator != null) {
            this.subMenuGenerator.generateSubMenu(c);
        }
    }

    public boolean isApplicable() {
        return this.applicable;
    }

    public boolean isToggle() {
        return false;
    }

    public boolean getToggleState() {
        return false;
    }

    public boolean isComponentEnabled() {
        return isEnabled();
    }

    public boolean shouldAddSeparator() {
        return this.shouldAddSeparator;
    }

    public boolean canConvertToPopup() {
        return true;
    }

    private int rightOffset;
    public void setRightOffset(int offset) {
        this.rightOffset = offset;
    }

    public int getRightOffset() {
        return this.rightOffset;
    }
}
