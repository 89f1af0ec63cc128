/*
 * A menu entry drawn as an image, swapped for highlightImage while focused, with its text centred
 * over it in a BitmapFont; render also moves the sprite to where it drew, so contains and isNear
 * test against the last rendered position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LabeledSprite extends Sprite
    implements MenuItem {
    public Image        image, highlightImage;
    public String       text = "";
    private boolean     highlighted = false;
    private BitmapFont  font;
    private int         textColor, imageAnchor;
    private boolean     useRefPixel;

    /**
     * With useRefPixel, (x, y) in render is the image centre, matching the reference pixel set
     * here; otherwise it is the top-left corner, anchor 0 being treated by MIDP as TOP|LEFT.
     */
    public LabeledSprite(Image image, Image highlightImage, String text, BitmapFont font, int textColor, boolean useRefPixel) {
        super(image);
        this.defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
        this.useRefPixel = useRefPixel;
        this.image   = image;
        this.highlightImage   = highlightImage;
        this.text       = text;
        this.font       = font;
        this.textColor  = textColor;
        if (useRefPixel){
            this.imageAnchor    = Graphics.HCENTER | Graphics.VCENTER;
        } else {
            this.imageAnchor = 0;
        }
    }

    public final void render(Graphics g, int x, int y) {
        if (this.useRefPixel) this.setRefPixelPosition(x, y);
        else                  this.setPosition(x, y);
        if (this.highlighted) g.drawImage(this.highlightImage, x, y, this.imageAnchor);
        else                  g.drawImage(this.image,       x, y, this.imageAnchor);
        // rowOffset is state held on the font object, so it is set here before each draw.
        this.font.rowOffset = this.textColor;
        if (this.useRefPixel) this.font.drawText(this.text, x-this.font.measureWidth(this.text)/2, y - this.font.cellHeight / 2, g);
        else                  this.font.drawText(this.text, x+((this.getWidth()-this.font.measureWidth(this.text))/2),
         y+((this.getHeight()-this.font.cellHeight)/2), g);
    }

    /**
     * Strict bounds exclude the edges: at getX 10 and width 40, only x 11 to 49 hit.
     */
    public final boolean contains(int x, int y) {
        if (x > this.getX() && x < this.getX() + this.getWidth() &&
          y > this.getY() && y < this.getY() + this.getHeight())
            return true;

        return false;
    }

    /**
     * A looser hit test, one extra width on each side horizontally and 5 px above and below; at
     * getX 10 and width 40, x from -29 to 89 counts.
     */
    public final boolean isNear(int x, int y) {

        if (x > this.getX() - this.getWidth() && x < this.getX() + this.getWidth() * 2 &&
          y > this.getY() - 5                && y < this.getY() + this.getHeight() + 5)
            return true;

        return false;
    }

    public final void focus() {this.highlighted = true;}
    public final void unfocus() {this.highlighted = false;}
}
