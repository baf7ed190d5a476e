/*
 * Checks that the badge handler from the factory counts up and down, paints the count onto the
 * icon of the main window registered in GreedContext, and puts the original icon back on reset.
 * The form is registered before the handler is asked for. tearDown resets the count and clears the
 * window so that later tests start bare.
 */
package com.dalralix.dds2.greed.gui.component.taskbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

public class AppBadgeTest {

    @After
    public void tearDown() {
        AppBadgeHandlerFactory.getHandler().reset();
        GreedContext.put(GreedContext.CLIENT_GUI, null);
    }

    @Test
    public void badgeCountIsDrawnOnTheWindowIcon() {
        ClientForm form = new ClientForm("platform");
        BufferedImage icon = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        form.setIconImage(icon);
        GreedContext.put(GreedContext.CLIENT_GUI, form);
        try {
            IAppBadgeHandler handler = AppBadgeHandlerFactory.getHandler();
            assertTrue(handler instanceof AppBadgeHandler);

            handler.increase();
            handler.increase();
            handler.increase();
            assertEquals(3, handler.getCount());
            Image badged = form.getIconImage();
            assertNotSame(icon, badged);
            // new Color(int) ignores the alpha byte, so only the red, green and blue of a pixel
            // inside the painted badge are compared.
            assertEquals(new Color(0xF6, 0x42, 0x3A), new Color(((BufferedImage) badged).getRGB(14, 22)));

            handler.decrease();
            assertEquals(2, handler.getCount());
            // Whatever number is passed, reset is expected to bring the count to 0 and restore the
            // very image object set before; a further decrease then keeps the count at 0.
            handler.reset(5);
            assertEquals(0, handler.getCount());
            assertSame(icon, form.getIconImage());
            handler.decrease();
            assertEquals(0, handler.getCount());
        } finally {
            form.dispose();
        }
    }
}
