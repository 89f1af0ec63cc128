package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font drawn from a pre-rendered image strip. Each character is a
 * fixed-height cell in the image, so {@code rowOffset} selects which row of
 * cells to use and {@code cellHeight} controls how tall the glyphs are.
 * The static factory methods {@code getSmallFont} and {@code getHeadingFont}
 * load and cache the two fonts used throughout the game so only one instance
 * of each exists at a time.
 */
public final class BitmapFont {
    public int rowOffset = 0; // Set to 1 to draw from the second row of cells in the image.
    public int cellHeight; // The pixel height of each character cell — passed at construction.
    private Image sheet; // The image strip containing all character glyphs.
    private byte[] advances; // Pixel width of each character cell in the sheet.
    private short[] offsets; // Left edge pixel offset for each character cell in the sheet.
    private String charset; // Ordered string of characters — index maps directly into advances.
    private int lastLength;
    private static BitmapFont smallFont = null; // Singleton instance — created once and reused.
    private static BitmapFont spareFont = null;
    private static BitmapFont headingFont = null; // Larger cells for titles and headings.

    /**
     * Returns the index of the given character within the charset string,
     * or -1 if the character is not in the set.
     */
    private int indexOfChar(char c) {
        return charset.indexOf(c);
    }

    /**
     * Fills in the offset table so each character's x position in the sheet
     * can be looked up by index at draw time. Offsets are cumulative —
     * each character starts where the previous one ended.
     */
    private BitmapFont(Image sheet, String charset, byte[] advances, int cellHeight) {
        this.sheet = sheet;
        this.charset = charset;
        this.advances = advances;
        this.cellHeight = cellHeight;

        int total = charset.length();
        offsets = new short[total];
        int previousWidth = 0;
        int previousOffset = 0;

        for (int i = 0; i < total; i++) {
            previousWidth = advances[i];
            offsets[i] = (short) previousOffset;
            previousOffset = previousOffset + previousWidth;
        }
    }

    /**
     * Draws a string at (x, y) by clipping to each character cell in turn and
     * blitting the glyph image to the correct position. The clip is reset after
     * each character so clipping state from one glyph does not affect the next.
     */
    public final void drawText(String text, int x, int y, Graphics g) {
        int length = text.length();
        int[] charIndices = new int[length];

        for (int i = length - 1; i >= 0; i--) {
            // Map each character to its index in the charset (-1 if missing).
            charIndices[i] = indexOfChar(text.charAt(i));
        }

        short[] imageOffsets = new short[charIndices.length];
        byte[] imageAdvances = new byte[charIndices.length];

        for (int i = 0; i < charIndices.length; i++) {
            int index = charIndices[i];
            if (index != -1) { // Skip characters not in the charset.
                imageOffsets[i] = offsets[index];
                imageAdvances[i] = advances[index];
            }
        }

        int originalClipX = g.getClipX();
        int originalClipY = g.getClipY();
        int originalClipWidth = g.getClipWidth();
        int originalClipHeight = g.getClipHeight();

        for (int i = 0; i < imageAdvances.length; i++) {
            byte advance = imageAdvances[i];
            g.clipRect(x, y, advance, cellHeight);
            int sheetX = x - imageOffsets[i];
            int sheetY = y - (rowOffset * cellHeight); // Shift up to the selected row of cells in the sheet.
            g.drawImage(sheet, sheetX, sheetY, Graphics.TOP | Graphics.LEFT);
            x += advance; // Advance the cursor by the current character's cell width.

            // Restore the original clip after every glyph so the next glyph starts clean.
            g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
        }
    }

    /**
     * Loads the standard small bitmap font from {@code /arial_small.png}.
     */
    public static BitmapFont getSmallFont() {
        if (smallFont == null) {
            try {
                Image fontImage = Image.createImage("/arial_small.png");
                String charset = "@@@?@$&_+-'\"(),./\\:;?!<>@@@@@@@@ 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%*";
                byte[] advances = {11, 8, 8, 6, 7, 6, 6, 7, 6, 3, 2, 4, 3, 3, 2, 2, 4, 4, 2, 2, 6, 2, 6,
                        6, 6, 6, 6, 6, 6, 6, 6, 6, 2, 6, 4, 6, 6, 6,
                        6, 6, 6, 6, 6, 8, 6, 6, 6, 6, 5, 7, 6, 2, 5, 6, 5,
                        8, 6, 7, 6, 7, 6, 6, 6, 6, 8, 10, 6, 6, 5, 6, 6,
                        6, 6, 6, 4, 6, 6, 2, 4, 5, 2, 8, 6, 6, 6, 6, 4,
                        6, 4, 6, 7, 10, 6, 6, 5, 10, 4};
                smallFont = new BitmapFont(fontImage, charset, advances, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return smallFont;
    }

    /**
     * Loads the larger heading bitmap font from {@code /heading.png}.
     */
    public static BitmapFont getHeadingFont() {
        if (headingFont == null) {
            try {
                Image newFontImage = Image.createImage("/heading.png");
                String charset = "@@@?@$&_+-'\"(),./\\:;?!<>@@@@@@@@ 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%*";
                byte[] advances = {10, 10, 10, 6, 7, 7, 9, 8, 8, 5, 3, 6, 5, 5, 3, 3, 6, 6, 3, 3,
                        6, 3, 8, 8, 7, 7, 7, 6, 7, 7, 7, 7, 3, 7, 5, 7, 7, 7,
                        7, 7, 7, 7, 7, 8, 7, 7, 8, 6, 6, 8, 8, 5, 6, 7, 6
                        , 10, 7, 8, 7, 8, 8, 7, 7, 8, 7, 11, 7, 7, 7, 7, 7,
                        6, 7, 7, 5, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5,
                        6, 5, 7, 7, 9, 7, 7, 6, 13, 7};
                headingFont = new BitmapFont(newFontImage, charset, advances, 11);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return headingFont;
    }

    /**
     * Returns the total pixel width of a string using this font's charset and
     * advance table. Unrecognised characters fall back to the width of the
     * first character (index 0) in the set.
     */
    public final int measureWidth(String text) {
        lastLength = text.length();
        int width = 0;
        for (int i = lastLength - 1; i >= 0; i--) {
            char character = text.charAt(i);
            int index;
            // Fall back to the first charset character when the target char is missing.
            if ((index = charset.indexOf(character)) != -1) {
                width += advances[index];
            } else {
                width += advances[0];
            }
        }
        return width;
    }
}
