/*
 * Drives a meter that bounces back and forth: step moves fill by speed and reverses at the ends,
 * paint draws a rounded track with a bar sized by fill relative to referenceWidth, and getValue
 * reads fill back out. Bars wider than tall run horizontally, others vertically. referenceWidth is
 * static and shared by every bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar
{
    private int x;
    private int y;
    private int width;
    private int height;
    private float fill = 7;
    private int inset;
    private float speed = 0.5f;
    public static float referenceWidth = 13;
    
    public ProgressBar(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        
        if(width > height)
        {
            inset = 5;
        }
        else
        {
            inset = 2;
        }
    }

    public final void scale(float factor)
    {
        // Each call compounds on the current values, and it also changes the shared referenceWidth
        // and GameUtil.friction for every other bar.
        GameUtil.friction = GameUtil.friction * 100 / 322 / 100 * factor;
        referenceWidth = referenceWidth * 100 / 322 / 100 * factor;
        speed = speed * 100 / 322 / 100 * factor;
    }

    public final void paint(Graphics g)
    {
        if(width > height)
        {
            g.setColor(6382180);
            g.fillRoundRect(x, y, width, height, height / 2, height / 2);

            g.setColor(0xFFFFFF);
            g.fillRoundRect(
                x + inset, y + inset, width - (inset * 2), height - (inset * 2),
                height / 2, height / 2);
                
            g.setColor(0xED1B24);
            // Bar length is fill/referenceWidth of the width minus three insets; with width 100,
            // inset 5 and the starting fill 7 of 13, that gives 7/13*85, truncated to 45 pixels.
            g.fillRoundRect(
                x + inset,
                y + inset,
                (int)((((fill / referenceWidth) * 100) / 100) * (width - ((float)inset * 3))),
                height - (inset * 2),
                height / 2,
                height / 2);
        }
        else
        {
            g.setColor(6382180);
            g.fillRoundRect(x, y, width, height, width / 2, width / 2);

            // For vertical bars the inner area is filled first, then covered from the top by a
            // block that grows with fill, so the visible bar shrinks as fill rises.
            g.setColor(0xED1B24);
            g.fillRoundRect(
                x + inset, y + inset, width - (inset * 2), height - (inset * 2),
                width / 2, width / 2);

            g.setColor(0xFFFFFF);
            
            g.fillRoundRect(
                x + inset,
                y + inset,
                width - (inset * 2),
                (int)((((fill / referenceWidth) * 100) / 100) * (height - ((float)inset * 3))),
                width / 2,
                width / 2);
        }
    }
    
    public final void step()
    {
        fill += speed;

        // The check runs after the move, so fill can pass referenceWidth or 0 by up to one step
        // before speed flips.
        if(fill >= referenceWidth || fill <= 0)
        {
            speed *= -1;
        }
    }

    /**
     * The vertical case is mirrored to match the bar, which shrinks as fill rises.
     */
    public final float getValue()
    {
        if(width > height)
        {
            return fill;
        }
        else
        {
            // Need to flip direction
            return referenceWidth - fill;
        }
    }
}
