/*
 * Shows an editable text value as a single-frame sprite, while the editing itself happens in a
 * full-screen TextBox opened by showEditor. draw paints the normal or focused background and the
 * TextBox's current string, masked with asterisks in password mode, and restores the horizontal
 * clip afterwards. The box's OK command calls the handler's refresh, so the owner is told when
 * editing ends.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

public final class TextInputSprite extends Sprite implements MenuItem, CommandListener
{
    private TextBox textBox;
    private int originX = 0;
    private int originY = 0;
    private Image image;
    /**
     * One buffer reused by each draw to assemble the shown string.
     */
    private StringBuffer maskBuffer;
    private BitmapFont renderer;
    /**
     * Copied into the font's rowOffset before every draw.
     */
    private int theme;
    private boolean focused;
    private Image focusImage;
    /**
     * Set by the constructor flag or by setConstraints; selects masking and the platform font
     * instead of the bitmap font.
     */
    private boolean password;
    private Refreshable handler;

    public TextInputSprite(String title, String text, BitmapFont renderer,
        int theme, int maxSize, int constraints, Image image, Image focusImage,
        int x, int y, boolean password, Refreshable handler)
    {
        // One frame covering the whole image; the reference pixel below is its centre.
        super(image, image.getWidth(), image.getHeight());

        setPosition(x, y);
        setFrame(0);
        defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
        
        textBox = new TextBox(title, text, maxSize, constraints);
        
        textBox.addCommand(new Command("OK", Command.OK, 1));
        textBox.setCommandListener(this);
        
        maskBuffer = new StringBuffer();
        
        this.renderer = renderer;
        this.theme = theme;
        this.image = image;
        this.focusImage = focusImage;
        this.handler = handler;
        this.originX = x;
        this.originY = y;
        this.password = password;
    }

    public final void moveTo(int x, int y)
    {
        setPosition(x, y);
        this.originX = x;
        this.originY = y;
    }

    private int savedClipX;
    private int savedClipWidth;

    public final void draw(Graphics g)
    {
        // Only the horizontal clip is narrowed to the sprite's width, so long text is cut at the
        // right edge; the saved x and width are put back at the end while y and height stay as
        // they are.
        savedClipX = g.getClipX();
        savedClipWidth = g.getClipWidth();
    
        g.setClip(originX, g.getClipY(), getWidth(), g.getClipHeight());
        
        // Moves the Sprite so its centre reference pixel sits on the origin, while the images and
        // text below use the origin as their top-left corner.
        setRefPixelPosition(originX, originY);
        
        if(focused)
        {
            g.drawImage(focusImage, originX, originY, 0);
        }
        else
        {
            g.drawImage(image, originX, originY, 0);
        }

        renderer.rowOffset = theme;
        
        maskBuffer.setLength(0);
        
        if(password)
        {
            // Mask every character
            for(int index = 0; index < textBox.getString().length(); ++index)
            {
                maskBuffer.append('*');
            }

            g.setColor(0);
            
            // Masked text uses the Graphics font, centred vertically: a 20-pixel-high image with a
            // 12-pixel font puts the text 4 pixels below the top.
            g.drawString(
                maskBuffer.toString(),
                originX + 3,
                originY + ((getHeight() - g.getFont().getHeight()) / 2),
                0);
        }
        else
        {
            maskBuffer.append(textBox.getString());

            renderer.drawText(
                maskBuffer.toString(),
                originX + 3,
                originY + ((getHeight() - renderer.cellHeight) / 2),
                g);
        }
        
        g.setClip(savedClipX, g.getClipY(), savedClipWidth,
            g.getClipHeight());        
    }

    public final boolean contains(int x, int y)
    {
        // Strict comparisons exclude the border, so a point exactly at originX or originX plus the
        // width counts as outside.
        if(x > this.originX
            && x < this.originX + getWidth()
            && y > this.originY
            && y < this.originY + getHeight())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void showEditor()
    {
        GameConfig.showScreen(textBox);
    }

    public final void focus()
    {
        focused = true;
    }

    public final void unfocus()
    {
        focused = false;
    }

    public final String getText()
    {
        return textBox.getString();
    }

    public final void setText(String text)
    {
        textBox.setString(text);        
    }

    public final void setConstraints(int constraints)
    {
        // Only the exact PASSWORD value turns masking on; PASSWORD combined with another mode such
        // as NUMERIC leaves it off, while the TextBox still receives the full value.
        if(constraints == TextField.PASSWORD)
        {
            password = true;
        }
        else
        {
            password = false;
        }
        textBox.setConstraints(constraints);
    }

    public final void setMaxLength(int maxLength)
    {
        textBox.setMaxSize(maxLength);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Runs for any command on the box, though only OK is added; it does not switch the display
        // back itself.
        handler.refresh();
    }
}
