/*
 * Provides an instrument picker that lists subscribed instruments and switches to a search mode
 * when the user types or clicks. Starting to edit swaps in a model of available instruments, makes
 * the box editable and filters that list on each text change. Leaving focus with other text,
 * pressing Escape or selecting an item goes through setSelectedItem, which ends editing, adds a
 * new choice to the subscribed model and swaps that model back. Two flags guard the swaps, and the
 * renderer greys unsubscribed rows and highlights the typed text.
 */
package com.dalralix.dds2.greed.gui.component.widget.instant;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.ui.components.IBorderCreator;
import com.dalralix.ui.components.button.CommonTransparentButton;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.components.combobox.CommonComboBoxUI;
import com.dalralix.ui.components.label.HighlightableLabel;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.util.ImageFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class CurrencyPairComboBox extends CommonComboBox<Instrument> {

    private static final long serialVersionUID = 1L;

    /**
     * True while this class swaps or refills models; callers read it through isIgnoreAction.
     */
    private boolean ignoreAction = false;

    /**
     * subscribedModel backs the box outside editing and keeps the last committed choice;
     * availableModel is refilled by comboFilter while editing.
     */
    private CurrencyPairComboBoxModel<Instrument> subscribedModel = new CurrencyPairComboBoxModel<Instrument>();
    private CurrencyPairComboBoxModel<Instrument> availableModel = new CurrencyPairComboBoxModel<Instrument>();

    public CurrencyPairComboBox() {


        // Starts on the subscribed list and not editable, so typing or clicking reaches
        // processKeyEvent and processMouseEvent, which call startEditing.
        setModel(subscribedModel);
        this.setFocusable(true);
        setLafPropertyFont("CommonComboBox.bigCurrencyComboFont");
        setRenderer(new CurrencyPairComboBoxRenderer());
        setAllSizes(new Dimension(250, 49));
        setEditable(false);

        // Expects the editor to be the CurrencyComboBoxEditor, a BasicComboBoxEditor whose
        // component is a JTextField.
        final JTextField textField = (JTextField) getEditor().getEditorComponent();

        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                // Zero-length changes and changes made while not editable are skipped, so clearing
                // the text in setSelectedItem after editing ends does not refilter.
                if (e.getLength() != 0 && isEditable()) {
                    comboFilter(textField.getText());
                }
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                if (e.getLength() != 0 && isEditable()) {
                    comboFilter(textField.getText());
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });

        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {

                if (!isEditable()) {
                    return;
                }

                // If the text still equals the instrument last picked in the available list,
                // editing is left open; any other text is dropped by restoring the last subscribed
                // choice, which also leaves editing mode.
                Instrument instrument = (Instrument) availableModel.getLastSelectedObject();
                String text = ((JTextField) getEditorImpl().getEditorComponent()).getText();

                if (instrument != null && text.equals(instrument.toString())) {
                } else {
                    setSelectedItem(subscribedModel.getLastSelectedObject());
                }
            }
        });

        // implement escape key
        textField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Escape abandons the search the same way, by reselecting the last subscribed
                // choice.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    setSelectedItem(subscribedModel.getLastSelectedObject());
                }
            }
        });

        ((JComponent) getEditor().getEditorComponent()).setBorder(BorderFactory.createEmptyBorder(1, 21, 1, 5));

    }


    /**
     * While editing, a selection commits: editing is switched off first, a non-null instrument is
     * added to subscribedModel if it is missing, that model is swapped back in and the instrument
     * is selected. A null falls back to the subscribed model's last selection. Outside editing the
     * call goes straight to the parent.
     */
    @Override
    public void setSelectedItem(Object anObject) {

        if (isEditable()) {
            setEditable(false);
            Instrument instrument = (Instrument) anObject;

            if (instrument != null) {
                if (subscribedModel.containsElement(instrument)) {
                    setIgnoreAction(true);
                    setModel(subscribedModel);
                    setIgnoreAction(false);
                    super.setSelectedItem(instrument);
                } else {
                    setIgnoreAction(true);
                    subscribedModel.addElement(instrument);
                    setModel(subscribedModel);
                    setIgnoreAction(false);
                    super.setSelectedItem(instrument);
                }

            } else {
                setIgnoreAction(true);
                setModel(subscribedModel);
                setIgnoreAction(false);
                super.setSelectedItem(subscribedModel.getLastSelectedObject());
            }
            // ignoreAddEvent is raised around the clear so any setItem the editor receives
            // meanwhile is dropped; because editing is already off, the document listener does not
            // refilter on this change.
            getEditorImpl().ignoreAddEvent = true;
            ((JTextField) getEditorImpl().getEditorComponent()).setText("");
            getEditorImpl().ignoreAddEvent = false;

        } else {
            super.setSelectedItem(anObject);
        }
    }

    /**
     * Fills the available model with instruments whose name or description contains the entered text.
     */
    public void comboFilter(String enteredText) {

        // Matching ignores case: typed "Ab" becomes "ab" and matches any instrument whose name or
        // description contains "ab" in any case.
        enteredText = enteredText.toLowerCase();

        // Swaps to the available list only on the first call, and later keystrokes reuse it.
        if (!getModel().equals(availableModel)) {
            ignoreAction = true;
            setModel(availableModel);
            ignoreAction = false;
        }

        // The popup opens only when the box is on screen and the text field has focus, so a filter
        // run without user focus does not pop it up.
        if (!this.isPopupVisible() && isShowing()) {
            if (getEditorImpl().getEditorComponent().isFocusOwner()) {
                this.showPopup();
            }
        }

        getEditorImpl().ignoreAddEvent = true;
        List<Instrument> filterArray = new ArrayList<>();
        Instrument[] availableInstruments = InstrumentSubscriptionUtils.getAvailableInstruments();

        for (Instrument instr : availableInstruments) {
            IFinancialInstrument financialInstrument = InstrumentUtils.getFinancialInstrument(instr);
            // Empty text keeps every available instrument; the description is checked only when a
            // financial instrument is found.
            if (enteredText.isEmpty()
                || instr.toString().toLowerCase().contains(enteredText)
                || (financialInstrument != null && financialInstrument.getDescription().toLowerCase().contains(enteredText))) {
                filterArray.add(instr);
            }
        }


        setIgnoreAction(true);
        // After the swap above this is availableModel, which is cleared and refilled in place.
        CurrencyPairComboBoxModel<Instrument> model = (CurrencyPairComboBoxModel<Instrument>) getModel();
        model.removeAllElements();

        //If any matches found , display popup
        if (filterArray.size() > 0) {
            for (Instrument instrument : filterArray) {
                model.addElement(instrument);
            }

            setIgnoreAction(false);
            
            // updatePopup hides and reopens the popup so it fits the new row count, and it runs
            // only while the box is showing; with no matches the popup is hidden instead.
            if(this.isShowing()){
                ((CurrencyPairComboBoxUI) getUI()).updatePopup();
            }
        } else {
            setIgnoreAction(false);
            this.hidePopup();
        }

        // Raised since the start of filtering, so selection changes caused by emptying or filling
        // the model cannot overwrite the typed text.
        getEditorImpl().ignoreAddEvent = false;
    }

    /**
     * getEditorImpl's cast relies on this UI's createEditor supplying the editor.
     */
    protected ComboBoxUI createUI() {
        return new CurrencyPairComboBoxUI();
    }

    private CurrencyComboBoxEditor getEditorImpl() {
        return (CurrencyComboBoxEditor) super.getEditor();
    }

    public void setIgnoreAction(boolean ignoreAction) {
        this.ignoreAction = ignoreAction;
    }

    public boolean isIgnoreAction() {
        return ignoreAction;
    }

    /**
     * Adds to the subscribed list without duplicates, and the box keeps whichever model it
     * currently shows.
     */
    public void addInstrument(Instrument instrument) {
        if (!subscribedModel.containsElement(instrument)) {
            subscribedModel.addElement(instrument);
        }
    }

    /**
     * A String selection is parsed with Instrument.fromString; any other value, including null,
     * gives null.
     */
    public Instrument getSelectedInstrument() {
        if (super.getSelectedItem() instanceof Instrument) {
            return (Instrument) super.getSelectedItem();
        } else if (super.getSelectedItem() instanceof String) {
            String s = (String) super.getSelectedItem();
            return  Instrument.fromString(s);
        } else {
            return null;
        }
    }

    /**
     * Handles only editor actions: hides the popup and commits the last selected item
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Only events from the editor or its component act. The popup closes, the current model's
        // last selected object becomes its selection, and an action with command "comboBoxEdited"
        // fires before the old command is restored. Events from any other source do nothing.
        ComboBoxEditor editor = getEditor();

        if (editor != null && e != null && (editor == e.getSource() || editor.getEditorComponent() == e.getSource())) {
            setPopupVisible(false);
            getModel().setSelectedItem(((CurrencyPairComboBoxModel<Instrument>) getModel()).getLastSelectedObject());

            String oldCommand = getActionCommand();
            setActionCommand("comboBoxEdited");
            fireActionEvent();
            setActionCommand(oldCommand);
        }
    }

    /**
     * Override to start editing instead of navigation by typed letter
     */
    @Override
    public void processKeyEvent(KeyEvent e) {
        // A printable key (letter, digit, space, '/' or '.') without Alt or Ctrl that is not bound
        // as a navigation key starts editing with that character; pressing 'e', for example, opens
        // the search with text "e". While editing, the box ignores key events so that the text
        // field handles them.
        if (e.getID() == KeyEvent.KEY_PRESSED
                && isEnabled()
                && !isEditable()
                && !e.isAltDown()
                && !e.isControlDown()
                && !isNavigationKey(e.getKeyCode(), e.getModifiers())
                && isApplicableChar(e.getKeyChar())) {
            startEditing("" + e.getKeyChar());
            return;
        }

        if (isEditable()) {
            return;
        }
        super.processKeyEvent(e);
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        // A left press outside editing starts editing with empty text, which lists every available
        // instrument, and opens the popup; while editing, mouse events are swallowed here.
        if (e.getID() == MouseEvent.MOUSE_PRESSED
                && isEnabled()
                && !isEditable()
                && SwingUtilities.isLeftMouseButton(e)) {
            startEditing("");
            showPopup();
            return;
        }
        if (isEditable()) {
            return;
        }
        super.processMouseEvent(e);
    }

    /**
     * Order matters: the available model goes in first, then ignoreAddEvent keeps the editor from
     * taking the model's selection as text while the box becomes editable and takes focus. The
     * text is set later on the event thread. If it already equals initText, the document listener
     * would not fire, so comboFilter is called directly; otherwise setText triggers filtering
     * through the listener.
     */
    private void startEditing(final String initText) {        
        setModel(availableModel);
        getEditorImpl().ignoreAddEvent = true;
        setEditable(true);
        getEditorImpl().getEditorComponent().requestFocusInWindow();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String oldText = ((JTextField) getEditorImpl().getEditorComponent()).getText();
                if (oldText.equals(initText)) {
                    comboFilter(initText);
                } else {
                    ((JTextField) getEditorImpl().getEditorComponent()).setText(initText);
                }
                // Cleared only after the deferred text update, so the guard covers the whole start
                // sequence.
                getEditorImpl().ignoreAddEvent = false;
            }
        });
    }

    private boolean isApplicableChar(char c) {
        return Character.isLetter(c)
                || Character.isDigit(c)
                || Character.isSpaceChar(c)
                || c == '/'
                || c == '.';
    }

    private boolean isNavigationKey(int keyCode, int modifiers) {
        // Uses the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map; keys bound there keep their normal
        // combo behaviour instead of starting a search.
        InputMap inputMap = getInputMap(1);
        KeyStroke key = KeyStroke.getKeyStroke(keyCode, modifiers);
        return (inputMap != null && inputMap.get(key) != null);
    }

    @Override
    public void applyNewTheme() {
        // Reapplies the editor's 21-pixel left inset after the theme change, matching the
        // constructor and the renderer's 21-pixel left border so typed text lines up with the list
        // names.
        super.applyNewTheme();
        ((JComponent) getEditor().getEditorComponent()).setBorder(BorderFactory.createEmptyBorder(1, 21, 1, 5));
    }

    private class CurrencyComboBoxEditor extends BasicComboBoxEditor {

        /**
         * When true, setItem is dropped so the typed text is not replaced by an item the combo
         * pushes into the editor.
         */
        private boolean ignoreAddEvent = false;

        @Override
        public void setItem(Object anObject) {

            if (ignoreAddEvent) {
                return;
            }

            super.setItem(anObject);
        }

    }

    private class CurrencyPairComboBoxUI extends CommonComboBoxUI {
        public CurrencyPairComboBoxUI() {
        }

        @Override
        protected JButton createArrowButton() {
            CommonTransparentButton arrowButton = new CommonTransparentButton();
            arrowButton.setBorder(BorderFactory.createEmptyBorder());
            arrowButton.setResizableIcon("dropdown_big.png", ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, true, ImageFactory.PREV_DEFAULT_IMAGE_RATIO);
            arrowButton.setName("ComboBox.arrowButton");
            return arrowButton;
        }

        // Reopens the popup so it fits the filtered list
        void updatePopup() {
            ((JPopupMenu) popup).setVisible(false);
            setPopupVisible(comboBox, true);
        }


        @Override
        protected ComboBoxEditor createEditor() {
            return new CurrencyComboBoxEditor();
        }

        @Override
        protected void selectNextPossibleValue() {
            ((CurrencyPairComboBox) (Object) comboBox).getEditorImpl().ignoreAddEvent = true;
            ((CurrencyPairComboBox) (Object) comboBox).setIgnoreAction(true);

            // Arrow keys only move the list highlight, not the combo selection, and both guards
            // are raised so the editor text and actions stay undisturbed. The index comes from the
            // list when the popup is open and from the combo otherwise; on the last row nothing
            // moves.
            int si;
            if (comboBox.isPopupVisible()) {
                si = listBox.getSelectedIndex();
            } else {
                si = comboBox.getSelectedIndex();
            }
            if (si < comboBox.getModel().getSize() - 1) {
                listBox.setSelectedIndex(si + 1);
                listBox.ensureIndexIsVisible(si + 1);
                comboBox.repaint();
            }

            ((CurrencyPairComboBox) (Object) comboBox).setIgnoreAction(false);
            ((CurrencyPairComboBox) (Object) comboBox).getEditorImpl().ignoreAddEvent = false;
        }


        @Override
        protected void selectPreviousPossibleValue() {

            ((CurrencyPairComboBox) (Object) comboBox).getEditorImpl().ignoreAddEvent = true;
            ((CurrencyPairComboBox) (Object) comboBox).setIgnoreAction(true);

            // Mirrors selectNextPossibleValue; at row 0 nothing moves.
            int si;
            if (comboBox.isPopupVisible()) {
                si = listBox.getSelectedIndex();
            } else {
                si = comboBox.getSelectedIndex();
            }
            if (si > 0) {
                listBox.setSelectedIndex(si - 1);
                listBox.ensureIndexIsVisible(si - 1);
                comboBox.repaint();
            }

            ((CurrencyPairComboBox) (Object) comboBox).setIgnoreAction(false);
            ((CurrencyPairComboBox) (Object) comboBox).getEditorImpl().ignoreAddEvent = false;
        }
    }

    /**
     * Draws each instrument as a name line over a description line, reusing one panel and two
     * labels for every row.
     */
    private class CurrencyPairComboBoxRenderer extends DefaultListCellRenderer {

        private Border emptyBorder = new EmptyBorder(5, 21, 0, 0);

        private CommonPanel contentPanel = new CommonPanel();

        private HighlightableLabel nameLabel;
        private HighlightableLabel descriptionLabel;

        public CurrencyPairComboBoxRenderer() {

            this.contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
            this.contentPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.contentPanel.setOpaque(true);
            this.contentPanel.setBorder(emptyBorder);

            nameLabel = new HighlightableLabel();
            nameLabel.setOpaque(false);
            nameLabel.setLafPropertyFont("CommonComboBox.bigCurrencyComboFont");
            nameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
            nameLabel.setCustomBorderCreator(new IBorderCreator() {
                @Override
                public Border createBorder() {
                    return BorderFactory.createEmptyBorder();
                }
            });

            descriptionLabel = new HighlightableLabel();
            descriptionLabel.setOpaque(false);
            descriptionLabel.setLafPropertyFont("CommonLabel.font");
            descriptionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
            descriptionLabel.setCustomBorderCreator(new IBorderCreator() {
                @Override
                public Border createBorder() {
                    return BorderFactory.createEmptyBorder(0, 2, 0, 0);
                }
            });

            this.contentPanel.add(nameLabel);
            this.contentPanel.add(descriptionLabel);
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            Instrument instrument = (Instrument) value;

            // The default renderer is called only for the list's selection colours, which are
            // copied to the panel and the labels.
            JComponent c = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            contentPanel.setBackground(c.getBackground());

            nameLabel.setText(instrument.toString());

            IFinancialInstrument financialInstrument = InstrumentUtils.getFinancialInstrument(instrument);

            if (financialInstrument != null) {
                descriptionLabel.setText(financialInstrument.getDescription());
            } else {
                descriptionLabel.setText("");
            }

            // Selected rows take the list's selection foreground; other rows use the theme's
            // default foreground for the name and the list selection background colour for the
            // description.
            if (isSelected && index >= 0) {
                descriptionLabel.setForeground(c.getForeground());
                nameLabel.setForeground(c.getForeground());
            } else {

                descriptionLabel.setForeground(UIManager.getColor("CommonComboBox.listSelectionBackground"));
                if (index < 0) {
                    nameLabel.setForeground(UIManager.getColor("CommonLabel.defaultForeground"));
                } else {
                    nameLabel.setForeground(UIManager.getColor("CommonLabel.defaultForeground"));
                }
            }

            // Only the available list greys unselected rows for unsubscribed instruments and
            // highlights the typed text; other lists clear the highlight, because the reused
            // labels would otherwise keep it from an earlier row.
            if (list.getModel() == availableModel) {

                if (!isSelected) {
                    boolean subscribed = InstrumentSubscriptionUtils.isInstrumentSubscribed(instrument);
                    if (!subscribed) {
                        contentPanel.setBackground(UIManager.getColor("CommonTextField.disabledBackground"));
                        nameLabel.setForeground(UIManager.getColor("CommonComboBox.disabledForeground"));
                    }
                }

                String highlight = ((JTextField) getEditorImpl().getEditorComponent()).getText();
                nameLabel.setHighlight(highlight);
                descriptionLabel.setHighlight(highlight);
            } else {
                nameLabel.setHighlight(null);
                descriptionLabel.setHighlight(null);
            }

            return contentPanel;
        }

    }
}
