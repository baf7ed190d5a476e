/*
 * Single, non-modal dialog that shows one or more wiki documents, with a links panel on the right
 * for jumping between headers and a control panel that either closes the dialog or offers an
 * upgrade. Callers set the raw documents with setContent and then call updateContent while the
 * dialog is visible. The first such call builds the panels once, putting a single document
 * straight into the content area and several into tabs; every call selects a document and
 * refreshes the intro panel. When the window closes, each document's type and version are saved to
 * the settings storage.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.button.AbstractCommonButton;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.components.tabbedpane.CommonTabbedPane;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CombinedWhatsNewDialog extends CommonDialog {

  private static final long serialVersionUID = -7405194900168571000L;

  private static final Logger LOGGER = LoggerFactory.getLogger(CombinedWhatsNewDialog.class);

  /**
   * Fixed dialog size; the content scroll panes are sized from it, 25 px narrower and 100 px
   * shorter, which gives 1105 x 585.
   */
  private static final Dimension DIALOG_SIZE = new Dimension(1130, 685);
  private static final Dimension BUTTON_SIZE = new Dimension(125, 25);
  private static final Dimension LINKS_SIZE = new Dimension(300, 600);

  private static final int VERTICAL_GAP = 10;
  public static final int CONTENT_WIDTH = 770;

  /**
   * Left-to-right orientation of the English locale, used to keep the dialog LTR whatever the UI
   * language.
   */
  public static final ComponentOrientation DEFAULT_ORIENTATION =
      ComponentOrientation.getOrientation(LocalizationManager.Language.ENGLISH.locale);

  /**
   * Lazily created single instance; creation relies on callers being on the event dispatch thread,
   * which getInstance checks only when assertions are enabled.
   */
  private static volatile CombinedWhatsNewDialog INSTANCE = null;

  public static CombinedWhatsNewDialog getInstance() {
    assert SwingUtilities.isEventDispatchThread();
    if (INSTANCE == null) {
      INSTANCE = new CombinedWhatsNewDialog();
    }
    return INSTANCE;
  }


  /**
   * Loading lifecycle reported by getState; this class itself sets only CREATED, in the
   * constructor, and the other values arrive through setState.
   */
  public enum State {
    CREATED,
    LOADING,
    READY
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      // Re-centres over the main client window on every show, not only at construction.
      setLocationRelativeTo((JFrame) GreedContext.get("clientGui"));
    }
    super.setVisible(visible);
  }

  public void setContent(List<WikiRawDocument> rawDocumentList) {
    // Stores the list as given; it is read when updateContent first builds panels and again when
    // versions are saved on close, so setting it after the first build changes the saved versions
    // but not the panels shown.
    this.rawDocumentList = rawDocumentList;
  }

  public void setState(State state) {
    this.state = state;
  }

  /**
   * Get current state of the dialog
   *
   * @return current state
   */
  public State getState() {
    return state;
  }

  /**
   * Adjust the state of the control panel (set/remove Cancel and Upgrade buttons)
   *
   * @param upgradeAvailable if true only upgrade/cancel buttons should be shown (without Close button)
   */
  public void adjustControlPanel(boolean upgradeAvailable) {
    // Upgrade and Cancel appear together, and Close appears only without them; adjustIntroPanel
    // later reads the upgrade button's visibility.
    upgradeButton.setVisible(upgradeAvailable);
    cancelButton.setVisible(upgradeAvailable);
    closeButton.setVisible(!upgradeAvailable);
  }

  /**
   * Start the layerUI animation
   */
  public void startBusyIndicator() {
    layerUI.start();
  }

  /**
   * Stop the layerUI animation
   */
  public void stopBusyIndicator() {
    layerUI.stop();
  }

  /**
   * build also calls this method, so the forced orientation is applied from construction onward.
   */
  @Override
  public void applyComponentOrientation(ComponentOrientation orientation) {
    // Ignore the requested orientation and force the dialog to be always LTR
    super.applyComponentOrientation(DEFAULT_ORIENTATION);
  }

  // --------------------------------------------------------------------------------------------------------------- //

  public void updateContent(int index, boolean intro) {
    // Note: Content of the dialog is created once on the first start and then won't be changed
    if (isVisible() && !ObjectUtils.isNullOrEmpty(rawDocumentList) && ObjectUtils.isNullOrEmpty(documentsPanelsByTitle)) {
      // The guard above builds only when the dialog is visible, has documents and has no panels
      // yet; otherwise building is skipped, but selection and the intro update below still run.
      documentsPanelsByTitle = new HashMap<>();
      String title = null;
      contentPanel.add(Box.createVerticalStrut(VERTICAL_GAP), BorderLayout.PAGE_START);
      // Tabs are used only for two or more documents; with one document tabbedPane stays null and
      // the loop puts its scroll pane directly in CENTER.
      if (rawDocumentList.size() > 1) {
        tabbedPane = new CommonTabbedPane();
        contentPanel.add(tabbedPane, BorderLayout.CENTER);
      }

      for (WikiRawDocument rawDocument : rawDocumentList) {
        String documentTitle = rawDocument.getTitle();
        // The dialog title is taken from the first document's title.
        if (title == null) {
          title = documentTitle;
        }
        WikiDocumentPanel documentPanel = new WikiDocumentPanel(rawDocument);
        // Panels are keyed by title, so when two documents share a title only the later panel is
        // reachable from the tab listener and from selectDocument.
        documentsPanelsByTitle.put(documentTitle, documentPanel);

        JScrollPane contentScrollPane = new CommonScrollPane(documentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        contentScrollPane.setPreferredSize(new Dimension(DIALOG_SIZE.width - 25, DIALOG_SIZE.height - 100));
        contentScrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        contentScrollPane.getVerticalScrollBar().setUnitIncrement(15);
        // Each scroll adjustment passes this document and its scroll pane to the links panel's
        // selectHeaderLink.
        contentScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
          @Override
          public void adjustmentValueChanged(AdjustmentEvent e) {
            linksPanel.selectHeaderLink(documentPanel, contentScrollPane);
          }
        });

        // Single document: its scroll pane fills CENTER and the loop ends.
        if (tabbedPane == null) {
          contentPanel.add(contentScrollPane, BorderLayout.CENTER);
          break;
        }
        tabbedPane.addTabWithDefaultTabComponent(documentTitle, contentScrollPane);
      }
      setTitle(title);

      if (tabbedPane != null) {
        // Switching tabs re-initialises the links panel for the newly selected document; the index
        // is -1 when no tab is selected, hence the check.
        tabbedPane.addChangeListener(new ChangeListener() {
          @Override
          public void stateChanged(ChangeEvent e) {
            int selected = tabbedPane.getSelectedIndex();
            if (selected >= 0) {
              String title = tabbedPane.getTitleAt(selected);
              WikiDocumentPanel panel = documentsPanelsByTitle.get(title);
              JScrollPane scrollPane = (JScrollPane) tabbedPane.getComponentAt(selected);
              linksPanel.init(panel, scrollPane);
            }
          }
        });
      }
    }

    // Runs on every call, not only the first, so callers can switch the document or the intro mode
    // on a dialog that is already built.
    selectDocument(index);
    adjustIntroPanel(intro);
  }

  // --------------------------------------------------------------------------------------------------------------- //

  private CommonTabbedPane tabbedPane;
  /**
   * Read and written through getState and setState without locking; volatile makes each write
   * visible to other threads.
   */
  private volatile State state;
  private AbstractCommonButton upgradeButton;
  private AbstractCommonButton cancelButton;
  private AbstractCommonButton closeButton;
  private List<WikiRawDocument> rawDocumentList;
  private WaitLayerUI layerUI;
  private Container contentPanel;

  private WikiIntroPanel introPanel;
  private WikiDocumentLinksPanel linksPanel;

  /**
   * Null until the first build; it being empty is what lets updateContent build exactly once.
   */
  private Map<String, WikiDocumentPanel> documentsPanelsByTitle;

  private CombinedWhatsNewDialog() {
    // Non-modal child of the main client window.
    super((ClientForm) GreedContext.get("clientGui"), false);
    build();
    state = State.CREATED;
    // Registers this dialog with the appearance theme manager as a theme change listener.
    UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
  }

  private void build() {
    Container mainPanel = getContentPane();
    contentPanel = initContentPanel();
    introPanel = new WikiIntroPanel();
    JComponent controlPanel = initControlPanel();
    layerUI = new WaitLayerUI();
    // The content panel is wrapped in a JLayer so WaitLayerUI can paint the busy indicator over
    // it; startBusyIndicator and stopBusyIndicator drive it.
    JLayer<Container> layer = new JLayer<>(contentPanel, layerUI);

    mainPanel.add(introPanel, BorderLayout.PAGE_START);
    mainPanel.add(layer, BorderLayout.CENTER);
    mainPanel.add(controlPanel, BorderLayout.PAGE_END);

    // Disposing the window, by the title bar close or by any dispose call, fires windowClosed,
    // which saves the document versions.
    this.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        disposeAndSaveWikiDocumentVersions();
      }
    });

    linksPanel = new WikiDocumentLinksPanel();
    JScrollPane scrollPane = new CommonScrollPane(linksPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setPreferredSize(LINKS_SIZE);
    scrollPane.setBorder(BorderFactory.createEmptyBorder(15, 5, 5, 5));
    scrollPane.getVerticalScrollBar().setUnitIncrement(15);
    mainPanel.add(scrollPane, BorderLayout.LINE_END);

    setPreferredSize(DIALOG_SIZE);
    // Forces LTR on all children; the applyComponentOrientation override would force it anyway.
    applyComponentOrientation(DEFAULT_ORIENTATION);
    pack();
    // Closing only disposes; getInstance keeps the instance, so a later show reuses the same
    // dialog object.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setLocationRelativeTo((JFrame) GreedContext.get("clientGui"));
    setResizable(false);
  }

  private Container initContentPanel() {
    JComponent contentPanel = new TransparentPanel(new BorderLayout());
    contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
    return contentPanel;
  }

  private JComponent initControlPanel() {
    upgradeButton = new CommonButton("button.upgrade", CommonButton.ButtonType.GREEN);
    cancelButton = new CommonButton("button.cancel", CommonButton.ButtonType.RED);
    closeButton = new CommonButton("button.close", CommonButton.ButtonType.BLUE);
    upgradeButton.setAllSizes(BUTTON_SIZE);
    cancelButton.setAllSizes(BUTTON_SIZE);
    closeButton.setAllSizes(BUTTON_SIZE);
    upgradeButton.addActionListener(e -> {
      disposeAndSaveWikiDocumentVersions();
      // Saves the document versions first, then asks PlatformInitUtils to restart the platform.
      PlatformInitUtils.restartPlatform(3);
    });
    cancelButton.addActionListener(e -> dispose());
    closeButton.addActionListener(e -> disposeAndSaveWikiDocumentVersions());

    // Anonymous subclasses with instance initialisers add the buttons; the inner FlowLayout
    // centres them with 30 px horizontal gaps.
    JComponent controlPanel = new TransparentPanel(new BorderLayout()) {
      private static final long serialVersionUID = 7944947316855699116L;
      {
        add(new TransparentPanel(new FlowLayout(FlowLayout.CENTER, 30, 5)) {
          private static final long serialVersionUID = -494722351996955168L;
          {
            add(upgradeButton);
            add(cancelButton);
            add(closeButton);
          }
        }, BorderLayout.CENTER);
      }
    };
    controlPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));
    return controlPanel;
  }

  private void selectDocument(int index) {
    BorderLayout layout = (BorderLayout) contentPanel.getLayout();
    WikiDocumentPanel panel = null;
    JScrollPane contentScrollPane = null;

    // index must not be negative, since only the upper bound is checked; an index past the last
    // tab leaves the selection and the links panel unchanged.
    if (tabbedPane != null && index < tabbedPane.getTabCount() && !ObjectUtils.isNullOrEmpty(documentsPanelsByTitle)) {
      tabbedPane.setSelectedIndex(index);
      String title = tabbedPane.getTitleAt(index);
      panel = documentsPanelsByTitle.get(title);
      contentScrollPane = (JScrollPane) tabbedPane.getComponentAt(index);
    } else if (tabbedPane == null && !ObjectUtils.isNullOrEmpty(documentsPanelsByTitle)) {
      // Single document: the map holds one entry, and its scroll pane is the CENTER component of
      // the content panel.
      panel = documentsPanelsByTitle.values().iterator().next();
      contentScrollPane = (JScrollPane) layout.getLayoutComponent(BorderLayout.CENTER);
    }

    if (panel != null && contentScrollPane != null) {
      linksPanel.init(panel, contentScrollPane);
    }
  }

  private void disposeAndSaveWikiDocumentVersions() {
    // Disposes first, then stores one setting per document that has both type and version:
    // WHATS_NEW and RELEASE_NOTES go to separate keys and other types are skipped. If several
    // documents share a type, the last one's version wins.
    dispose();
    ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
    if (!ObjectUtils.isNullOrEmpty(rawDocumentList)) {
      for (WikiRawDocument rawDocument : rawDocumentList) {
        WikiRawDocument.Type type = rawDocument.getType();
        String version = rawDocument.getVersion();

        if (type != null && version != null) {
          if (ObjectUtils.isEqual(type, WikiRawDocument.Type.WHATS_NEW)) {
            clientSettingsStorage.saveWhatsNewsVersion(version);
          } else if (ObjectUtils.isEqual(type, WikiRawDocument.Type.RELEASE_NOTES)) {
            clientSettingsStorage.saveReleaseNotesVersion(version);
          }
        }
      }
    }
  }

  /**
   * Prefers the first RELEASE_NOTES document's version, falling back to CLIENT_VERSION when it is
   * null or empty; for example, a WHATS_NEW document plus a RELEASE_NOTES document with an empty
   * version yields CLIENT_VERSION.
   */
  private String getPlatformVersion() {
    String version = null;

    if (!ObjectUtils.isNullOrEmpty(rawDocumentList)) {
      for (WikiRawDocument rawDocument : rawDocumentList) {
        if (ObjectUtils.isEqual(WikiRawDocument.Type.RELEASE_NOTES, rawDocument.getType())) {
          version = rawDocument.getVersion();
          break;
        }
      }
    }

    if (ObjectUtils.isNullOrEmpty(version)) {
      version = CommonContext.CLIENT_VERSION;
    }

    return version;
  }

  private void adjustIntroPanel(boolean intro) {
    String version = getPlatformVersion();
    // Passes the upgrade button's visibility, so adjustControlPanel should be called before
    // updateContent for the intro to match the buttons.
    introPanel.adjustPanel(version, intro, upgradeButton.isVisible());
    // pack recomputes the layout after the intro panel changes, while the size stays at the
    // preferred DIALOG_SIZE.
    pack();
    revalidate();
    repaint();
  }
}
