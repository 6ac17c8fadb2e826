package org.dvb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import org.havi.ui.HVisible;
import org.junit.Test;

/** Marked-up text drawn by DVBTextLayoutManager into an image, read back by pixel colour. */
public class DVBTextLayoutManagerTest {

    private static final String ESC = "\u001b";
    private static final String RED = ESC + "C\u0004\u00ff\u0000\u0000\u00ff";

    private final Font font = new Font("SansSerif", Font.PLAIN, 20);
    private final HVisible visible = new HVisible();
    private BufferedImage image;

    private void render(DVBTextLayoutManager lm, String text, int width, int height, Font f) {
        render(lm, text, width, height, f, null);
    }

    private void render(DVBTextLayoutManager lm, String text, int width, int height, Font f, Insets insets) {
        visible.setBounds(0, 0, width, height);
        visible.setFont(f);
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setFont(f);
        g.setColor(Color.white);
        lm.render(text, g, visible, insets);
    }

    /** Counts pixels of one colour in columns [x0, x1) and rows [y0, y1). */
    private int count(Color c, int x0, int x1, int y0, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                n += (image.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff) ? 1 : 0;
        return n;
    }

    @Test
    public void colourMarkupColoursItsTextOnly() {
        render(new DVBTextLayoutManager(), RED + "MMM" + ESC + "c MMM", 300, 40, font);
        int split = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(font).stringWidth("MMM ");
        assertTrue(count(Color.red, 0, split, 0, 40) > 20);
        assertEquals(0, count(Color.white, 0, split, 0, 40));
        assertTrue(count(Color.white, split, 300, 0, 40) > 20);
        assertEquals(0, count(Color.red, split, 300, 0, 40));
    }

    /** The first link is the active one; ESC D with flag 4 sets its colour. */
    @Test
    public void activeLinkColourFromAttributesIsRedGreenBlueAlpha() {
        String attrs = ESC + "D\u0005\u0004\u0000\u0000\u00ff\u00ff";
        render(new DVBTextLayoutManager(), attrs + ESC + "A\u0001xLINK" + ESC + "a", 300, 40, font);
        assertTrue(count(Color.blue, 0, 300, 0, 40) > 20);
    }

    @Test
    public void newTextWithNewFontDropsOldMarkup() {
        DVBTextLayoutManager lm = new DVBTextLayoutManager();
        render(lm, RED + "MMM", 300, 40, font);
        render(lm, "MMM", 300, 40, font.deriveFont(24f));
        assertEquals(0, count(Color.red, 0, 300, 0, 40));
        assertTrue(count(Color.white, 0, 300, 0, 40) > 20);
    }

    @Test
    public void wrapsLinesAndReportsVerticalOverflow() {
        final boolean[] told = new boolean[2];
        DVBTextLayoutManager lm = new DVBTextLayoutManager();
        lm.addTextOverflowListener(new TextOverflowListener() {
            public void notifyTextOverflow(String s, HVisible v, boolean h, boolean vert) {
                told[0] |= h;
                told[1] |= vert;
            }
        });
        render(lm, "MMM MMM", 70, 200, font);
        assertTrue(count(Color.white, 0, 70, 0, 27) > 20);
        assertTrue(count(Color.white, 0, 70, 27, 54) > 20);
        assertFalse(told[1]);
        render(lm, "MMM MMM MMM MMM", 70, 40, font);
        assertTrue(told[1]);
    }

    /** A tab ending the text; with wrapping off, tab stops that start a run past the area's end. */
    @Test
    public void tabsAtTheEndOrBeyondTheAreaAreLaidOut() {
        render(new DVBTextLayoutManager(), "\t", 300, 40, font);
        assertEquals(0, count(Color.white, 0, 300, 0, 40));
        render(new DVBTextLayoutManager(), "MMM\t", 300, 40, font);
        assertTrue(count(Color.white, 0, 300, 0, 40) > 20);
        for (String text : new String[] { "MMM\t\t\t\t\t\t\tMMM", "MMM\t\t\t\t\t\t\t\n" }) {
            DVBTextLayoutManager lm = new DVBTextLayoutManager();
            lm.setTextWrapping(false);
            render(lm, text, 300, 40, font);
            assertTrue(text, count(Color.white, 0, 300, 0, 40) > 20);
        }
    }

    /**
     * A right-aligned word wider than the area loses its front; the area begins at the left inset.
     * Insets wider than the component leave no room; nothing is drawn, empty line included.
     */
    @Test
    public void rightAlignedWordWiderThanTheAreaKeepsItsEnd() {
        DVBTextLayoutManager lm = new DVBTextLayoutManager();
        lm.setHorizontalAlign(DVBTextLayoutManager.HORIZONTAL_END_ALIGN);
        render(lm, "MMMMM", 300, 40, font, new Insets(0, 150, 0, 100));
        assertTrue(count(Color.white, 150, 200, 0, 40) > 20);
        assertEquals(0, count(Color.white, 0, 150, 0, 40) + count(Color.white, 200, 300, 0, 40));
        lm.setTextWrapping(false);
        render(lm, "MMM\n\nMM", 100, 80, font, new Insets(0, 60, 0, 60));
        assertEquals(0, count(Color.white, 0, 100, 0, 80));
    }

    /** A link end with no link open, and an empty link at the very start, leave the text as it is. */
    @Test
    public void unmatchedOrEmptyLinkEndsAreTolerated() {
        for (String text : new String[] { "MMM" + ESC + "a MMM", ESC + "A\u0001x" + ESC + "aMMM" }) {
            render(new DVBTextLayoutManager(), text, 300, 40, font);
            assertTrue(count(Color.white, 0, 300, 0, 40) > 20);
        }
    }

    /** A negative tab spacing, given to the constructor, is stored as 0 like one given to the setter; a tab then moves nothing. */
    @Test
    public void tabSpacingBelowOneIsZero() {
        DVBTextLayoutManager constructed = new DVBTextLayoutManager(DVBTextLayoutManager.HORIZONTAL_START_ALIGN,
                DVBTextLayoutManager.VERTICAL_START_ALIGN, DVBTextLayoutManager.LINE_ORIENTATION_HORIZONTAL,
                DVBTextLayoutManager.START_CORNER_UPPER_LEFT, true, -1, 0, -56);
        DVBTextLayoutManager set = new DVBTextLayoutManager();
        set.setHorizontalTabSpacing(0);
        int m = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(font).stringWidth("M");
        for (DVBTextLayoutManager lm : new DVBTextLayoutManager[] { constructed, set }) {
            assertEquals(0, lm.getHorizontalTabSpacing());
            render(lm, "M\tM", 300, 40, font);
            assertTrue(count(Color.white, m, 2 * m, 0, 40) > 20);
            assertEquals(0, count(Color.white, 2 * m + 2, 300, 0, 40));
        }
    }

    /**
     * A run too long for the rest of its line: one after a tab moves whole to the next line, and
     * one that starts its line with a space is cut at the area's end.
     */
    @Test(timeout = 20000)
    public void wrappedRunsMoveWholeAndLinesEnd() {
        render(new DVBTextLayoutManager(), "MMM\tMMMMMMMMMM", 150, 80, font);
        assertEquals(0, count(Color.white, 56, 150, 0, 27));
        assertTrue(count(Color.white, 0, 150, 27, 54) > 20);
        render(new DVBTextLayoutManager(), "MMM\t\t\tMMMMMMMMMMMM", 250, 80, font);
        assertTrue(count(Color.white, 0, 250, 27, 54) > 20);
        for (String text : new String[] { " MMMMMMMMMM", "MMM\t MMMMMMMMMM" }) {
            render(new DVBTextLayoutManager(), text, 150, 80, font);
            assertTrue(text, count(Color.white, 0, 150, 0, 80) > 20);
        }
    }

    /** A link beyond where an over-long line is cut is not drawn; the text before it is. */
    @Test
    public void linkPastTheCutOfALongLineIsLeftOut() {
        DVBTextLayoutManager lm = new DVBTextLayoutManager();
        lm.setTextWrapping(false);
        render(lm, "MMMMMMMMMM " + ESC + "A\u0001xGO" + ESC + "a", 100, 40, font);
        assertTrue(count(Color.white, 0, 100, 0, 40) > 20);
        assertEquals(0, count(Color.red, 0, 100, 0, 40));
    }
}
