/*
 * Shows a splash image as the frame's glass pane over a dimmed frame, and removes it either on a
 * mouse press or when a one-shot Swing timer fires after a configured number of seconds. The
 * constructor remembers the frame's existing glass pane so that closing can put it back. On close,
 * if the stored client settings ask for it, an event is published to show the what's-new dialog
 * for the client version. A delay setting of zero skips the splash entirely.
 */
package com.dalralix.dds2.greed.gui;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.service.wiki.ShowWhatsNewDialogActionEvent;
import com.dalralix.dds2.greed.util.GridBagLayoutHelper;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashPane extends JPanel {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(SplashPane.class);

    private final JFrame frame;
    private final Component originalGlassPane;
    private final int delay;
    private Timer splashTimer;

    public SplashPane(JFrame frame) {
        this.frame = frame;
        // Captured before this pane replaces it, so closeGlassPane can restore the frame's own
        // glass pane.
        this.originalGlassPane = this.frame.getGlassPane();
        this.delay = GreedContext.getIntProperty("splashscreen.timer");
        build();
    }

    public void showSplashPane() {
        // With a delay of zero, nothing is shown and no timer is created.
        if (delay == 0) {
            return;
        }
        frame.setGlassPane(this);
        this.setVisible(true);
        // Closes the splash once the configured number of seconds has passed
        splashTimer = new Timer( delay * 1000,  (e) -> closeGlassPane() );
        // Non-repeating so the close runs once; for example, a setting of 5 gives a single 5000 ms
        // wait.
        splashTimer.setRepeats(false);
        splashTimer.start();
    }

    private void build() {
        try {
            this.setOpaque(false);
            GridBagConstraints gbc = new GridBagConstraints();
            setLayout(new GridBagLayout());

            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.CENTER;

            JLabel iconLabel = new JLabel();
            iconLabel.setIcon(GuiUtilsAndConstants.PLATFPORM_SPLASH);
            GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, iconLabel);

            addKeyListener(new KeyAdapter() {
            });

            // Any click on the overlay ends the splash early.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    closeGlassPane();
                }
            });
        } catch (Exception e) {
            // Build failures are logged rather than thrown, so the constructor still returns a
            // pane.
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void closeGlassPane() {
        // Null if the pane is closed before showSplashPane creates the timer; stopping it after an
        // early click keeps the timer from closing the splash a second time.
        if (splashTimer != null) {
            splashTimer.stop();
        }
        this.setVisible(false);
        frame.setGlassPane(originalGlassPane);

        ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        // When this stored setting is off, the splash closes without asking for the what's-new
        // dialog.
        if (!settingsStorage.restoreReleaseNotesAndWhatsNewOn()) {
            return;
        }
        final ShowWhatsNewDialogActionEvent showDialogAction = new ShowWhatsNewDialogActionEvent(this, CommonContext.CLIENT_VERSION, false);
        GreedContext.publishEvent(showDialogAction);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // Dims the frame underneath with a translucent black overlay
        final Graphics2D g2d = (Graphics2D) g;
        // Fills only the clip region, since Swing may repaint just part of the pane.
        final Rectangle clip = g2d.getClipBounds();
        g2d.setComposite(AlphaComposite.SrcOver.derive(0.3f));
        g2d.setColor(Color.BLACK);
        g2d.fillRect(clip.x, clip.y, clip.width, clip.height);
        // Restores full opacity so later painting with the same Graphics is not faded.
        g2d.setComposite(AlphaComposite.SrcOver.derive(1f));
    }
}
