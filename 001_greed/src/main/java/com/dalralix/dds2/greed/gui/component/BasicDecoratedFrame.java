package com.dalralix.dds2.greed.gui.component;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.ui.components.CommonUIConstants;
import com.dalralix.ui.l10n.components.JLocalizableFrame;
import com.dalralix.util.OperatingSystemType;

import java.awt.Toolkit;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each construction turns on dynamic layout for the whole toolkit, not only this frame.
 */
public abstract class BasicDecoratedFrame extends JLocalizableFrame implements OperatingSystemType
{
    private static Logger LOGGER = LoggerFactory.getLogger(BasicDecoratedFrame.class);

    /**
     * The method provides minimalistic setup of a frame decoration for further customization.
     *   DISPOSE_ON_CLOSE operation is selected by default.
     */
    public BasicDecoratedFrame()
    {
        // rendering enhancement
        Toolkit.getDefaultToolkit().setDynamicLayout(true);

        // default frame icon
        try {
            // A failure to load the icon is only logged, so the frame is still built without it.
            setIconImage(CommonUIConstants.PLATFORM_ICON.getImage());
        }
        catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }

        // default position relative to the client GUI
        setLocationRelativeTo((JFrame)GreedContext.get("clientGui"));

        // close by default
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

}
