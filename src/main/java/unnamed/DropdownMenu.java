package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Drop-down box that opens a list of options above itself when toggled.
 */
public final class DropdownMenu implements MenuItem {

	/** Text to display if options are hidden */
	private String caption;
	
	/** List of menu items */
	private Vector items;
	
	private boolean focused = false;

	/** Font to use for drawing */
	private BitmapFont font;
	
	private int textStyle;

	/** Expanded or collapsed */
	public boolean expanded;
	
	private int posX;
	public int posY;
	private int padding;
	public int itemHeight;

	private int listTop;
	private int selectedIndex;

	private ActionListener listener;
	
	
	public DropdownMenu(String caption, BitmapFont font, int textStyle, int pad, int height, ActionListener listener) {
		this.caption = caption;
		this.font = font;
		this.textStyle = textStyle;
		this.padding = pad;
		this.itemHeight = height;
		this.listener = listener;
		this.items = new Vector();
	}

	/**
	 * Paint the dropdown menu
	 * @param g
	 */
	public final void paint(Graphics g) {
		
		// With a single item, the box shows that item instead of the caption, and toggle()
		// confirms it without opening a list.
		if(items.size() <= 0)
			return;
		
		else if(items.size() == 1) {
			g.setColor(538921);
			g.fillRect(posX, posY, getBoxWidth(), itemHeight);
			
			font.rowOffset = textStyle;
			font.drawText((String)items.elementAt(0),
					posX + padding * 2, posY + (itemHeight - font.cellHeight) / 2, g);
			return;
		}
		
		// focus rect
		if(focused) {
			g.setColor(538921);
			g.fillRect(posX, posY, getBoxWidth(), itemHeight);
			
			// border
			g.setColor(16777215);
			g.drawRect(posX + 1, posY + 1, getBoxWidth() - 2, itemHeight - 2);
		}
		else {
			g.setColor(538921);
			g.fillRect(posX, posY, getBoxWidth(), itemHeight);
		}
		
		font.rowOffset = textStyle;
		font.drawText(caption, posX + padding * 2, posY + (itemHeight - font.cellHeight) / 2, g);
		
		// Show options
		if(expanded) {
			
			int w = getListWidth();
			// The list grows upward. Row i spans posY-(i+1)*itemHeight to posY-i*itemHeight, the
			// same bands pointerPressed tests.
			listTop = posY - itemHeight;
			
			for(int i=0; i<items.size(); i++) {
				
				g.setColor(538921);
				g.fillRect(posX, listTop, w, itemHeight);
				
				if(i == selectedIndex) {
					g.setColor(16777215);
					g.drawRect(posX + 1, listTop + 1, w - 2, itemHeight - 2);
				}
				
				font.rowOffset = textStyle;
				font.drawText((String)items.elementAt(i),
						posX + padding * 2, listTop + (itemHeight - font.cellHeight) / 2, g);
				
				listTop -= itemHeight;
			}
		}
	}
	
	/**
	 * Handle a pointer press on the option list
	 */
	public final void pointerPressed(int x, int y) {
		
		for(int i=0; i<items.size(); i++) {
			if(x > posX && x < posX + getListWidth()) {
				// Check if there was a selection list item at this position
				if(y > posY - ((i+1)*itemHeight) && y < posY - (i*itemHeight)) {

					// Clicked on the selected item
					if(selectedIndex == i) {
					
						unfocus();
						collapse();
					
						// Notify the listener of the chosen item
						listener.onAction(this, (String)items.elementAt(selectedIndex));
					}
					else
						selectedIndex = i;
				}
			}
		}
	}

	public final void keyPressed(int k) {
		
		switch(k) {
			// UP increments because higher indexes are drawn higher. Moving past the top row wraps
			// to 0, the row nearest the box.
			case Canvas.UP:
				selectedIndex++;
				
				if(selectedIndex > items.size() - 1) {
					selectedIndex = 0;
				}
				return;
				
			case Canvas.DOWN:
				selectedIndex--;
				
				if(selectedIndex < 0) {
					selectedIndex = items.size() - 1;
				}
				return;
				
			case Canvas.FIRE:
				unfocus();
				collapse();
					
				// Notify the listener of the chosen item
				listener.onAction(this, (String)items.elementAt(selectedIndex));
				return;
		}					
	}
	
	/**
	 * Reset the menu items vector
	 */
	public final void clear() {
		items.removeAllElements();
		selectedIndex = 0;
	}
	
	/**
	 * Add a new item to the top of the list
	 * @param item
	 */
	public final void addItem(String item) {
		// The newest item becomes index 0, drawn just above the box. The first item added ends up
		// at the top.
		items.insertElementAt(item, 0);
	}
	
	/**
	 * Expand / Collapse the dropdown
	 */
	public final void toggle() {
		
		// There is only one option
		if(items.size() == 1) {
			unfocus();
			collapse();
			listener.onAction(this, (String)items.elementAt(selectedIndex));
			return;
		}
		
		if(expanded) {
			unfocus();
			collapse();
		}
		else {
			focus();
			expand();
		}
	}
	
	/** Show the options */
	private void expand() {
		expanded = true;		
		// Opening always starts the selection on the top-most row.
		selectedIndex = items.size() - 1;		
	}
	
	/** Hide the options */
	private void collapse() {
		expanded = false;
	}

    /** Get the Y Coordinate of the drop-down */
    public final int getY() {
    	return posY;
    }
    
	/** Width of the drop-down items list */
	private int getListWidth() {
		
		int widest = 0;
		// This runs only with at least one item, because paint returns early on an empty list and
		// pointerPressed's loop does not run.
		for(int i=0; i<items.size(); i++) {
			if(font.measureWidth((String)items.elementAt(widest)) < 
					font.measureWidth((String)items.elementAt(i)))
				widest = i;
		}
					
		// Text is drawn padding*2 in from the left, so padding*4 leaves equal space on both sides.
		// For example, 60 px text with pad 3 gives 72.
		return font.measureWidth((String)items.elementAt(widest)) + padding*4;
	}

	/** Get the Width of the drop-down box */
	public final int getBoxWidth() {
		
		// This matches paint, which shows the lone item rather than the caption.
		if(items.size() == 1)
			return font.measureWidth((String)items.elementAt(0)) + padding*4;
		else
			return font.measureWidth(caption) + padding*4;
	}
	
    /** Height of the drop-down */
    public final int getHeight() {
    	return itemHeight;
    }
    
    /** Move to x, y co-ordinates */
    public final void setPosition(int x, int y) {
    	this.posX = x;
    	this.posY = y;
    }
    
	/**
	 * Check if the given point lies inside the drop-down box.
	 */
	public final boolean contains(int x, int y) {
		if(x > posX && x < posX + getBoxWidth()) {
			if(y > posY && y < posY + itemHeight)
				return true;
			}
		return false;
	}

	/**
	 * Check if the drop-down box/list is near the given coordinates
	 */
	public final boolean isNear(int x, int y) {
		// The slop is one box width to the left, two box widths to the right, and 5 px above and
		// below.
		if(x > posX - (getBoxWidth()) && x < posX + (getBoxWidth() * 2)) {
			if(y > posY - 5 && y < posY + itemHeight + 5)
				return true;
			}
		return false;
	}

	
	/**
	 * Set focused to true
	 */
	public final void focus() {
		focused = true;
	}
		
	public final void unfocus() {
		focused = false;
	}
}
