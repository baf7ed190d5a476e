/*
 * Shows one disclaimer in three languages (default, Russian and Latvian) in a single modal,
 * always-on-top, fixed-size dialog, each as an HTML pane under its own header. The texts sit
 * stacked in one scroll pane, and the agree button stays disabled until the vertical scroll bar
 * comes within 25 units of its end, or the content already fits. Acceptance and revision are read
 * from and written to the disclaimer stored under the default language code. Agree and not-agree
 * set that flag and dispose the dialog. Agree also posts a notification and, for most type ids,
 * publishes an accepted event. Subclasses supply the notification message key.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.DisclaimersAcceptedAction;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.component.IDisclaimerDialog;
import com.dalralix.dds2.greed.util.DisclaimerException;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds2.greed.util.NotificationUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;
import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.button.AbstractCommonButton;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DisclaimerMultilangMessageDialog extends CommonDialog implements IDisclaimerDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(DisclaimerMultilangMessageDialog.class);

    /**
     * Default buttons' size.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(125, 25);
    /**
     * Fixed dialog size; the scroll pane's preferred size is derived from it as 655 x 500 (680 -
     * 25, 600 - 100).
     */
    private static final Dimension DIALOG_SIZE = new Dimension(680, 600);
    /**
     * Base width handed to ParagraphWidthChanger, scaled by the zoom ratio in getText: at ratio
     * 1.25 it becomes (int)(600 * 1.25) = 750.
     */
    private final int BASE_HTML_PARAGRAPH_WIDTH = 600;
    
    /**
     * Slack that lets the end count as reached early: with maximum 2000 and visible 500, a value
     * of 1475 passes because 500 + 1475 + 25 >= 2000.
     */
    private static final int IGNORED_SCROLL_AMOUNT = 25;
    
    /**
     * One kit shared by every instance and every pane; decorateHtmlEditor swaps its style sheet
     * only for the moment a new document is created.
     */
    private static final HTMLEditorKit EDITOR_KIT = new HTMLEditorKit();
    /**
     * Message parameters.
     */
    private final Object[] msgParams;
    /**
     * Title key.
     */
    private final String titleKey;
    
    private JComponent alerterPaneEnglish;
    private JComponent alerterPanelRussion;
    private JComponent alerterPanelLatvian;
    
    /**
     * Basic control panel.
     */
    private JComponent controlPanel;
    /**
     * Agree button.
     */
    private AbstractCommonButton agreeButton;
    /**
     * Not agree button.
     */
    private AbstractCommonButton notAgreeButton;
    /**
     * Close button.
     */
    private AbstractCommonButton closeButton;

    /**
     * Platform logo to show in header.
     */
    private Icon discLogo;

    /**
     * Header label.
     */
    private CommonLabel header;
    
    /**
     * Scroll pane with the disclaimer texts.
     */
    private JScrollPane scrollPane;
    
    /**
     * Main panel with the disclaimer texts.
     */
    private JComponent container;
    
    /**
     * Becomes true once the end of the texts has been reached and gates whether agree is enabled;
     * editControlPanel recomputes it on each showing.
     */
    private boolean isReaded = false;
    
    private JEditorPane jepEnglish;
    private JEditorPane jepRussion;
    private JEditorPane jepLatvian;
    
    /**
     * Keyed by language code; build reads the default, Russian and Latvian entries, and the
     * default entry alone carries the acceptance flag, revision and type id.
     */
    private final Map<String, PlatformDisclaimer> platformDisclaimers;
    
    public DisclaimerMultilangMessageDialog(Map<String, PlatformDisclaimer> platformDisclaimers, Object[] msgParams, String titleKey) {
        this(platformDisclaimers, msgParams, titleKey, null);
    }
    
	/**
	 * build must run before addListeners, because the listeners attach to buttons and the scroll
	 * pane that build creates. Registering as a theme listener is what triggers applyNewTheme,
	 * which restyles the three panes.
	 */
	public DisclaimerMultilangMessageDialog(Map<String, PlatformDisclaimer> platformDisclaimers, Object[] msgParams, String titleKey, Icon discLogo) {
        super((Window)null, false);
        this.platformDisclaimers = platformDisclaimers;
        this.msgParams = msgParams;
        this.titleKey = titleKey;
        this.discLogo = discLogo;
        build();
        addListeners();

        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
	}
	
	/**
	 * Acceptance is taken from the default-language entry only; the Russian and Latvian entries
	 * are never consulted.
	 */
	public boolean isAccepted() {		
		PlatformDisclaimer disclaimer = platformDisclaimers.get(PlatformDisclaimer.LANGUAGE_CODE.DEFAULT.getCode());
        return disclaimer.isAccepted();
	}
	
    /**
     * Updates all localizable components with new locale.
     */
    public void localize() {
        if (platformDisclaimers == null) {
            return;
        }

        PlatformDisclaimer disclaimer = platformDisclaimers.get(PlatformDisclaimer.LANGUAGE_CODE.DEFAULT.getCode());
        if(disclaimer != null) {
            // Passes the default disclaimer's revision as the dialog parameters, as build does,
            // then reapplies the title key.
            setParams(new Object[] {getRevision()});
        }
        
        setTitle(titleKey);
	}
	
    @Override
    public PlatformDisclaimer getDisclaimer() {
    	PlatformDisclaimer disclaimer = platformDisclaimers.get(PlatformDisclaimer.LANGUAGE_CODE.DEFAULT.getCode());
        return disclaimer;
    }
    
    public void showDialog() {
        showDialog(null);
    }
    
    /**
     * Shows dialog relative to the given component.
     * 
     * @param component
     */
    public void showDialog(Component component) {
        showDisclaimer(component);
    }
    
    /**
     * The language panels and control panel are created first because the container and content
     * pane add them below. The revision is read from the default disclaimer.
     */
    private void build() {
        initAlertPanel();
        initControlPanel();

        setParams(new Object[] {getRevision()});
        setTitle(titleKey);

        container = new TransparentPanel();
        container.setLayout( new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(0,10,5,10);
        c.weightx = 1.0;
        c.weighty = 0.5;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER; // end row

        int gridY = 0;
        c.gridx = 0;
        c.gridy = gridY++;

        c.ipady = 5;
        // Added without constraints, so it takes GridBagLayout defaults, unlike the three language
        // panels.
        container.add(Box.createRigidArea(new Dimension(0, 8)));
        container.add( alerterPaneEnglish, c );
        c.gridy = gridY++;
        container.add( alerterPanelRussion, c );
        c.gridy = gridY++;
        container.add( alerterPanelLatvian, c );
        c.fill = GridBagConstraints.BOTH;
        c.ipady = 0;

        c.gridx = 0;
        c.gridy = gridY++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER; // end row

        scrollPane = new CommonScrollPane(container);
        // Leaves room below for the control panel within the fixed dialog size.
        scrollPane.setPreferredSize(new Dimension(DIALOG_SIZE.width-25, DIALOG_SIZE.height-100));
        scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Enables agree once the reader scrolls near the bottom; the check repeats on every
        // adjustment of the scroll bar.
        scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                boolean scrolledDown = false;
                JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
                if(verticalScrollBar != null) {
                    // The event value is the offset of the top of the view, so value plus visible
                    // amount is how far down the view ends.
                    int invisibleAmount = e.getValue();
                    BoundedRangeModel boundedRangeModel = verticalScrollBar.getModel();
                    int maximumHeight = boundedRangeModel.getMaximum();
                    int visibleAmount = verticalScrollBar.getVisibleAmount();
                    if( visibleAmount + invisibleAmount + IGNORED_SCROLL_AMOUNT >= maximumHeight) {
                        scrolledDown = true;
                    }
                } else {
                    // With no scroll bar the content counts as fully seen.
                    scrolledDown = true;
                }
                // The flag only ever moves to true here, so scrolling back up never disables agree
                // again.
                if(!isReaded) {
                    if(scrolledDown) {
                        isReaded = true;
                        agreeButton.setEnabled(isReaded);
                    }
                }
            }
        });
        setAllSizes(DIALOG_SIZE);

        JComponent mainPanel = (JComponent)getContentPane();
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(controlPanel, BorderLayout.SOUTH);

        pack();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Initial placement only; showDisclaimer positions the dialog again each time it is shown.
        setLocationRelativeTo((Component) GreedContext.get(GreedContext.CLIENT_GUI));
        setModal(true);
        setResizable(false);
        setAlwaysOnTop(true);
        final JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        // Deferred until pending layout events run, so the scroll position is set back to the top
        // after the content has been sized.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(verticalScrollBar != null) {
                    verticalScrollBar.setValue(0);
                }
            }
        });
    }

	/**
	 * A visible vertical scroll bar means the texts are taller than the viewport.
	 */
	private boolean isScrollBarActive() {
		return scrollPane.getVerticalScrollBar().isVisible();
	}
	
    /**
     * Initializes alert panel.
     */
    private void initAlertPanel() {
    	
        //alerter
        alerterPaneEnglish = new TransparentPanel();
        alerterPaneEnglish.setLayout(new BorderLayout());
        
        //alert text - header
        header = new JLocalizableLabel();
        // The header field is reassigned for each language block, so after this method it refers
        // to the Latvian label. Each block pairs a header, an optional logo above it and an HTML
        // pane whose text is run through MessageFormat with msgParams.
        String englishHeaderText = LocalizationManager.getTextForLang(LocalizationManager.Language.ENGLISH, "disclaimer.message.header");
        header.setText(englishHeaderText);
        header.setAlignmentX(0.5f);
        header.setHorizontalAlignment(SwingConstants.CENTER);
        header.setLafPropertyFont("CommonLabel.fontH3B");

        JComponent headerPanel = new TransparentPanel(new BorderLayout());
        headerPanel.setAlignmentX(0.0f);
        if (discLogo != null) {
            JLabel logo = new CommonLabel( discLogo);
            logo.setHorizontalAlignment( SwingConstants.LEFT);
            headerPanel.add(logo, BorderLayout.NORTH);
        }
        headerPanel.add(header, BorderLayout.CENTER);
        headerPanel.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));

//        alert text
        jepEnglish = createAndGetTextPane(
        		getFormattedTextValue(
        				getText(PlatformDisclaimer.LANGUAGE_CODE.DEFAULT.getCode()),
                        msgParams
                      ));
        jepEnglish.setCaretPosition(0);
        
        alerterPaneEnglish.add(headerPanel, BorderLayout.NORTH);
        alerterPaneEnglish.add(jepEnglish, BorderLayout.CENTER);

        alerterPanelRussion = new TransparentPanel();
        alerterPanelRussion.setLayout(new BorderLayout());
        
        String russianHeaderText = LocalizationManager.getTextForLang(LocalizationManager.Language.RUSSIAN, "disclaimer.message.header");
        header = new JLocalizableLabel();
        header.setText(russianHeaderText);
        header.setAlignmentX(0.5f);
        header.setHorizontalAlignment(SwingConstants.CENTER);
        header.setLafPropertyFont("CommonLabel.fontH3B");
        
        JComponent headerPanel1 = new TransparentPanel(new BorderLayout());
        headerPanel1.setAlignmentX(0.0f);
        if (discLogo != null) {
            JLabel logo = new CommonLabel( discLogo);
            logo.setHorizontalAlignment( SwingConstants.LEFT);
            headerPanel1.add(logo, BorderLayout.NORTH);
        }
        headerPanel1.add(header, BorderLayout.CENTER);
        headerPanel1.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
        
        jepRussion = createAndGetTextPane(
        		getFormattedTextValue(
        				getText(PlatformDisclaimer.LANGUAGE_CODE.RUSSIAN.getCode()),
                        msgParams
                      ));
        jepRussion.setCaretPosition(0);
        
        alerterPanelRussion.add(headerPanel1, BorderLayout.NORTH);
        alerterPanelRussion.add(jepRussion, BorderLayout.CENTER);
        
        alerterPanelLatvian = new TransparentPanel();
        alerterPanelLatvian.setLayout(new BorderLayout());

        // The Latvian header is looked up in the English locale under a separate key.
        String latviannHeaderText = LocalizationManager.getTextForLang(LocalizationManager.Language.ENGLISH, "disclaimer.message.header.latvian");
        header = new JLocalizableLabel();
        header.setText(latviannHeaderText );
        header.setAlignmentX(0.5f);
        header.setHorizontalAlignment(SwingConstants.CENTER);
        header.setLafPropertyFont("CommonLabel.fontH3B");
        
        JComponent headerPanel2 = new TransparentPanel(new BorderLayout());
        headerPanel2.setAlignmentX(0.0f);
        if (discLogo != null) {
            JLabel logo = new CommonLabel( discLogo);
            logo.setHorizontalAlignment( SwingConstants.LEFT);
            headerPanel2.add(logo, BorderLayout.NORTH);
        }
        headerPanel2.add(header, BorderLayout.CENTER);
        headerPanel2.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
        
        jepLatvian = createAndGetTextPane(
        		getFormattedTextValue(
        				getText(PlatformDisclaimer.LANGUAGE_CODE.LATVIAN.getCode()),
                        msgParams
                      ));
        jepLatvian.setCaretPosition(0);
        
        alerterPanelLatvian.add(headerPanel2, BorderLayout.NORTH);
        alerterPanelLatvian.add(jepLatvian, BorderLayout.CENTER);
        
    }

    /**
     * Initializes control panel.
     */
    private void initControlPanel() {

        // Labels are localization keys; the button types pick the green, red and blue styles.
        agreeButton = new CommonButton("disclaimer.button.agree", CommonButton.ButtonType.GREEN);
        notAgreeButton = new CommonButton("disclaimer.button.not.agree", CommonButton.ButtonType.RED);
        closeButton = new CommonButton("disclaimer.button.close", CommonButton.ButtonType.BLUE);
        
        ButtonGroup g = new ButtonGroup();
        g.add(agreeButton);
        g.add(notAgreeButton);
        g.add(closeButton);

        agreeButton.setAllSizes(BUTTON_SIZE);
        notAgreeButton.setAllSizes(BUTTON_SIZE);
        closeButton.setAllSizes(BUTTON_SIZE);

        // Close only disposes the dialog and leaves the acceptance flag untouched.
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        // Anonymous subclasses with instance initializers add the three buttons centered, 30
        // pixels apart horizontally.
        controlPanel = new TransparentPanel(new BorderLayout()) {
            {
                add(new TransparentPanel(new FlowLayout(FlowLayout.CENTER, 30, 5)) {
                    {
                        add(agreeButton);
                        add(notAgreeButton);
                        add(closeButton);
                    }
                }, BorderLayout.CENTER);
            }
        };
        controlPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));
    }

    /**
     * Accepted disclaimers show only close; others show agree and not-agree. If no scroll bar is
     * visible, agree is enabled at once, because there is nothing to scroll. The view is then set
     * back to the top.
     */
    private void editControlPanel() {
    	closeButton.setVisible( isAccepted() );
    	agreeButton.setVisible( !isAccepted() );
    	notAgreeButton.setVisible( !isAccepted() );
    	isReaded = !isScrollBarActive();
    	agreeButton.setEnabled(isReaded);
    	
		resetScrollBar();
	}
    private void resetScrollBar() {
    	scrollPane.getVerticalScrollBar().setValue(0);
    	scrollPane.repaint();
    }
    
    /**
     * Builds a read-only, transparent HTML pane that uses the shared kit and the current theme
     * styles. Activated links that resolve to a URL are opened through
     * GuiUtilsAndConstants.openURL.
     */
    private JEditorPane createAndGetTextPane(String text) {
    	
    	JEditorPane jep = new JEditorPane(EDITOR_KIT.getContentType(), text);
    	jep.setEditorKit(EDITOR_KIT);
    	decorateHtmlEditor(jep, text);
    	
    	jep.setEditable(false);
    	jep.setOpaque(false);
    	
    	jep.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent hle) {
                if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType()) && hle.getURL() != null)
                    GuiUtilsAndConstants.openURL(hle.getURL().toString());
            }
        });
        return jep;
    }
    
    /**
     * A new theme changes fonts and colours, so each pane is reparsed from its current text with
     * freshly built styles.
     */
    public void applyNewTheme() {
    	super.applyNewTheme();
    	decorateHtmlEditor(jepEnglish, jepEnglish.getText());
    	decorateHtmlEditor(jepRussion, jepRussion.getText());
    	decorateHtmlEditor(jepLatvian, jepLatvian.getText());
    }
    
    /**
     * Zoom changes the font size returned by the theme manager, so the panes are restyled the same
     * way.
     */
    public void applyZoomMode() {
        super.applyZoomMode();
    	decorateHtmlEditor(jepEnglish, jepEnglish.getText());
    	decorateHtmlEditor(jepRussion, jepRussion.getText());
    	decorateHtmlEditor(jepLatvian, jepLatvian.getText());
    }

    /**
     * The body rule takes its colour from the theme and its font size in points from the theme
     * font. Colours are written as hex RGB with alpha masked off: 0xFF336699 becomes "336699". The
     * kit copies its current style sheet into each document it creates, which is why the sheet is
     * swapped only around createDefaultDocument.
     */
    private void decorateHtmlEditor(JEditorPane jep, String text) {
	    final Font font = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonLabel.font");
	    final String fontName = UIManager.getString("FontName.CJKV");
	    final Color fg = UIManager.getColor("CommonLabel.defaultForeground");
	    final Color linkColor = UIManager.getColor("CommonLabel.hyperlinkForeground");

	    StyleSheet defaultStyleSheet = EDITOR_KIT.getStyleSheet();
		EDITOR_KIT.setStyleSheet(new StyleSheet() {
			{
				addRule("body { color: " + Integer.toHexString(fg.getRGB()&0xFFFFFF)
                    + "; font-family: "+ fontName
        			+ "; font-size: "+ font.getSize() +"pt; }");
				addRule("a { "
                        + "text-decoration: underline;"
                        + " color: " + Integer.toHexString(linkColor.getRGB()&0xFFFFFF)+";"
                        + "} a:active");
			}
		});

	    // Clearing the text and installing a fresh document makes the text parse again under the
	    // new styles instead of keeping the old document's style sheet.
	    jep.setText("");
	    Document document = EDITOR_KIT.createDefaultDocument();
	    jep.setDocument(document);
		jep.setText(text);

		// Restores the shared kit's sheet, so panes created later start from the default styles.
		EDITOR_KIT.setStyleSheet(defaultStyleSheet);
    }
    
    /**
     * Returns the disclaimer text for the given language, with paragraph width adjusted to the current zoom.
     *
     * @return disclaimer text to set to dialog
     */
    private String getText(String languageCode) {
        // An empty or null text becomes a fixed error message. Otherwise paragraph widths are
        // rewritten for the current zoom; if that throws, the error is logged and the unchanged
        // text is returned.
        PlatformDisclaimer disclaimer = platformDisclaimers.get(languageCode);
        String text = disclaimer.getText();

        if(ObjectUtils.isNullOrEmpty(text)){
            text = "The content is absent, the error code 499";
        } else {
            int newWidth = BASE_HTML_PARAGRAPH_WIDTH;
        	try {
                IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
                IAppearanceThemeManager.ZoomMode currentZoomMode = appearanceThemeManager.getCurrentZoomMode();
                float ratio = currentZoomMode.getRatio();
                newWidth = (int)(newWidth * ratio);

                ParagraphWidthChanger changer = new ParagraphWidthChanger();
                text = changer.changeParagraphWidth(text, newWidth);
            } catch (Exception e) {
                DisclaimerException disclaimerException = new DisclaimerException("Cannot set the paragraph width: "+newWidth+". "+e.getMessage(), e);
                LOGGER.error(disclaimerException.getMessage(), disclaimerException);
            }
        }

        return text;
    }

    /**
     * Falls back to "rev.1" when the default disclaimer has no revision; the value feeds the
     * dialog parameters and the agree notification.
     */
    private String getRevision() {
        PlatformDisclaimer disclaimer = platformDisclaimers.get(PlatformDisclaimer.LANGUAGE_CODE.DEFAULT.getCode());
        String revision = disclaimer.getRevision();

        if(ObjectUtils.isNullOrEmpty(revision)) {
            revision = "rev.1";
        }

        return revision;
    }

    private void addListeners() {
    	// Runs the same end-of-content check when the dialog appears, so short content enables
    	// agree without any scrolling. Unlike the scroll listener, a null scroll bar leaves the
    	// flag unchanged.
    	this.addComponentListener(new ComponentAdapter() {
    		public void componentShown(ComponentEvent e) {
                JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
                if(verticalScrollBar != null) {
                    BoundedRangeModel boundedRangeModel = verticalScrollBar.getModel();
                    int maximumHeight = boundedRangeModel.getMaximum();
                    int visibleAmount = verticalScrollBar.getVisibleAmount();
                    int invisibleAmount = verticalScrollBar.getValue();
                    if (visibleAmount + invisibleAmount + IGNORED_SCROLL_AMOUNT >= maximumHeight) {
                        isReaded = true;
                        agreeButton.setEnabled(isReaded);
                    }
                }
    		}
		});
        // Order on agree: set the flag, hide and dispose, post a warning notification in the
        // current language with an English copy, then publish the accepted event. Disclaimers with
        // type id 7 get the notification but no event.
        addAgreeBtnActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doAgree();
                finishConfirmation();
                String revision = getRevision();

                String notificationMessage = LocalizationManager.getTextWithArgumentKeys(getNotificationMessageKey(), new Object[]{revision});
                String enNotificationMessage = LocalizationManager.getTextForLangWithArgKeys(LocalizationManager.Language.ENGLISH, getNotificationMessageKey(), new Object[]{revision});
                INotificationUtils notificationUtils = NotificationUtils.getInstance();
                notificationUtils.postWarningMessage(notificationMessage, enNotificationMessage , false);

                final PlatformDisclaimer currentDisclaimer = getDisclaimer();
                Long typeIdOfCurrentDisclaimer = currentDisclaimer.getTypeId();
                if( ! typeIdOfCurrentDisclaimer.equals(7L)) {
                    final Set<PlatformDisclaimer> disclaimers = new HashSet<PlatformDisclaimer>();
                    disclaimers.add(currentDisclaimer);
                    
                    // The published set holds only the default disclaimer, already marked
                    // accepted.
                    currentDisclaimer.setAccepted(true);
                    DisclaimersAcceptedAction acceptedAction = new DisclaimersAcceptedAction(this, disclaimers);
                    GreedContext.publishEvent(acceptedAction);
                }
            }
        });
        addNotAgreeBtnActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Records refusal and closes; no notification or event follows.
                doNotAgree();
                finishConfirmation();
            }
        });
    }

    protected static String getLocalizedTextValue(String key) {
        return LocalizationManager.getText(key);
    }
    
    protected static String getLocalizedTextValue(String key, Object... arguments) {
        return LocalizationManager.getTextWithArguments(key, arguments);
    }
    
    /**
     * Apostrophes are MessageFormat quote characters, so a literal one in the disclaimer text must
     * be written as two. With pattern "Revision {0}" and arguments {"rev.2"}, the result is
     * "Revision rev.2".
     */
    protected static String getFormattedTextValue(String pattern, Object... arguments) {
        return MessageFormat.format(pattern, arguments);
    }
    
    /**
     * Buttons and the read flag are reset before pack and placement. The component falls back to
     * the client GUI from GreedContext when null. Because the dialog is modal, setVisible returns
     * only once it closes.
     */
    protected void showDisclaimer(Component component) {
    	editControlPanel();
        pack();
        revalidate();
        repaint();
        if (component == null) {
            setLocationRelativeTo((Component)GreedContext.get(GreedContext.CLIENT_GUI));
        } else {
            setLocationRelativeTo(component);
        }
        setVisible(true);
    }
    
    protected void addAgreeBtnActionListener(ActionListener listener) {
        agreeButton.addActionListener( listener);
    }

    protected void addNotAgreeBtnActionListener(ActionListener listener) {
        notAgreeButton.addActionListener(listener);
    }
    
    /**
     * Calls the superclass methods directly, so subclass overrides of setVisible or dispose are
     * bypassed.
     */
    protected void finishConfirmation() {
        super.setVisible(false);
        super.dispose();
    }
    
    protected void doAgree() {
        getDisclaimer().setAccepted(true);
    }
    
    protected void doNotAgree() {
        getDisclaimer().setAccepted(false);
    }
    
    protected abstract String getDefaultText(String key);
    
    /**
     * The key is resolved with the revision as its single argument, in both the current language
     * and English.
     */
    protected abstract String getNotificationMessageKey();
}
