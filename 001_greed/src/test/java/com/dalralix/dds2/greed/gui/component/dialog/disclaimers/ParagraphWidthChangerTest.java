/*
 * Checks that changeParagraphWidth gives every p tag the requested width, adding it where absent
 * and replacing an existing value while keeping its quotes and spacing, and that text with no
 * paragraph throws.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParagraphWidthChangerTest {

    @Test
    public void paragraphWidthsAreRewrittenOrAdded() {
        String html = "<html><p>one</p><p align=\"justify\" width=\"100\">two</p><p width = 90>three</p></html>";
        assertEquals("<html><p width=750>one</p><p align=\"justify\" width=\"750\">two</p><p width = 750>three</p></html>",
            new ParagraphWidthChanger().changeParagraphWidth(html, 750));
    }

    @Test(expected = RuntimeException.class)
    public void textWithoutParagraphIsRefused() {
        new ParagraphWidthChanger().changeParagraphWidth("<html><b>no paragraph</b></html>", 600);
    }
}
