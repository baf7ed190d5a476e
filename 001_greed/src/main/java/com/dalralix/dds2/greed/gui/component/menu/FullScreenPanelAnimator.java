/*
 * Builds a small rounded hint panel that slides down near the top of a full-screen window and
 * shows the exit-full-screen text with the current hotkey, using AnimatePanel for show and hide.
 * build creates the panel, passes it to setPanel and then lets decoratePanel attach one mouse
 * listener. updateLocationAndShow sets the start and end rectangles before each show, and
 * mouseExited reads that end rectangle. updateLabel refreshes the hotkey text after settings
 * change.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.ui.components.IFullScreenable;
import com.dalralix.ui.components.panel.AnimatePanel;
import com.dalralix.ui.components.panel.CommonRoundPanel;
import com.dalralix.ui.l10n.components.JLocalizableLabel;
import com.dalralix.util.GuiUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * "Return from full screen mode" animated label.
 */
public class FullScreenPanelAnimator extends AnimatePanel {

    protected CommonRoundPanel fullScreenTextPanel;
    protected JLocalizableLabel fullScreenLabel;
    
    /**
     * Target of the click action; mouseClicked casts it to Window, so the object passed in must
     * also be a Window.
     */
    protected IFullScreenable fullScreenable;
    
    /**
     * @param fullScreenable -  Window that supposed to be full screenable 
     */
    public FullScreenPanelAnimator(IFullScreenable fullScreenable) {
        this.fullScreenable = fullScreenable;
        // build runs inside the constructor, so a subclass that overrides build or decoratePanel
        // sees its own fields not yet initialized.
        build();
    }
    
    protected void build() {
        fullScreenTextPanel = new CommonRoundPanel(15);
        fullScreenTextPanel.setAllSizes(new Dimension(250, 50));
        fullScreenTextPanel.setLayout(new BoxLayout(fullScreenTextPanel, BoxLayout.X_AXIS));
        fullScreenTextPanel.setLafPropertyBackground("CommonButton.blueBG");
        fullScreenTextPanel.setLafPropertyForeground("CommonBorder.lineColor");
        fullScreenTextPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);

        fullScreenLabel = new JLocalizableLabel("label.exit.full.screen.param");
        // The hotkey comes from the client settings, so the text shows the user's own binding in
        // readable form as the label's parameter.
        KeyStroke fullscreenKeyStroke = clientSettingsStorage.getHotkeyFor("hotkey.fullscreen.frame");
        String readableValue = GuiUtils.keyStrokeToString(fullscreenKeyStroke);
        fullScreenLabel.setTextParams(new Object[] { readableValue });
        fullScreenLabel.setText("label.exit.full.screen.param");
        fullScreenLabel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        fullScreenLabel.setLafPropertyForeground("CommonMenu.selectionForeground");
        fullScreenLabel.setOpaque(false);
        fullScreenLabel.setFocusable(false);
        fullScreenLabel.setLafPropertyFont("CommonLabel.font");
        
        fullScreenTextPanel.add(Box.createHorizontalGlue());
        fullScreenTextPanel.add(fullScreenLabel);
        fullScreenTextPanel.add(Box.createHorizontalGlue());
        
        fullScreenTextPanel.doLayout();
        // Starts hidden until show is called.
        fullScreenTextPanel.setVisible(false);
        setPanel(fullScreenTextPanel);
        // Listeners are attached after setPanel, and decoratePanel adds them to the inherited
        // panel field.
        decoratePanel();
    }
    
    protected void decoratePanel() {
        MouseAdapter mouseAdapter = new MouseAdapter() {
            /** {@inheritDoc} */
            @Override
            public void mouseExited(MouseEvent e){
                // Ignored while a show or hide animation runs, so the panel is not hidden
                // mid-slide.
                if ( (FullScreenPanelAnimator.this.showTimer != null && FullScreenPanelAnimator.this.showTimer.isRunning()) || 
                     (FullScreenPanelAnimator.this.hideTimer != null && FullScreenPanelAnimator.this.hideTimer.isRunning()) ) {
                    return;
                }
                Rectangle to = FullScreenPanelAnimator.this.to;
                // Event coordinates are relative to the panel: leaving through the lower edge, at
                // y equal to or past the target height (50 or more for a 50-high panel), hides it,
                // while leaving by the sides or the top does not.
                if (e.getY() >= to.height) {
                    hide();
                }
            }
            
            /** {@inheritDoc} */
            @Override
            public void mouseMoved(MouseEvent e){
                if ((FullScreenPanelAnimator.this.showTimer != null && FullScreenPanelAnimator.this.showTimer.isRunning()) || 
                    (FullScreenPanelAnimator.this.hideTimer != null && FullScreenPanelAnimator.this.hideTimer.isRunning())) {
                    return;
                }
                // Each move outside an animation creates the close timer again and starts it.
                createCloseTimer();
                closeTimer.start();
            }

            /** {@inheritDoc} */
            @Override
            public void mouseEntered(MouseEvent e) {
                // Entering the panel stops any pending close timer.
                if (closeTimer != null) {
                    closeTimer.stop();
                }
            }
            
            /** {@inheritDoc} */
            @Override
            public void mouseClicked(MouseEvent e) {
                // The click only leaves full screen; when the window is not full-screened it does
                // nothing.
                if ((fullScreenable.isFullscreened())) {
                    FullScreenActionProvider.provideFullScreenAction().toggleFullScreen((Window) fullScreenable);
                }
            }
        };

        panel.addMouseListener(mouseAdapter);
        panel.addMouseMotionListener(mouseAdapter);
    }
    
    /**
     * Update text on label in case settings is changed.
     */
    public void updateLabel() {
        // Repeats build's hotkey lookup and text steps, in the same order, so a changed binding
        // appears on the label.
        ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        KeyStroke fullscreenKeyStroke = clientSettingsStorage.getHotkeyFor("hotkey.fullscreen.frame");
        String readableValue = GuiUtils.keyStrokeToString(fullscreenKeyStroke);
        fullScreenLabel.setTextParams(new Object[] { readableValue });    
        fullScreenLabel.setText("label.exit.full.screen.param");
    }
    
    
    /**
     * Updates location and show method 
     * @param parent
     * @param hideAfter
     */
    public void updateLocationAndShow(Component parent, boolean hideAfter) {
        JComponent panel = getPanel();
        // Both rectangles center the panel horizontally: a parent width of 1000 and a panel width
        // of 250 give x = 375. The panel slides from y = -30, above the parent's top edge, down to
        // y = 27, keeping its current size.
        Rectangle from = new Rectangle(
            ((parent.getWidth() - panel.getWidth()) / 2),
            -30,
            panel.getWidth(),
            panel.getHeight()
        );
        Rectangle to = new Rectangle(
            ((parent.getWidth() - panel.getWidth()) / 2),
            27,
            panel.getWidth(),
            panel.getHeight()
        );
        
        setFrom(from);
        setTo(to);
        show(hideAfter);
    }
}
