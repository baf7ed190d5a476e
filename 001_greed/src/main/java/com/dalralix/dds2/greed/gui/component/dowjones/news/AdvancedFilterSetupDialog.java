/*
 * Shows a modal dialog where the user picks which news languages the news panel subscribes to, one
 * checkbox per language. Each checkbox change goes through one shared listener into the working
 * set `selectedLanguages`, which then enables or disables the OK and deselect-all controls. OK
 * copies that set into the panel's filter, saves the filter, resubscribes the panel and closes the
 * dialog. When the filter has no languages yet, the languages tab publishes an event that requests
 * them and builds the checkboxes afterwards. The constructor makes the dialog visible itself, and
 * because the dialog is modal, that call blocks until the dialog closes.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.INewsFilter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.news.INewsSubscribeManager;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.checkbox.CommonCheckBox;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.tabbedpane.CommonTabbedPane;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableLabel;
import com.dalralix.ui.l10n.components.JLocalizableTabbedPane;
import com.dalralix.util.GuiUtils;
import com.dalralix.util.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

class AdvancedFilterSetupDialog extends CommonDialog {

    private static final long serialVersionUID = 1L;

    private static final Image DIALOG_ICON = ImageFactory.getImage("preferences_advanced.png");
    /**
     * Base size at zoom ratio 1; for example a ratio of 1.25 gives 875 x 418, because 335 * 1.25 =
     * 418.75 and the cast truncates it.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(700, 335);

    /**
     * Supplies the filter, the current selection and the default selection, and is resubscribed on
     * OK.
     */
    private final DowJonesNewsPanel dowJonesNewsPanel;


    private LanguagesPanel languagesPanel;
    private CommonButton deselectAllButton;
    private CommonButton submitButton;
    private JLocalizableLabel deselectAllWarning;


    /**
     * One instance is registered on every checkbox, so it must be assigned before the center panel
     * creates them.
     */
    private AdvancedFilterSetupDialog.LanguageCheckboxItemListener languageCheckboxItemListener;

    /**
     * Working selection of language codes, starting empty; it fills through checkbox events as the
     * current selection is applied, and it is compared with the panel's selection to decide
     * whether OK is enabled.
     */
    private Set<String> selectedLanguages;

    public AdvancedFilterSetupDialog(
        final DowJonesNewsPanel dowJonesNewsPanel
    ) {
        super((JFrame) GreedContext.get("clientGui"), LocalizationManager.getText("title.setup"));
        setModal(true);
        selectedLanguages = new HashSet<String>();
        setIconImage(DIALOG_ICON);
        this.dowJonesNewsPanel = dowJonesNewsPanel;

        setLayout(new BorderLayout());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        languageCheckboxItemListener = new AdvancedFilterSetupDialog.LanguageCheckboxItemListener();

        CommonPanel mainPanel = new CommonPanel(new BorderLayout());
        // The bottom panel must be built first: building the center panel checks boxes, and each
        // check fires the listener, which calls updateBottomPanel and dereferences the buttons
        // created here.
        mainPanel.add(createBottomPanel(), BorderLayout.SOUTH);
        mainPanel.add(createCenterPanel(), BorderLayout.CENTER);

        // Covers the case where no checkbox event fired, such as an empty selection or languages
        // that are not loaded yet.
        updateBottomPanel();

        add(mainPanel, BorderLayout.CENTER);
        float zoomRatio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
        Dimension zoomModeSize = new Dimension(
                (int) (DEFAULT_SIZE.width * zoomRatio),
                (int) (DEFAULT_SIZE.height * zoomRatio)
            );
        setAllSizes(zoomModeSize);
        setLocationRelativeTo(GuiUtils.getWindowForComponent(dowJonesNewsPanel));
        setVisible(true);
    }

    private CommonTabbedPane createCenterPanel() {
        // The first translate() call only stores this pane in the holder; every later call
        // retitles tab 0, the only tab added.
        final ObjectUtils.Holder<CommonTabbedPane> holder = ObjectUtils.getHolder(CommonTabbedPane.class);
        CommonTabbedPane tabbedPane = new JLocalizableTabbedPane() {
            private static final long serialVersionUID = 1L;

            public void translate() {
                if (holder.getValue() != null) {
                    setTitleAt(0, LocalizationManager.getText("market.news.filter.languages.tab"));
                } else {
                    holder.setValue(this);
                }
            }
        };

        languagesPanel = new LanguagesPanel();
        tabbedPane.addTabWithDefaultTabComponent("market.news.filter.languages.tab", languagesPanel);
        return tabbedPane;
    }

    private JComponent createBottomPanel() {
        JComponent panel = new TransparentPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        JComponent deselectAllPanel = new TransparentPanel();
        deselectAllPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        deselectAllPanel.setLayout(new BoxLayout(deselectAllPanel, BoxLayout.LINE_AXIS));
        deselectAllWarning = new JLocalizableLabel("market.news.filter.languages.deselect.all.warning");
        deselectAllWarning.setLafPropertyForeground("CommonTable.redForeground");
        deselectAllPanel.add(deselectAllWarning);
        deselectAllPanel.add(Box.createHorizontalGlue());
        // Unchecks every box, and each unchecking fires the listener, which removes that code from
        // the working set.
        deselectAllButton = new CommonButton("market.news.filter.languages.deselect.all", CommonButton.ButtonType.RED) {
            private static final long serialVersionUID = 8179889742181036321L;

            {
                setAllSizes(new Dimension(120, 25));
                addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        deselectAll();
                    }
                });
            }
        };
        deselectAllPanel.add(deselectAllButton);

        JComponent buttonPanel = new TransparentPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        submitButton = new CommonButton("button.ok", CommonButton.ButtonType.GREEN) {
            private static final long serialVersionUID = 8278645076897175841L;

            {
                setAllSizes(new Dimension(100, 25));
                addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        submit();
                    }
                });
            }
        };
        buttonPanel.add(submitButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        // Applies the panel's default selection rather than the saved one, and leaves the dialog
        // open.
        buttonPanel.add(new CommonButton("button.reset", CommonButton.ButtonType.BLUE) {
            private static final long serialVersionUID = -4292191301701619283L;

            {
                setAllSizes(new Dimension(100, 25));
                addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        reset();
                    }
                });
            }
        });
        buttonPanel.add(Box.createHorizontalStrut(5));
        // Closes without touching the filter, so the working set is discarded.
        buttonPanel.add(new CommonButton("button.cancel", CommonButton.ButtonType.RED) {
            private static final long serialVersionUID = 4842037492481930416L;

            {
                setAllSizes(new Dimension(100, 25));
                addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        dispose();
                    }
                });
            }
        });
        buttonPanel.add(Box.createHorizontalGlue());

        panel.add(deselectAllPanel);
        panel.add(buttonPanel);

        return panel;
    }

    /**
     * Order matters: the filter gets the new languages before it is saved under the FXSPIDER_NEWS
     * source and before the panel resubscribes with it.
     */
    private void submit() {
        final ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        getMarketNewsFilter().setSelectedLanguages(selectedLanguages);
        settingsStorage.save(getMarketNewsFilter(), INewsFilter.NewsSource.FXSPIDER_NEWS);
        dowJonesNewsPanel.subscribe();
        dispose();
    }

    private void deselectAll() {
        languagesPanel.deselectAll();
    }

    private void reset() {
        languagesPanel.resetSelectedLanguages();
    }

    private MarketNewsFilter getMarketNewsFilter() {
        return dowJonesNewsPanel.getFilter();
    }


    private void updateBottomPanel() {
        updateDeselectAllPanel();
        updateButtonPanel();
    }

    private void updateButtonPanel() {
        // OK is enabled only while ObjectUtils.equals reports the working set and the panel's
        // current selection as unequal; for example, unchecking one language and then checking it
        // again disables OK again.
        submitButton.setEnabled(!ObjectUtils.equals(selectedLanguages, dowJonesNewsPanel.getSelectedLanguages()));
    }

    private void updateDeselectAllPanel() {
        // An empty working set disables deselect-all and shows the red warning instead; any
        // selection does the reverse.
        boolean empty = ObjectUtils.isNullOrEmpty(selectedLanguages);
        deselectAllButton.setEnabled(!empty);
        deselectAllWarning.setVisible(empty);
    }

    private class LanguageCheckboxItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent event) {
            // The cast holds because this listener is registered only on LanguageCheckBox
            // instances. The set stores codes, so adding a code that is already present changes
            // nothing.
            LanguageCheckBox sourceCheckBox = (LanguageCheckBox) event.getSource();
            String language = sourceCheckBox.getLanguage().getCode();
            if (sourceCheckBox.isSelected()) {
                selectedLanguages.add(language);
            } else {
                selectedLanguages.remove(language);
            }
            updateBottomPanel();
        }
    }

    private class LanguagesPanel extends CommonPanel implements ILocalizable {

        private static final long serialVersionUID = 7515945371583041696L;

        private Map<String, LanguageCheckBox> checkBoxesByCode = new HashMap<String, LanguageCheckBox>();

        public LanguagesPanel() {
            // Seven rows, with the column count growing as needed; for example, 10 checkboxes lay
            // out as 7 rows by 2 columns.
            super(new GridLayout(7, 0));

            init();
            LocalizationManager.addLocalizable(this);
        }


        private void init() {
            // A null or empty language list defers building the checkboxes to the published event.
            Set<MarketNewsFilter.NewsLanguage> allLanguages = new HashSet<MarketNewsFilter.NewsLanguage>(getMarketNewsFilter().getLanguages());
            if (ObjectUtils.isNullOrEmpty(allLanguages)) {
                // languages are not known yet: request them and build the content afterwards
                GreedContext.publishEvent(new LanguagePanelInitializeActionEvent(this));
            } else {
                initContent();
            }

            setBorder(BorderFactory.createEmptyBorder(10, 22, 10, 22));
        }

        /**
         * Creates the checkboxes, then applies the current selection; the boxes are placed on the
         * panel only by localize().
         */
        private void initContent() {
            initCheckBoxes();
            updateSelectedLanguages();
            setBorder(BorderFactory.createEmptyBorder(10, 22, 10, 22));
            setLafPropertyBackground("CommonTabbedPane.background");

        }

        private void initCheckBoxes() {
            Set<MarketNewsFilter.NewsLanguage> allLanguages = new HashSet<MarketNewsFilter.NewsLanguage>(getMarketNewsFilter().getLanguages());
            for (MarketNewsFilter.NewsLanguage language: allLanguages) {
                LanguageCheckBox languageCheckBox = new LanguageCheckBox(language);
                // If two languages share a code, the later one replaces the earlier box in the
                // map.
                checkBoxesByCode.put(language.getCode(), languageCheckBox);
            }
        }

        public void updateSelectedLanguages() {
            // Each box whose state changes fires the listener, and that is how `selectedLanguages`
            // gets filled.
            Set<String> selectedLanguages = dowJonesNewsPanel.getSelectedLanguages();
            selectLanguages(selectedLanguages);
        }

        public void resetSelectedLanguages() {
            Set<String> defaultLanguages = dowJonesNewsPanel.getDefaultSelectedLanguages();
            selectLanguages(defaultLanguages);
        }

        public void deselectAll() {
            // Passing an empty set unchecks every box.
            selectLanguages(Collections.<String>emptySet());
        }

        @Override
        public void localize() {
            // Rebuilds the panel's contents: removes everything, sorts the boxes by their current
            // text, adds them back, then re-applies the panel's current selection.
            this.removeAll();
            List<LanguageCheckBox> checkBoxes = new ArrayList<LanguageCheckBox>(checkBoxesByCode.values());
            Collections.sort(checkBoxes);
            for (LanguageCheckBox checkBox: checkBoxes) {
                this.add(checkBox);
            }
            updateSelectedLanguages();
            revalidate();
            repaint();
        }


        private void selectLanguages(Set<String> languages) {
            // A null set is treated as no selection, so every box is unchecked.
            if (languages == null) {
                languages = Collections.emptySet();
            }

            for (Map.Entry<String, LanguageCheckBox> entry: checkBoxesByCode.entrySet()) {
                String language = entry.getKey();
                LanguageCheckBox checkBox = entry.getValue();
                // Boxes are set from the given codes only; a code with no box is ignored.
                checkBox.setSelected(languages.contains(language));
            }

        }
    }


    private class LanguageCheckBox extends CommonCheckBox implements ILocalizable, Comparable<LanguageCheckBox> {
        private static final long serialVersionUID = -6643580568123778525L;

        private final MarketNewsFilter.NewsLanguage language;

        public LanguageCheckBox(MarketNewsFilter.NewsLanguage language) {
            // Starts with the language name; localize() later replaces it with the display name of
            // the code in the UI language, for example "de" shown as "German" in an English UI.
            super(language.getName());
            this.language = language;
            addItemListener(languageCheckboxItemListener);
            LocalizationManager.addLocalizable(this);
        }

        public MarketNewsFilter.NewsLanguage getLanguage() {
            return language;
        }

        @Override
        public void localize() {
            // `language` can be null only if localize() runs before this constructor assigns it,
            // so the guard skips that call.
            if (language != null) {
                String code = language.getCode();
                Locale locale = new Locale(code);
                // Builds a Locale from the language code alone and renders its name in the current
                // UI locale.
                String localizedLanguage = locale.getDisplayLanguage(LocalizationManager.getLanguage().locale);
                setText(localizedLanguage);
            }
        }

        @Override
        public int compareTo(AdvancedFilterSetupDialog.LanguageCheckBox o) {
            // Sorts by the visible text, so the order follows the UI language in use when
            // localize() sorts.
            return ObjectUtils.compare(getText(), o.getText());
        }
    }

    /**
     * Fetches the language list on demand and then builds the languages tab from it.
     */
    private class LanguagePanelInitializeActionEvent extends AppActionEvent {

        private static final long serialVersionUID = -9058431256117323954L;

        private final LanguagesPanel languagesPanel;

        public LanguagePanelInitializeActionEvent(LanguagesPanel languagesPanel) {
            super(AdvancedFilterSetupDialog.this, false, true);
            this.languagesPanel = languagesPanel;
        }

        @Override
        public void doAction() {
            // Checks again before requesting, because the languages may have arrived since the
            // event was published; no request is made without a subscribe manager.
            Set<MarketNewsFilter.NewsLanguage> allLanguages = new HashSet<MarketNewsFilter.NewsLanguage>(getMarketNewsFilter().getLanguages());
            if (ObjectUtils.isNullOrEmpty(allLanguages)) {
                INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
                if (newsSubscribeManager != null) {
                    newsSubscribeManager.requestAndSetAvailableLanguages(getMarketNewsFilter());
                }
            }
        }

        @Override
        public void updateGuiAfter() {
            languagesPanel.initContent();
            // Called explicitly so the new boxes are sorted, placed on the panel and given the
            // current selection.
            languagesPanel.localize();
            languagesPanel.revalidate();
            languagesPanel.repaint();
        }
    }
}
