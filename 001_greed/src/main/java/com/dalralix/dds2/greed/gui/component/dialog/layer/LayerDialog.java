package com.dalralix.dds2.greed.gui.component.dialog.layer;

import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.button.CommonTransparentButton;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableCheckBox;
import com.dalralix.util.ImageFactory;

import java.awt.Dimension;
import java.util.UUID;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.Timer;

/**
 * A popup panel shown in the layered pane of the main window, in the column of its manager. It
 * closes with its close button or fades out; either way its manager removes it and moves the others.
 * Dialogs with the same id are shown once.
 */
public abstract class LayerDialog extends CommonPanel {
    private static final long serialVersionUID = 1L;

    protected static final Dimension DIALOG_SIZE = new Dimension(300, 130);
    private static final float FADE_STEP = 0.1f;

    protected final JFrame owner;
    protected final AbstractLayerDialogManager<?> dialogManager;
    protected String dialogId = UUID.randomUUID().toString();
    protected Timer timer;
    protected JButton closeButton;
    protected JLocalizableCheckBox stopNotificationsCheck;
    private Timer fadeTimer;
    private float alpha = 1f;
    private boolean disposed;

    protected LayerDialog(JFrame owner, AbstractLayerDialogManager<?> dialogManager) {
        this.owner = owner;
        this.dialogManager = dialogManager;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public JFrame getOwner() {
        return owner;
    }

    float getAlpha() {
        return alpha;
    }

    protected JButton buildCloseButton() {
        // The dialogs give the tool tip of this button as a text key.
        CommonTransparentButton button = new CommonTransparentButton() {
            @Override
            public void setToolTipText(String key) {
                super.setToolTipText(LocalizationManager.getText(key));
            }
        };
        button.setResizableIcon("button_cancel.png", ImageFactory.ImageType.STATIC, false, ImageFactory.DEFAULT_IMAGE_RATIO);
        button.addActionListener(e -> dispose());
        closeButton = button;
        return closeButton;
    }

    protected void decorateThemeSpecific() {
        setLafPropertyBackground("CommonPanel.toolbar");
    }

    protected void decorateSizes() {
        float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
        Dimension size = new Dimension((int) (DIALOG_SIZE.width * ratio), (int) (DIALOG_SIZE.height * ratio));
        setAllSizes(size);
    }

    protected boolean isStopNotificationSelected() {
        return stopNotificationsCheck != null && stopNotificationsCheck.isSelected();
    }

    /** Lowers the opacity step by step and disposes the dialog when it is transparent; once only. */
    protected void fadeOutAndDispose() {
        if (fadeTimer != null || disposed) {
            return;
        }
        stopTimer();
        fadeTimer = new Timer(40, e -> {
            alpha = Math.max(0f, alpha - FADE_STEP);
            if (getParent() != null) {
                getParent().repaint();
            }
            if (alpha == 0f) {
                dispose();
            }
        });
        fadeTimer.start();
    }

    protected void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        stopTimer();
        if (fadeTimer != null) {
            fadeTimer.stop();
        }
        dialogManager.removeDialog(this);
    }

    /** Stops the dialog's own timer; used also for a dialog that is not shown because its id is. */
    void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
    }
}
