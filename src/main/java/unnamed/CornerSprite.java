/*
 * Places a pocket sprite at one of four board corners, inset by a border of 40 percent of a board
 * cell, and tests whether another sprite's reference pixel has reached it. The corner number given
 * at construction sets both the position and which edges isTouching compares against.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Corner pocket on carrom-board. Checks collision with sprites on the board.
 */
public final class CornerSprite extends Sprite {
	
	/**
	 * 	0		1
	 * 
	 * 
	 * 2		3
	 */
	public int corner;
	
	/**
	 * Creates the corner pocket.
	 */
	public CornerSprite(Image image, int width, int height, int corner, CaromCanvas canvas) {
		super(image, width, height);		
		this.corner = corner;
		
		// For a cell width of 20 the border is 20 / 100 * 40 = 8 pixels.
		int border = (int)((canvas.board.getCellWidth() / 100f) * 40f);

		defineReferencePixel(width / 2, height / 2);
		
		switch(corner) {
			case 0:		// top-left			
				setPosition(canvas.boardLeft + border,
						canvas.boardTop + border);
				break;
				
			case 1:		// top-right
				// The right edge is taken as the table image width plus two cell widths past
				// boardLeft, less the pocket width and border; the bottom corners do the same with
				// heights.
				setPosition(canvas.boardLeft + canvas.tableImage.getWidth() + canvas.board.getCellWidth() * 2 
						- image.getWidth() - border,
						canvas.boardTop + border);
				break;
				
			case 2:		// bottom-left
				setPosition(canvas.boardLeft + border,
						canvas.boardTop + canvas.tableImage.getHeight() + canvas.board.getCellHeight() * 2
						- image.getHeight() - border);
				break;
				
			case 3:		// bottom-right
				setPosition(canvas.boardLeft + canvas.tableImage.getWidth() + canvas.board.getCellWidth() * 2 
						- image.getWidth() - border,
						canvas.boardTop + canvas.tableImage.getHeight() + canvas.board.getCellHeight() * 2
						- image.getHeight() - border);
				break;
		}
	}
	
	public final boolean isTouching(PhysicsSprite object) {
			
		// Each case compares only the pocket's two inner edges, so any point further toward the
		// board corner also counts as touching.
		switch(corner) {
			// upper-left
			case 0:
				if(object instanceof AimPointer) {
					// Only the top-left corner gives an AimPointer a 5-pixel allowance on both
					// axes.
					if(object.getRefPixelX() - 5  < getX() + getWidth() 
							&& object.getRefPixelY() - 5 < getY() + getHeight())
						return true;
				}
				else if(object.getRefPixelX() < getX() + getWidth() 
						&& object.getRefPixelY() < getY() + getHeight())
					return true;
				break;
				
			// Upper-right
			case 1:
				if(object.getRefPixelX() > getX()
						&& object.getRefPixelY() < getY() + getHeight())
					return true;
				break;
				
			// Lower-Left
			case 2:
				if(object.getRefPixelX() < getX() + getWidth()
						&& object.getRefPixelY() > getY())
					return true;
				break;
			
			// Lower Right
			case 3:
				if(object.getRefPixelX() > getX()
						&& object.getRefPixelY() > getY())
					return true;
				break;
		}
		
		return false;
	}

}
