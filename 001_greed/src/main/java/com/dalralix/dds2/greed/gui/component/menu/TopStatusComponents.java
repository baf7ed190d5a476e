/*
 * Builds a row of status components (an optional support-chat entry, a platform-time label and a
 * time-zone label) into a list, which addComponents and removeComponents then add to or take from
 * the given container. The constructor subscribes the object to the ApplicationClock (inside
 * initLabelTime), PlatformTimeZoneManager and LocalizationManager, so clock ticks, zone changes
 * and re-localization all arrive as callbacks. Each callback queues its work on the Swing event
 * thread. There updateTimeLabel recolours and rewrites the time and, on macOS, also rebuilds the
 * main window title. A popup trigger on either label opens a time-zone popup under the time label.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.api.JFTimeZone;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.util.ApplicationClock;
import com.dalralix.dds2.greed.util.ChatURLCreator;
import com.dalralix.dds2.greed.util.ClockListener;
import com.dalralix.dds2.greed.util.ITimeZoneListener;
import com.dalralix.dds2.greed.util.PlatformTimeZoneManager;
import com.dalralix.dds2.greed.util.PlatformTimeZoneUtils;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonPopup;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableLabel;
import com.dalralix.util.ImageFactory;
import com.dalralix.util.OperatingSystemType;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Class encapsulates status components, that should be added to the menu (it is the same panel where menu)  
 * to show e.g. platform time, time zone etc.
 */
public class TopStatusComponents extends BaseTopStatusComponents implements ITimeZoneListener, ClockListener, ILocalizable {
    /**
     * Filled once, in order, by the constructor and shared by addComponents and removeComponents,
     * so both act on exactly the same instances.
     */
    private List<Component>     comps = new ArrayList<>();

    private CommonLabel         tzLabel;
    private CommonLabel         timeLabel;
    
    /**
     * Receives the components and is revalidated and repainted after label updates.
     */
    private final Container     container;
    private JFTimeZonePopup     timeLabelPopup;
    
    public TopStatusComponents(Container container) {
        this.container = container;
        
        // The glue comes first so that in a box-style layout it absorbs the free space and pushes
        // every following item to the trailing end.
        comps.add(Box.createHorizontalGlue());
        
        // The chat entry and its 20-pixel spacer exist only when a chat URL is available;
        // otherwise the time label directly follows the glue.
        if (ChatURLCreator.isChatUrlAvailable()) {
            final ChatMenuAction chatAction = new ChatMenuAction(); 
            // Inside a JMenuBar the entry is a CommonMenu built from the action; any other
            // container, such as TopStatusOSXPanel, gets a label that imitates menu hover by hand.
            if (container instanceof JMenuBar) {
                final CommonMenu chatUs = new CommonMenu(chatAction);
                chatUs.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (SwingUtilities.isLeftMouseButton(e)) {
                            // Left clicks run the action directly with a null event, so
                            // ChatMenuAction must not depend on its event argument.
                            chatAction.actionPerformed(null);
                        }
                    }
                    // Selection is toggled on enter and exit to show the hover highlight.
                    public void mouseEntered(MouseEvent e) {
                        super.mouseEntered(e);
                        chatUs.setSelected(true);
                    }
                    public void mouseExited(MouseEvent e) {
                        chatUs.setSelected(false);
                        super.mouseExited(e);
                    }
                });
                chatUs.setResizableIcon("support_chat.png", true);
                comps.add(chatUs);
            } else {
                // Two renderings of the same image: the normal one follows the platform theme, and
                // the rollover one has all colours replaced using the hover-menu UI key; the
                // listener below swaps between them.
                Icon icon = ImageFactory.getResizedIcon(
                    "support_chat.png",
                    ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE,
                    "CustomIcons.menuGreyShiftPercent",
                    ImageFactory.DEFAULT_IMAGE_RATIO);
                
                final Icon rolloverIcon = ImageFactory.getResizedIcon(
                    "support_chat.png",
                    ImageFactory.ImageType.REPLACE_ALL_COLORS,
                    "CustomIcons.hoverMenu",
                    ImageFactory.DEFAULT_IMAGE_RATIO);
                
                final JLocalizableLabel chatUs = new JLocalizableLabel("menu.item.chat.with.broker");
                chatUs.setIcon(icon);
                // The selection background is set up front but stays invisible until mouseEntered
                // makes the label opaque; mouseExited hides it again.
                chatUs.setBackground(UIManager.getColor("CommonMenu.selectionBackground"));
                // Pads the label by 4 pixels vertically and 11 pixels horizontally.
                chatUs.setBorder(BorderFactory.createEmptyBorder(4, 11, 4, 11));
                chatUs.setOpaque(false);
                chatUs.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (SwingUtilities.isLeftMouseButton(e)) {
                            chatAction.actionPerformed(null);
                        }
                    }
                    public void mouseEntered(MouseEvent e) {
                        super.mouseEntered(e);
                        chatUs.setIcon(rolloverIcon);
                        chatUs.setLafPropertyForeground("CommonMenu.selectionForeground");
                        chatUs.setOpaque(true);
                    }
                    public void mouseExited(MouseEvent e) {
                        chatUs.setIcon(icon);
                        chatUs.setLafPropertyForeground("CommonMenu.foreground");
                        chatUs.setOpaque(false);
                    }
                });
                comps.add(chatUs);
            }
            comps.add(Box.createHorizontalStrut(20));
        }
        
        initTimeLabelPopup();
        // initLabelTime assigns timeLabel, which must happen before the mouse adapter is attached
        // to it and before maybeShowPopup reads its height.
        comps.add(initLabelTime());
        comps.add(Box.createHorizontalStrut(5));
        
        tzLabel = new CommonLabel();
        tzLabel.setLafPropertyFont("CommonLabel.fontPlatformTime");
        
        // One adapter serves both labels. Popup triggers are checked on press and on release
        // because which of the two is the trigger differs by platform. The popup is always
        // anchored under timeLabel, even when tzLabel was clicked.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }
            private void maybeShowPopup(MouseEvent e) {
                if (!e.isPopupTrigger()) {
                    return;
                }
                
                timeLabelPopup.show(timeLabel, 0, timeLabel.getHeight());
            }
        };
        tzLabel.addMouseListener(mouseAdapter);
        timeLabel.addMouseListener(mouseAdapter);
        
        comps.add(tzLabel);
        comps.add(Box.createHorizontalStrut(5));
        
        // From here on, updateTimeZone and localize may be called; both only queue work, which
        // needs the labels already created above.
        PlatformTimeZoneManager.add(this);
        LocalizationManager.addLocalizable(this);
    }
    
    /**
     * Adds components in list order: glue first, the time-zone label and its strut last.
     */
    void addComponents() {
        for (Component c : comps) {
            container.add(c);
        }
    }
    
    void removeComponents() {
        for (Component c : comps) {
            container.remove(c);
        }
    }

    /**
     * Called, if time zone changes
     */
    public void updateTimeZone(JFTimeZone jfTimeZone) {
        // A null zone is ignored, so the labels keep their previous text.
        if (jfTimeZone != null) {
          updatePanel(jfTimeZone);
        }
    }
    
    @Override
    public void localize() {
        // The zone is re-read from PlatformTimeZoneManager rather than cached here, then both
        // labels are redrawn.
        JFTimeZone platformTimeZone = PlatformTimeZoneManager.getTimeZone();
        updatePanel(platformTimeZone);
    }
    
    private void updatePanel(final JFTimeZone jfTimeZone) {
        // May be called from any thread; the Runnable runs on the event thread. It also re-reads
        // the server time, so the label is refreshed at once instead of waiting for the next
        // updateTime call.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateTimeLabel(ApplicationClock.getInstance().getServerTime());
                if (tzLabel != null) {
                    tzLabel.setText(PlatformTimeZoneUtils.getShortTimeZoneName(jfTimeZone));
                    tzLabel.setToolTipText(PlatformTimeZoneUtils.getShortDescription(jfTimeZone));
                }
                container.revalidate();
                container.repaint();
            }
        });
    }
    
    /**
     * Init platform time label
     */
    private CommonLabel initLabelTime() {
        timeLabel = new CommonLabel() {
            @Override
            public boolean isValidateRoot() {
                return true;
            }
        };
        timeLabel.setLafPropertyFont("CommonLabel.fontPlatformTime");
        // Once registered, updateTime may fire as soon as this label exists.
        ApplicationClock.getInstance().addClockListener(this);
        return timeLabel;
    }
    
    /**
     *  Init time label popup
     */
    private CommonPopup initTimeLabelPopup() {
        timeLabelPopup = new JFTimeZonePopup();
        return timeLabelPopup;
    }
    
    /**
     * Updates time label
     */
    private void updateTimeLabel(Long time) {
        if (timeLabel == null) {
            return;
        }
        
        // A null time turns the label red but keeps the last text it showed.
        if (time == null) {
            timeLabel.setLafPropertyForeground("CommonTable.redForeground");
        } else {
            timeLabel.setLafPropertyForeground("CommonLabel.defaultForeground");
            String timeString = GreedContext.PLATFORM_DATE_FORMAT.format(time);
            timeLabel.setText(timeString);
            ClientForm gui = (ClientForm) GreedContext.get("clientGui");
            // On macOS only, the main window title is rebuilt from gui.getParams(). Slot 5 of that
            // shared array is overwritten, so it needs at least six entries. Example: with time
            // text T and zone Z, slot 5 becomes " (T Z)", which the pattern appends right after
            // {4}.
            if (gui != null && OperatingSystemType.MACOSX) {
                Object[] params = gui.getParams();
                if (params != null) {
                    JFTimeZone platformTimeZone = PlatformTimeZoneManager.getTimeZone();
                    String tzString = PlatformTimeZoneUtils.getShortTimeZoneName(platformTimeZone);
                    params[5] = " (" + timeString + " " + tzString + ")";
                    String title = MessageFormat.format("{0} @ {1} {2}- {3} {4}{5}", params);
                    gui.setTitle(title);
                }
            }
        }
        
        // A zero width means the label has not been laid out yet; because it is its own validate
        // root, the container must be revalidated explicitly to give it room.
        if (timeLabel.getWidth() == 0) {
            container.revalidate();
            container.repaint();
        }
    }
    
    /**
     * Callback for the clock listener registered in initLabelTime; the label update is queued on
     * the event thread, whatever thread the clock calls from.
     */
    public void updateTime(final Long time) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateTimeLabel(time);
            }
        });
    }
}
