/*
 * A score panel: update caches the label and value strings and their pixel widths, and paint draws
 * a vertical gradient cellHeight + 2 * padding tall, then lays out label, value and an optional
 * icon by style 1 to 4. update must run before paint for text to appear, since both strings start
 * empty and both widths start at zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreBar {
    private String  label = "";
    public  int     value = 0, y, height;
    private int     colorStart, colorEnd, fontIndex, valueWidth = 0, labelWidth = 0,
                    x, width, padding = 0, style;
    private BitmapFont renderer;
    public  String  labelText = "",
                    valueText = "";

    /**
     * padding is 5% of width; style 4 divides in float before truncating while other styles divide
     * in int first, so width 250 gives 12 for style 4 and 10 otherwise.
     */
    public ScoreBar(int colorStart, int colorEnd, int fontIndex, BitmapFont renderer, int x, int y, float width, int style) {
        this.colorStart = colorStart;
        this.colorEnd   = colorEnd;
        this.fontIndex  = fontIndex;
        this.renderer   = renderer;
        this.x          = x;
        this.y          = y;
        this.width      = (int)width;
        this.style     = style;
        if (style == 4) this.padding = (int)(width / 100 * 5);
        else            this.padding = this.width / 100 * 5;
        this.height     = this.renderer.cellHeight + this.padding * 2;
    }

    public final void update(String label, int value) {
        // shorten long labels on small screens
        if (GameConfig.screenMode == 3
            && GameConfig.midlet.playCanvas.getWidth() <= 320
             && label.length() > 4)
            label = label.substring(0, 4);
        else if (GameConfig.screenMode == 2 && label.length() > 6)
                                        label = label.substring(0, 6);

        // The possibly shortened label is stored, so toString reports it too.
        this.label = label;
        this.value = value;

        if (style == 1) {
            this.labelText = label;
            this.valueText = "Pts: "+value;

        } else if (style == 4) {
            this.labelText = label;
            this.valueText = value+"";

        } else {
            this.labelText = label;
            this.valueText = value+"";

        }

        // Widths are cached here for paint's right-aligned and flowed layouts.
        this.labelWidth = renderer.measureWidth(labelText);
        this.valueWidth = renderer.measureWidth(valueText);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g, Image icon) {
        int i;
        int weight;
        // vertical gradient from colorEnd (top) to colorStart (bottom)
        for (i = 0; i < this.height; i++) {
            // weight runs from height on the first row to 0 on the last, so row 0 is pure
            // colorStart and the bottom row pure colorEnd; height must be at least 2 or the
            // divisor is zero.
            weight = this.height * (this.height - 1 - i) / (this.height - 1);
            g.setColor(blendColor(this.colorStart, this.colorEnd, weight, this.height));
            g.drawLine(this.x, this.y + i, this.x + this.width - 1, this.y + i);
        }
        // Selects the font row before any text is drawn; style values outside 1 to 4 draw only the
        // gradient.
        renderer.rowOffset = this.fontIndex;
        if (this.style == 1) {
            this.renderer.drawText(this.labelText, this.x + padding, this.y + padding,       g);
            this.renderer.drawText(this.valueText, this.x + width - padding - valueWidth, this.y + padding, g);
            if (icon != null) {
                g.drawImage(icon, this.x + this.width / 2, this.y + this.height / 2, g.HCENTER|g.VCENTER);
            }

        } else if (this.style == 4) {
            if (icon != null) {
                g.drawImage(icon, this.x, this.y + this.height / 2, g.LEFT | g.VCENTER);
                this.renderer.drawText(this.labelText, this.x + icon.getWidth() + padding, this.y + padding, g);
            } else {
                this.renderer.drawText(this.labelText, this.x + padding, this.y + padding, g);
            }
            this.renderer.drawText(this.valueText, this.x+width-padding-valueWidth, this.y+padding, g);

        } else if (this.style == 2) {

            // Label, value and icon flow left to right, each separated by padding, placed with the
            // widths cached by update.
            this.renderer.drawText(this.labelText, this.x+padding,              this.y+padding, g);
            this.renderer.drawText(this.valueText, this.x+labelWidth+padding*2,  this.y+padding, g);
            if (icon != null) g.drawImage(icon, this.x + this.labelWidth + this.valueWidth + this.padding*3, this.y + this.height / 2, g.LEFT | g.VCENTER);

        } else if (this.style == 3) {
            // right-aligned layout with a white separator line on the left

            g.setColor(0xFFFFFF);
            g.drawLine(this.x, this.y, this.x, this.y+this.height);

            if (icon != null) {

                // The icon hugs the right edge, and value and then label are placed leftward from
                // it using the cached widths.
                g.drawImage(icon, this.x + this.width - padding, this.y + this.height / 2, g.RIGHT | g.VCENTER);
                this.renderer.drawText(this.valueText, this.x + this.width - this.valueWidth - icon.getWidth() - padding * 3, this.y + padding, g);
                this.renderer.drawText(this.labelText, this.x + this.width - this.valueWidth - this.labelWidth - icon.getWidth() - padding * 4, this.y + padding, g);

            } else {

                this.renderer.drawText(this.valueText, this.x + this.width - padding - valueWidth, this.y + padding, g);
                this.renderer.drawText(this.labelText, this.x + this.width - this.valueWidth - this.labelWidth - padding * 2, this.y + padding, g);
            }

        }
    }

    /**
     * Per-channel weighted average of the RGB bytes, weight1 of totalWeight going to color1,
     * truncated by integer division; alpha is dropped. 0xFF0000 and 0x0000FF with weight 1 of 4
     * give red 63 and blue 191, that is 0x3F00BF.
     */
    private static int blendColor(int color1, int color2, int weight1, int totalWeight) {
        return (((color1 >> 16 & 0xFF) * weight1 + (color2 >> 16 & 0xFF) * (totalWeight - weight1)) / totalWeight << 16)
                | (((color1 >> 8 & 0xFF) * weight1 + (color2 >> 8 & 0xFF) * (totalWeight - weight1)) / totalWeight << 8)
                | ((color1 >> 0 & 0xFF) * weight1 + (color2 >> 0 & 0xFF) * (totalWeight - weight1)) / totalWeight;
    }

    public final String toString() {
        return this.label+GameProtocol.listSeparator+value;
    }
}
