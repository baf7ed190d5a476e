/*
 * Shows one raw wiki document in a single non-modal dialog, with a scrolling document area under a
 * busy overlay, a side list of header links and a close button. Callers fetch the shared instance,
 * set the document, make it visible and then call updateContent, which rebuilds the document area
 * and re-initializes the links panel. A scroll listener keeps the selected header link in step
 * with the visible text. The state field records a CREATED, LOADING or READY phase that callers
 * set; the dialog itself only sets CREATED.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.button.AbstractCommonButton;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WikiDocumentDialog extends CommonDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(CombinedWhatsNewDialog.class);

    /**
     * Also sizes the document scroll pane: 1130 - 25 = 1105 wide and 685 - 100 = 585 high.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(1130, 685);
    private static final Dimension BUTTON_SIZE = new Dimension(125, 25);

    private static final Dimension LINKS_SIZE = new Dimension(300, 600);

    private static final int VERTICAL_GAP = 10;

    public static final int CONTENT_WIDTH = 770;
    /**
     * The English locale gives left-to-right, and applyComponentOrientation enforces it whatever
     * orientation is passed in.
     */
    public static final ComponentOrientation DEFAULT_ORIENTATION = ComponentOrientation.getOrientation(LocalizationManager.Language.ENGLISH.locale);

    /**
     * Created lazily by getInstance with an unsynchronized check, which relies on callers staying
     * on the event dispatch thread; the assert checks this only when assertions are enabled.
     */
    private static volatile WikiDocumentDialog INSTANCE = null;

    public enum State {
        CREATED,
        LOADING,
        READY
    }

    private volatile State state;

    private AbstractCommonButton closeButton;

    private WikiRawDocument rawDocument;

    private WaitLayerUI layerUI;

    private Container contentPanel;
    private WikiIntroPanel introPanel;
    private WikiDocumentLinksPanel linksPanel;

    public static WikiDocumentDialog getInstance() {
        assert SwingUtilities.isEventDispatchThread();

        if (INSTANCE == null) {
            INSTANCE = new WikiDocumentDialog();
        }

        return INSTANCE;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Centres on the main client window at every show, because that window may have moved
            // since build.
            setLocationRelativeTo((JFrame) GreedContext.get("clientGui"));
        }
        super.setVisible(visible);
    }

    /**
     * Only stores the document; nothing changes on screen until updateContent runs while the
     * dialog is visible.
     */
    public void setContent(WikiRawDocument rawDocument) {
        this.rawDocument = rawDocument;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void startBusyIndicator() {
        layerUI.start();
    }

    public void stopBusyIndicator() {
        layerUI.stop();
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation orientation) {
        super.applyComponentOrientation(DEFAULT_ORIENTATION);
    }

    /**
     * Does nothing while the dialog is hidden or no document is set, so callers must show it
     * first.
     */
    public void updateContent() {
        if (isVisible() && rawDocument != null) {
            final WikiDocumentPanel documentPanel;
            final JScrollPane contentScrollPane;
            String title = null;
            // Each call replaces the previous strut and scroll pane with new ones.
            contentPanel.removeAll();
            contentPanel.add(Box.createVerticalStrut(VERTICAL_GAP), BorderLayout.PAGE_START);
            String documentTitle = rawDocument.getTitle();
            if (title == null) {
                title = documentTitle;
            }
            documentPanel = new WikiDocumentPanel(rawDocument);
            // create and configure content scroll pane
            contentScrollPane = new CommonScrollPane(documentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            contentScrollPane.setPreferredSize(new Dimension(DIALOG_SIZE.width - 25, DIALOG_SIZE.height - 100));
            contentScrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // Each wheel or arrow step scrolls 15 pixels, the same as the links list.
            contentScrollPane.getVerticalScrollBar().setUnitIncrement(15);
            // Each scroll move re-checks which header is visible so the side list highlights it.
            contentScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
                @Override
                public void adjustmentValueChanged(AdjustmentEvent e) {
                    linksPanel.selectHeaderLink(documentPanel, contentScrollPane);
                }
            });
            contentPanel.add(contentScrollPane, BorderLayout.CENTER);
            // Rebuilds the header links for this document and selects the one currently in view.
            linksPanel.init(documentPanel, contentScrollPane);
            // Needed because components are swapped in a container that may already be displayed.
            contentPanel.revalidate();
            contentPanel.repaint();
            setTitle(title);
        }
    }

    private WikiDocumentDialog() {
        // Owned by the main client form and non-modal, so the client stays usable while the dialog
        // is open.
        super((ClientForm) GreedContext.get("clientGui"), false);
        build();
        state = State.CREATED;
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
    }

    private void build() {

        Container mainPanel = getContentPane();

        contentPanel = initContentPanel();
        JComponent controlPanel = initControlPanel();
        layerUI = new WaitLayerUI();
        // The busy overlay wraps only the document area, so it does not cover the links list or
        // the close button.
        JLayer<Container> layer = new JLayer<>(contentPanel, layerUI);
        mainPanel.add(layer, BorderLayout.CENTER);
        mainPanel.add(controlPanel, BorderLayout.PAGE_END);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                WikiDocumentDialog.this.dispose();
            }
        });

        linksPanel = new WikiDocumentLinksPanel();

        JScrollPane scrollPane = new CommonScrollPane(linksPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setPreferredSize(LINKS_SIZE);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(15, 5, 5, 5));
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);

        // LINE_END puts the links on the right under the fixed left-to-right orientation.
        mainPanel.add(scrollPane, BorderLayout.LINE_END);

        setPreferredSize(DIALOG_SIZE);

        // Applied before pack so the layout is computed with the forced orientation.
        applyComponentOrientation(DEFAULT_ORIENTATION);

        pack();
        // Closing disposes the window, but INSTANCE still refers to it, so getInstance returns the
        // same dialog, which Swing can show again.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setLocationRelativeTo((JFrame) GreedContext.get("clientGui"));
        setResizable(false);
    }

    private Container initContentPanel() {
        JComponent contentPanel = new TransparentPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        return contentPanel;
    }

    private JComponent initControlPanel() {

        closeButton = new CommonButton("button.close", CommonButton.ButtonType.BLUE);
        closeButton.setAllSizes(BUTTON_SIZE);
        closeButton.addActionListener((e) -> dispose());

        // Centres the close button in a flow panel with 30-pixel horizontal gaps.
        JComponent controlPanel = new TransparentPanel(new BorderLayout()) {
            private static final long serialVersionUID = 7944947316855699116L;
            {
                add(new TransparentPanel(new FlowLayout(FlowLayout.CENTER, 30, 5)) {
                    private static final long serialVersionUID = -494722351996955168L;
                    {
                        add(closeButton);
                    }
                }, BorderLayout.CENTER);
            }
        };

        controlPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));

        return controlPanel;
    }
}
