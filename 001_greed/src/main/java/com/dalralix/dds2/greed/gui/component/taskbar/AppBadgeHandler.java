/*
 * Keeps a count of pending items and paints it as a red numbered badge over the main client
 * window's icon. Every change to the count goes through setTaskIconBadge, which looks up
 * "clientGui" in GreedContext and does nothing when that form is missing or disposed. The
 * undecorated icon is fetched once and cached, so each redraw starts from it and a count of zero
 * restores it. The count is static, so it is shared by every instance.
 */
package com.dalralix.dds2.greed.gui.component.taskbar;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class AppBadgeHandler implements IAppBadgeHandler {

    private Image original;
    private static volatile int count = 0;

    @Override
    public void increase() {
        count++;
        setTaskIconBadge();
    }

    @Override
    public void decrease() {
        if (count > 0){
            count--;
        }
        setTaskIconBadge();
    }

    @Override
    public void reset(int reset) {
        // The count is lowered by the given amount and clamped at zero; a count of 3 with reset(5)
        // gives 0.
        count-=reset;
        if(count<0)
             count=0;
        setTaskIconBadge();
    }

    @Override
    public void reset() {
        // This subtracts the whole current count, leaving zero.
        reset(count);
    }

    @Override
    public int getCount(){
        return count;
    }
    private void setTaskIconBadge(){

        ClientForm clientForm = (ClientForm) GreedContext.get("clientGui");
        if(clientForm==null||clientForm.isDisposed())
            return;

        // A count of zero or below means no badge, and the plain cached icon is set.
        String badge = count<=0?null:String.valueOf(count);
        Image image = getOriginal();
        if(badge!=null && image!=null)
            image = prepareBadgedImage(original,badge);
        clientForm.setIconImage(image);
    }
    private BufferedImage prepareBadgedImage(Image original,String badge) {
        int w = original.getWidth(null);
        int h = original.getHeight(null);

        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = img.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);

        g2d.drawImage(original, 0, 0, null);
        float imageWidth = img.getWidth();
        Font font = new Font("Lucida Grande", Font.BOLD, 10);
        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
        font = font.deriveFont(attributes);
        g2d.setFont(font);
        FontMetrics fm = g2d.getFontMetrics();
        float stringWidth = fm.stringWidth(badge);

        float ellipseHight = 18;
        // The badge is the text width plus 5 but never narrower than 18, so short numbers get a
        // circle; a width of 6 gives 11, raised to 18, with a margin of 6.
        float ellipseWidth = stringWidth + 5;

        if(ellipseWidth < ellipseHight) ellipseWidth = ellipseHight;
        float margin = (ellipseWidth - stringWidth) / 2;
        // The badge sits 2 pixels in from the right and bottom edges.
        float ellipseX = imageWidth - ellipseWidth - 2;
        float ellipseY = h - ellipseHight - 2;

        g2d.setPaint(Color.decode("#F6423A"));
        g2d.fill(new Ellipse2D.Float(ellipseX, ellipseY + 1, ellipseWidth, ellipseHight));

        float stringX = imageWidth - (stringWidth + margin) - 2;
        // The text baseline is one font height below the top of the ellipse.
        float stringY = fm.getHeight() + ellipseY;
        g2d.setPaint(Color.WHITE);
        g2d.drawString(badge, stringX, stringY);
        g2d.dispose();
        return img;
    }

    private Image getOriginal(){
        // The icon is cached after the first successful fetch, and later calls reuse it.
        if(original==null){
            ClientForm clientForm = (ClientForm) GreedContext.get("clientGui");
            if(clientForm==null||clientForm.isDisposed()) return null;
            original = clientForm.getIconImage();
        }
        return original;
    }

}
